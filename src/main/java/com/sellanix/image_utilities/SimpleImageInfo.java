package com.sellanix.image_utilities;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the width and height of a PNG, JPEG, GIF or BMP image from its header, without decoding it.
 * A "@2x" (hi-res) file can be measured in points, as its normal-resolution counterpart: half its
 * pixel size.
 */
public class SimpleImageInfo {

	public String folder;
	public String filename;

	private double width;
	private double height;
	private String mimeType;

	/**
	 * @param file the image
	 * @param pointSize true to give a "@2x" file's size in points (half its pixels); false for its pixels
	 * @throws IOException when the file cannot be read or is not a known image format
	 */
	public SimpleImageInfo(File file, boolean pointSize) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			readHeader(new DataInputStream(in));
		} finally {
			in.close();
		}
		if (pointSize && file.getName().contains("@2x")) {
			width = width / 2.0;
			height = height / 2.0;
		}
	}

	private void readHeader(DataInputStream in) throws IOException {
		int c1 = in.readUnsignedByte();
		int c2 = in.readUnsignedByte();
		if (c1 == 0x89 && c2 == 'P') {
			// PNG: 8-byte signature, IHDR chunk length and type, then width and height (big-endian)
			in.skipBytes(14);
			width = in.readInt();
			height = in.readInt();
			mimeType = "image/png";
		} else if (c1 == 0xFF && c2 == 0xD8) {
			readJpeg(in);
			mimeType = "image/jpeg";
		} else if (c1 == 'G' && c2 == 'I') {
			// GIF: "GIF87a"/"GIF89a", then width and height (little-endian)
			in.skipBytes(4);
			width = readLittleShort(in);
			height = readLittleShort(in);
			mimeType = "image/gif";
		} else if (c1 == 'B' && c2 == 'M') {
			// BMP: file header (14 bytes), then the info header: size, width, height (little-endian)
			in.skipBytes(16);
			width = readLittleInt(in);
			height = Math.abs(readLittleInt(in));
			mimeType = "image/bmp";
		} else {
			throw new IOException("Unsupported image format");
		}
	}

	private void readJpeg(DataInputStream in) throws IOException {
		while (true) {
			int marker = in.readUnsignedByte();
			if (marker != 0xFF) {
				throw new IOException("Bad JPEG marker");
			}
			int type = in.readUnsignedByte();
			while (type == 0xFF) {
				type = in.readUnsignedByte();
			}
			if (type == 0xD8 || type == 0x01 || (type >= 0xD0 && type <= 0xD7)) {
				continue; // markers without a length
			}
			int length = in.readUnsignedShort();
			// SOF0..SOF15 carry the frame size, except DHT (C4), JPG (C8) and DAC (CC)
			if (type >= 0xC0 && type <= 0xCF && type != 0xC4 && type != 0xC8 && type != 0xCC) {
				in.readUnsignedByte(); // sample precision
				height = in.readUnsignedShort();
				width = in.readUnsignedShort();
				return;
			}
			skipFully(in, length - 2);
		}
	}

	private static void skipFully(DataInputStream in, int n) throws IOException {
		while (n > 0) {
			int skipped = in.skipBytes(n);
			if (skipped <= 0) {
				throw new EOFException();
			}
			n -= skipped;
		}
	}

	private static int readLittleShort(DataInputStream in) throws IOException {
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		return b1 | (b2 << 8);
	}

	private static int readLittleInt(DataInputStream in) throws IOException {
		return readLittleShort(in) | (readLittleShort(in) << 16);
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "SimpleImageInfo{" + folder + "/" + filename + " " + mimeType + " " + width + " x " + height + "}";
	}
}
