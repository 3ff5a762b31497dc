/*
 * Holds an immutable width and height pair of doubles, set by the constructor and printed by
 * toString as CGSize{w x h}.
 */
package com.sellanix.comms;

/**
 * A width and height pair.
 */
public class CGSize {

	private double width;
	private double height;

	public CGSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "CGSize{" + width + " x " + height + "}";
	}
}
