package com.elrolia.wallpaper.base;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed settings: defaults set in code, then stored preferences loaded over them. Every change of
 * a value is told to the listeners. Android's preferences keep booleans as booleans, the
 * desktop's keep every value as a string; both load the same way.
 */
public class Settings
{
	public interface SettingsListener
	{
		void onRegistered(Settings settings);

		void onBooleanChanged(String name, Boolean value);

		void onStringChanged(String name, String value);
	}

	private final Map<String, Object> values = new HashMap<String, Object>();
	private final ArrayList<SettingsListener> listeners = new ArrayList<SettingsListener>();

	public boolean getBoolean(String key)
	{
		Object value = values.get(key);
		// A missing key or a string value reads as false.
		return value instanceof Boolean && (Boolean) value;
	}

	public String getString(String key)
	{
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public void setBoolean(String key, boolean value)
	{
		Object old = values.put(key, value);
		// Listeners hear only real changes, so setting the same value again is silent. A boolean
		// replacing the stored text "true" does count as a change.
		if (!Boolean.valueOf(value).equals(old))
			for (SettingsListener listener : new ArrayList<SettingsListener>(listeners))
				listener.onBooleanChanged(key, value);
	}

	public void setString(String key, String value)
	{
		Object old = values.put(key, value);
		// value must not be null, since equals is called on it.
		if (!value.equals(old))
			for (SettingsListener listener : new ArrayList<SettingsListener>(listeners))
				listener.onStringChanged(key, value);
	}

	/** Loads every stored key, those without a default too. */
	public void loadAll(Preferences preferences)
	{
		for (String key : preferences.get().keySet())
			loadKey(preferences, key);
	}

	/**
	 * Loads one stored key. A key whose default is a boolean, or whose stored value is a boolean
	 * or the text true or false, is read as a boolean; any other as a string.
	 */
	public void loadKey(Preferences preferences, String key)
	{
		Object stored = preferences.get().get(key);
		if (stored == null)
			return;
		String text = stored.toString();
		// For example, a desktop "true" for a key with a Boolean default loads as true. The same
		// text for a key with a String default stays the text "true".
		if (values.get(key) instanceof Boolean || stored instanceof Boolean
				|| (!values.containsKey(key) && (text.equals("true") || text.equals("false"))))
			setBoolean(key, Boolean.parseBoolean(text));
		else
			setString(key, text);
	}

	public void addListener(SettingsListener listener)
	{
		listeners.add(listener);
		// The new listener is told at once, so it can read the current values before any change
		// arrives.
		listener.onRegistered(this);
	}

	public void removeListener(SettingsListener listener)
	{
		listeners.remove(listener);
	}
}
