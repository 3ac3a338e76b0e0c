/*
 * Reads and writes ints and strings in the private preference file named "pref". Each method
 * fetches that file again. Getters return 0 or an empty string for missing keys, and setters
 * commit synchronously, so the value is stored before they return.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
	private Context context;
	private SharedPreferences prefs;

	public PrefStore(Context context) {
		this.context = context;
	}

	public int getInt2(String key) {
		prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return prefs.getInt(key, 0);
	}

	public String getString2(String key) {
		prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public void putInt(String key, int value) {
		prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
