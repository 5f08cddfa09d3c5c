package br.com.zaldarel.taxi.taximachine.obj.shared;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The driver's settings, kept in the default preferences.
 */
public class PreferencesObj {
	private final Context context;

	private PreferencesObj(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PreferencesObj getInstance(Context context) {
		return new PreferencesObj(context);
	}

	/**
	 * Whether a chat or alert message brings its screen up instead of posting a notification.
	 */
	public boolean isPopupMessages() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_popup_messages", false);
	}
}
