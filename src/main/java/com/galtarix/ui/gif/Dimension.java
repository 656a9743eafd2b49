/*
 * Plain width and height pair held in package-visible fields.
 */
package com.galtarix.ui.gif;

public class Dimension {
	int width;
	int height;

	public Dimension(int w, int h) {
		width = w;
		height = h;
	}
}
