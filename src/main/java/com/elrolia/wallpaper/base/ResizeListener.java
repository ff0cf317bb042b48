/*
 * Single callback receiving a width and height, which Scene forwards to components.
 */
package com.elrolia.wallpaper.base;

public interface ResizeListener 
{
	void onResize(int width, int height);
}
