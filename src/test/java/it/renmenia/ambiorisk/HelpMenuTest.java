/*
 * Drives the help menu through Robolectric. The info item shows a dialog and starts nothing. Each
 * guide item copies its PDF from the app's assets into the AmBioRisk folder of external storage
 * and then starts a PDF viewer on that copy. The manual item is checked on every screen, and with
 * storage not mounted no guide is copied or opened.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The help menu (main_menu) of the screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpMenuTest {
	/**
	 * ITEMS and PDFS are parallel: the item at index i must produce the PDF at the same index,
	 * both as asset and as copy.
	 */
	private static final int[] ITEMS = { R.id.mnu_allegato, R.id.mnu_questionario, R.id.mnu_manuale };
	private static final String[] PDFS = { "Allegato_XLVI_DLgs_2008_n81.pdf", "QuestionarioVuoto.pdf", "ManualeAmBioRisk.pdf" };

	private static Activity open(Class<? extends Activity> screen) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		// Empties the queue of started activities, so each later getNextStartedActivity returns
		// only what the menu item started.
		while (shadowOf(a).getNextStartedActivity() != null) { } // the lock screen, on the collections list
		return a;
	}

	private static void select(Activity a, int id) {
		RoboMenu menu = new RoboMenu(a);
		// The menu is filled into a RoboMenu first, since findItem only sees items that the
		// activity's own onCreateOptionsMenu added.
		a.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertTrue(item.isVisible());
		a.onOptionsItemSelected(item);
	}

	@Test
	public void infoShowsADialogAndEachGuideIsCopiedToStorageAndViewed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = open(Activity_Danno.class);
		select(a, R.id.mnu_info);
		Dialog info = ShadowAlertDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(a.getString(R.string.info_message)));
		assertNull(shadowOf(a).getNextStartedActivity());

		for (int i = 0; i < ITEMS.length; i++) {
			select(a, ITEMS[i]);
			File copy = new File(Environment.getExternalStorageDirectory(), "AmBioRisk/" + PDFS[i]);
			// The copy must match the asset under it/ byte for byte.
			try (InputStream asset = a.getAssets().open("it/" + PDFS[i])) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
			}
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals(copy.getPath(), view.getData().getPath());
		}
	}

	@Test
	public void everyScreenOpensTheManualFromItsMenu() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Class<?>[] screens = { Activity_ListaLibretti.class, Activity_ListaQuestionari.class, Activity_Questionario.class,
				Activity_Danno.class, Activity_FDR.class, Activity_F1.class, Activity_F2.class, Activity_F3.class,
				Activity_F4.class, Activity_F5.class, Activity_F6.class, Activity_Rischio.class };
		// Each screen is built afresh. The unchecked cast holds because every entry is an Activity
		// subclass.
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity a = open((Class<? extends Activity>) screen);
			select(a, R.id.mnu_manuale);
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(screen.getSimpleName(), Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getData().getPath().endsWith("/AmBioRisk/ManualeAmBioRisk.pdf"));
		}
	}

	@Test
	public void nothingOpensWhenStorageIsNotMounted() {
		// With storage removed, picking each guide must start no viewer and leave no copy in the
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity a = open(Activity_Questionario.class);
		for (int i = 0; i < ITEMS.length; i++) {
			select(a, ITEMS[i]);
			assertNull(shadowOf(a).getNextStartedActivity());
			assertFalse(new File(Environment.getExternalStorageDirectory(), "AmBioRisk/" + PDFS[i]).exists());
		}
	}
}
