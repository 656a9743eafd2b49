/*
 * Checked exception with a fixed message, thrown by GIFDrawable when frame reading fails.
 */
package com.galtarix.ui.gif;

public class GIFFormatException extends Exception {

	private static final long serialVersionUID = -1163547216395167291L;
	
	public GIFFormatException(){
		super("The image is not a GIF.");
	}
	
}
