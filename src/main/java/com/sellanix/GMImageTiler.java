/*
 * Splits an image into a grid of JPEG tiles and builds an HTML table that shows those tiles in
 * place. The tiles are written to a folder beside the image, named after the image with "_tiles"
 * added. The constructor finds the tile folder, reads the image size from its header, and counts
 * tiles per axis. A tile size of -1 means one tile spans that axis. The constructor then writes
 * the tile files at once. generateTileHTML uses the counts from the constructor. If the size could
 * not be read, the counts stay -1 and the table has no rows. canTile reports whether a set tile
 * size is smaller than the image.
 */
package com.sellanix;

import Helpers.FileUtilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.sellanix.image_utilities.SimpleImageInfo;

import java.io.File;
import java.io.IOException;

public class GMImageTiler {
    private String imagePath = null;
    private String tileFolderName = null;
    private String tileFolderBasePath = null;
    /**
     * Fields set to -1 are unknown or unset until the constructor fills them in.
     */
    private int originalImageHeight = -1;
    private int originalImageWidth = -1;
    private int tileWidth = -1;
    private int tileHeight = -1;
    private int numHorizontalTiles = -1;
    private int numVerticalTiles = -1;



    public GMImageTiler(String pathWithFilename, int instanceTileWidth, int instanceTileHeight) {
        imagePath = pathWithFilename;
        // Example: for "/a/b/page.jpg" the name is "page.jpg" and the base path is "/a/b/", so the
        // tile folder becomes "page.jpg_tiles".
        tileFolderName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
        tileFolderBasePath = imagePath.substring(0, imagePath.length()-tileFolderName.length());
        tileFolderName += "_tiles";
        tileWidth = instanceTileWidth;
        tileHeight = instanceTileHeight;

        // The size is read only for a file that exists and is not empty; if reading throws an
        // IOException, both dimensions stay -1.
        if( FileUtilities.fileExistsAndIsNotZeroBytes(pathWithFilename, true) ) {
            SimpleImageInfo simpleImageInfo = null;
            File imageFileObject = new File(pathWithFilename);
            try {
                simpleImageInfo = new SimpleImageInfo(imageFileObject, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(simpleImageInfo != null){
                originalImageHeight = (int)simpleImageInfo.getHeight();
                originalImageWidth = (int)simpleImageInfo.getWidth();
            }
        }

        if(originalImageHeight > 0 && originalImageWidth > 0){
            if(tileWidth == -1) {
                tileWidth = originalImageWidth;
                numHorizontalTiles = 1;
            }else{
                // Counts the ceiling of width divided by tile width. Example: width 1000 and tile
                // 300 give counter values 0, 300, 600 and 900, so there are 4 tiles.
                numHorizontalTiles = 0;
                for(int counter = 0; counter < originalImageWidth; counter += tileWidth)
                    ++numHorizontalTiles;
            }

            if(tileHeight == -1) {
                tileHeight = originalImageHeight;
                numVerticalTiles = 1;
            }else{
                numVerticalTiles = 0;
                for(int counter = 0; counter < originalImageHeight; counter += tileHeight)
                    ++numVerticalTiles;
            }
        }

        // Tiles are written during construction, so creating a tiler already does the disk work.
        generateTileFiles();


    }


    /**
     * Table rows follow the vertical count and cells follow the horizontal count. The tile paths
     * are relative to the image's folder, and String.replace fills in every occurrence of
     * replaceKey.
     */
    public String generateTileHTML(String templateHTML, String replaceKey) {
        StringBuilder generatedTableHTMLBuilder = new StringBuilder("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");

        for(int counter_r = 0; counter_r < numVerticalTiles; ++counter_r) {
            generatedTableHTMLBuilder.append("<tr>");
            for(int counter_c = 0; counter_c < numHorizontalTiles; ++counter_c) {
                String tileFileNameWithPath = tileFolderName + "/tile_r_" + counter_r + "_c_" + counter_c + ".jpg";
                generatedTableHTMLBuilder.append("<td><img src=\"" + tileFileNameWithPath + "\" border=\"0\"></td>");
            }
            generatedTableHTMLBuilder.append("</tr>");
        }
        generatedTableHTMLBuilder.append("</table>");

        String htmlString = templateHTML.replace(replaceKey, generatedTableHTMLBuilder.toString());
        return htmlString;
    }



    void generateTileFiles() {
        // Tile files are written only when there is more than one tile on some axis; a single-tile
        // image gets no tile files.
        if(numHorizontalTiles > 1 || numVerticalTiles > 1) {
            BitmapRegionDecoder decoder = null;
            try{
                decoder = BitmapRegionDecoder.newInstance(imagePath, false);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            if(decoder != null){
                for(int counterVertical = 0; counterVertical < numVerticalTiles; ++counterVertical){
                    for(int counterHorizontal = 0; counterHorizontal < numHorizontalTiles; ++counterHorizontal) {
                        // Tile bounds are left and top inclusive and right and bottom exclusive,
                        // as a Rect expects.
                        int upperLeftPixel_x = counterHorizontal*tileWidth;
                        int upperLeftPixel_y = counterVertical*tileHeight;
                        int lowerBottomRightPixel_x = (counterHorizontal+1)*tileWidth;
                        int lowerBottomRightPixel_y = (counterVertical+1)*tileHeight;

                        // Keeps the last tile inside the image. Width 1000 with tiles of 300: the
                        // last tile's right edge (exclusive) becomes 1000.
                        if(lowerBottomRightPixel_x >= originalImageWidth)
                            lowerBottomRightPixel_x = originalImageWidth;

                        // The same clamp on the vertical axis keeps the bottom row of tiles inside
                        // the image height.
                        if(lowerBottomRightPixel_y >= originalImageHeight)
                            lowerBottomRightPixel_y = originalImageHeight;

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Tiles are decoded at full resolution and in full color.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPreferQualityOverSpeed = true;
                        options.inSampleSize = 1;

                        Rect cropRect = new Rect(
                           upperLeftPixel_x, upperLeftPixel_y, lowerBottomRightPixel_x, lowerBottomRightPixel_y);


                        try {
                            String imageName = "tile_r_" + counterVertical + "_c_" + counterHorizontal + ".jpg";
                            // This local imagePath hides the field and holds the tile folder,
                            // which is created or found again for each tile.
                            String imagePath = FileUtilities.createSubFolder(tileFolderBasePath, tileFolderName);
                            Bitmap decoderGeneratedTiledBitmap = decoder.decodeRegion(cropRect, options);
                            FileUtilities.saveImageToDisc(imagePath, imageName, decoderGeneratedTiledBitmap);
                            decoderGeneratedTiledBitmap.recycle();
                        }catch(OutOfMemoryError outOfMemoryError){
                            outOfMemoryError.printStackTrace();
                        }

                    }
                }
                // Frees the decoder's native memory once all tiles are done.
                decoder.recycle();
            }
        }
    }


    /**
     * Returns false when no tile size is set or the image size is unknown. Example: tileWidth 300
     * on a 1000-pixel-wide image returns true.
     */
    boolean canTile() {
        boolean ret = false;

        if( (tileWidth == -1 && tileHeight == -1) || (originalImageHeight == -1 || originalImageWidth == -1) ){
            // no tile size set, or image size unknown, so assume it cannot be tiled.
            ret = false;
        }else if( (tileWidth != -1 && tileWidth < originalImageWidth) || (tileHeight != -1 && tileHeight < originalImageHeight) ){
            // tile width has been set and is smaller than the width of the image or
            // tile height has been set and is smaller than the height of the image
            ret =  true;
        }

        return ret;
    }
 
}
