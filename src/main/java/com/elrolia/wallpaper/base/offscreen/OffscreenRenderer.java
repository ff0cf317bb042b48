package com.elrolia.wallpaper.base.offscreen;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

/**
 * A square frame buffer that a pass draws into and whose colour texture others sample.
 */
public class OffscreenRenderer implements Disposable
{
	protected FrameBuffer buffer;

	/**
	 * Disposes any earlier buffer first, so calling this again, for example on resize, keeps only
	 * one buffer. The buffer has a depth attachment, which the clear in renderers relies on.
	 */
	public void createBuffer(int size)
	{
		if (buffer != null)
			buffer.dispose();
		buffer = new FrameBuffer(Pixmap.Format.RGBA8888, size, size, true);
	}

	public Texture getTexture()
	{
		return buffer == null ? null : buffer.getColorBufferTexture();
	}

	/**
	 * Nulling the field lets dispose run twice and makes getTexture return null afterwards.
	 */
	@Override
	public void dispose()
	{
		if (buffer != null)
			buffer.dispose();
		buffer = null;
	}
}
