package Helpers;

/**
 * A size in dp scaled by a screen scale factor: width and height are the given ones times scale.
 */
public class MySize {

	public double width;
	public double height;

	public MySize(double scale, double width, double height) {
		this.width = width * scale;
		this.height = height * scale;
	}
}
