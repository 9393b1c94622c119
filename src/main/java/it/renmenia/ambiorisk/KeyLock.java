package it.renmenia.ambiorisk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Licence check of the app. The key scheme that turns a device serial into its unlock key is not
 * part of these sources, so no key can be made here: CheckPassword refuses every key, the check
 * stays in force, and the app opens KeyLockActivity once its trial dates are past.
 */
public class KeyLock {
	private static final String PREF_PASSWORD = "chiave_sblocco";

	/**
	 * The device's number, read from Settings.Secure.ANDROID_ID (a hexadecimal text), or 0 when
	 * the device has none.
	 */
	long m_serial;

	KeyLock(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			m_serial = Long.parseUnsignedLong(id, 16) & Long.MAX_VALUE;
		} catch (NumberFormatException e) {
			m_serial = 0;
		}
	}

	String ReadPassword(SharedPreferences settings) {
		return String.valueOf(settings.getLong(PREF_PASSWORD, 0));
	}

	void WritePassword(SharedPreferences settings, long password) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREF_PASSWORD, password);
		editor.commit();
	}

	boolean CheckPassword(String password) {
		try {
			return CheckPassword(Long.parseLong(password));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The scheme is unknown here, so no key is accepted.
	 */
	boolean CheckPassword(long password) {
		return false;
	}
}
