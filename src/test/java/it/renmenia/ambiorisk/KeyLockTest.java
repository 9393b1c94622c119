/*
 * Exercises KeyLockActivity: it shows the device serial, mails a key request through a chooser,
 * and refuses typed keys with two different outcomes. A refused key is not written, so the
 * collections list still starts the lock screen afterwards.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The unlock screen, and the licence gate it rests on. */
@RunWith(RobolectricTestRunner.class)
public class KeyLockTest {

	private KeyLockActivity open() {
		return Robolectric.buildActivity(KeyLockActivity.class).setup().get();
	}

	private void typeKey(KeyLockActivity a, String key) {
		((EditText) a.findViewById(R.id.editTextChiavesblocco)).setText(key);
		a.findViewById(R.id.btnRegistraChiave).performClick();
	}

	@Test
	public void unlockScreenShowsSerialAndMailsARequestForTheKey() {
		// ANDROID_ID ff is shown as 255, its value read as hexadecimal, and the same serial must
		// appear in the request mail text.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "ff");
		KeyLockActivity a = open();
		assertEquals("255", ((TextView) a.findViewById(R.id.textSerial)).getText().toString());

		a.findViewById(R.id.btnRequest).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		// The dialog's positive button sends the request. Idling the main looper runs the posted
		// work before the started intent is read.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND mail as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("255"));
		assertTrue(a.isFinishing());

		KeyLockActivity b = open();
		b.findViewById(R.id.btnCancel).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void keysAreRefused_numericClosesTheScreen_nonNumericStays() {
		KeyLockActivity a = open();
		// A key containing letters only shows a toast and keeps the screen open for another try.
		typeKey(a, "12ab");
		assertEquals(a.getString(R.string.password_type_valid), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// An all-digit key that is not accepted shows a different toast and closes the screen.
		typeKey(a, "123456789");
		assertEquals(a.getString(R.string.password_not_valid), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A refused key is never stored, so the list still opens behind the lock.
		assertFalse(a.getSharedPreferences("AmBioRisk", 0).contains("chiave_sblocco"));
		Activity_ListaLibretti list = Robolectric.buildActivity(Activity_ListaLibretti.class).setup().get();
		assertEquals(KeyLockActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
