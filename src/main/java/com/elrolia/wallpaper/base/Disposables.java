/*
 * Collects Disposable objects in order so disposeAll can dispose each; remove matches by identity,
 * and disposeAll leaves the list intact.
 */
package com.elrolia.wallpaper.base;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class Disposables 
{
	private Array<Disposable> disposables = new Array<Disposable>();
	public void disposeAll()
	{
		for (Disposable h : disposables)
			h.dispose();
	}
	public void add(Disposable dispose)
	{
		disposables.add(dispose);
	}
	public void remove(Disposable dispose)
	{
		disposables.removeValue(dispose, true);
	}
}
