/*
 * Holds a block's character id together with the bitmap used to draw it.
 */
package com.quarilix.wordsquares;

import android.graphics.Bitmap;

public class WordSquaresGameBlock {
	public char id;
	public Bitmap bitmap;	
	
	public WordSquaresGameBlock(char id, Bitmap bitmap) {
		this.id = id;
		this.bitmap = bitmap;
	}
}
