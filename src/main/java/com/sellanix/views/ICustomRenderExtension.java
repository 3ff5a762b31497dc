package com.sellanix.views;

/**
 * When set on GalleryImage.customrender, draws the cell's cover instead of GalleryImage.showCover.
 */
public interface ICustomRenderExtension {
	public void showCover(Boolean blank, GalleryImage galleryImage);
}
