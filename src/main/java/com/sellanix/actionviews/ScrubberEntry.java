package com.sellanix.actionviews;

/**
 * One thumbnail of the reader's contents scrubber: a page segment's thumbnail image (filename,
 * relative to root), the HTML showing it, the page it stands for, its title and size. width is
 * the width of the entry built last, which every entry of one scrubber shares.
 */
public class ScrubberEntry {
	public static int width = 0;

	public boolean iscontigous;
	public String filename;
	public String root;
	public String html;
	public int page;
	public String title;
	public int entryWidth;
	public int entryHeight;

	public ScrubberEntry(boolean iscontigous, String filename, String root, String html, int page, String title, int w, int h) {
		this.iscontigous = iscontigous;
		this.filename = filename;
		this.root = root;
		this.html = html;
		this.page = page;
		this.title = title;
		this.entryWidth = w;
		this.entryHeight = h;
		width = w;
	}
}
