/*
 * Tests Activity_ListaLibretti against a real MyDatabase. The list reloads collections on resume
 * and needs two back presses to exit. Each row's popup shares, prints, edits or deletes a
 * collection: share and print name RaccoltaCompilata_ plus the collection's date string in the
 * AmBioRisk folder. Edit stores the collection id in the AmBioRisk preferences before opening the
 * assessments list. Deleting removes the collection, its own assessments and its PDF, and the
 * settings item opens ActivitySetting, whose checkbox writes pref_azzeracampi.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The collections screen, its row popup and its settings item. */
@RunWith(RobolectricTestRunner.class)
public class ListaLibrettiTest {
	/**
	 * Built in setUp on the test application; rows are added through it before the screen opens.
	 */
	private MyDatabase db;

	@Before
	public void setUp() {
		db = new MyDatabase(RuntimeEnvironment.getApplication());
	}

	/** Builds the list; drops the lock screen the licence gate starts, and its finish. */
	private ActivityController<Activity_ListaLibretti> open() {
		ActivityController<Activity_ListaLibretti> c = Robolectric.buildActivity(Activity_ListaLibretti.class).setup();
		shadowOf(c.get()).getNextStartedActivity();
		// Without this reset, the finish caused by the lock screen would make later isFinishing
		// checks pass whatever the action under test did.
		shadowOf(c.get()).resetIsFinishing();
		return c;
	}

	private void addLibretto(String nome, String data, String note, Long... questionari) {
		// The varargs become the assessment ids linked to the new collection; passing none gives
		// an empty collection.
		db.createNewItemLibretto(nome, data, note, new ArrayList<Long>(Arrays.asList(questionari)), true);
	}

	/** Taps row 0 and picks an item of its popup. */
	private void popup(Activity_ListaLibretti a, int itemId) {
		// The popup read next is the one this tap on row 0 opened, and the chosen item must be
		// visible in it.
		shadowOf((ListView) a.findViewById(R.id.lv_1)).performItemClick(0);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(p.getMenu().findItem(itemId).isVisible());
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(itemId));
	}

	private static String text(ListView lv, int pos, int id) {
		// Builds a fresh row view from the adapter to read one field, without needing the list to
		// be laid out.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEveryCollectionFreshOnResume_backTwiceExits() {
		// B is added before A, yet A must be row 0, so the list does not keep insertion order.
		addLibretto("Raccolta B", "2", "nota b");
		addLibretto("Raccolta A", "1", "nota a");
		ActivityController<Activity_ListaLibretti> c = open();
		Activity_ListaLibretti a = c.get();
		ListView lv = a.findViewById(R.id.lv_1);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Raccolta A", text(lv, 0, R.id.tv_nome));
		// The note field is shown with a "Note: " prefix.
		assertEquals("Note: nota a", text(lv, 0, R.id.tv_note));
		assertEquals("Raccolta B", text(lv, 1, R.id.tv_nome));

		// A row added while paused must appear after resume, so the list is reloaded there and not
		// only on create.
		c.pause();
		addLibretto("Raccolta C", "3", "nota c");
		c.resume();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Note: nota c", text(lv, 2, R.id.tv_note));

		// The first back press only shows the confirmclose toast; the second one finishes.
		a.onBackPressed();
		assertEquals(a.getString(R.string.confirmclose), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void rowPopupSharesPrintsAndEditsTheCollection() {
		// The date string becomes the PDF file name suffix, as the pdf path below shows.
		addLibretto("Raccolta A", "1700000000000", "nota");
		long id = db.fetchAllLibretto().get(0).m_id;
		Activity_ListaLibretti a = open().get();
		String pdf = "AmBioRisk/RaccoltaCompilata_1700000000000.pdf";

		popup(a, R.id.mnu_share);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(pdf));

		popup(a, R.id.mnu_print);
		Intent print = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, print.getAction());
		assertTrue(print.getData().getPath().endsWith(pdf));
		assertEquals("application/pdf", print.getType());

		popup(a, R.id.mnu_edit);
		// Edit passes the chosen collection through the id_libretto preference, then opens the
		// assessments list and finishes.
		assertEquals(id, a.getSharedPreferences("AmBioRisk", 0).getLong("id_libretto", 0));
		assertEquals(Activity_ListaQuestionari.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void rowPopupDeleteRemovesCollectionItsQuestionnairesAndItsPdf() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long q1 = db.createNewItemQuestionario("Q1", "10", ListaQuestionariTest.fdr("m1"), true);
		long q2 = db.createNewItemQuestionario("Q2", "11", ListaQuestionariTest.fdr("m2"), true);
		long other = db.createNewItemQuestionario("Q3", "12", ListaQuestionariTest.fdr("m3"), true);
		// Q1 and Q2 belong to A and Q3 to B, so deleting A must stop at A's own assessments.
		addLibretto("Raccolta A", "1700000000000", "nota", q1, q2);
		addLibretto("Raccolta B", "1700000000001", "nota", other);
		File dir = new File(Environment.getExternalStorageDirectory(), "AmBioRisk");
		dir.mkdirs();
		// An empty file under A's report name is enough, as only its removal is checked.
		File pdf = new File(dir, "RaccoltaCompilata_1700000000000.pdf");
		assertTrue(pdf.createNewFile());
		Activity_ListaLibretti a = open().get();

		popup(a, R.id.mnu_delete);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive click's work run before the list and database
		// are read.
		ShadowLooper.idleMainLooper();

		assertEquals(1, ((ListView) a.findViewById(R.id.lv_1)).getAdapter().getCount());
		assertEquals(1, db.fetchAllLibretto().size());
		assertEquals("Raccolta B", db.fetchAllLibretto().get(0).m_nome);
		assertNull(db.loadQuestionario(q1));
		assertNull(db.loadQuestionario(q2));
		assertEquals("m3", db.loadQuestionario(other).m_mansione);
		assertFalse(pdf.exists());
	}

	@Test
	public void settingsItemOpensSettingThatTogglesAzzeraCampi() {
		Activity_ListaLibretti a = open().get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.mnu_settings);
		assertTrue(item.isVisible());
		a.onOptionsItemSelected(item);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivitySetting.class.getName(), next.getComponent().getClassName());

		ActivitySetting s = Robolectric.buildActivity(ActivitySetting.class, next).setup().get();
		CheckBox chb = s.findViewById(R.id.chb_azzeracampi);
		chb.performClick();
		// Each click flips the stored flag. The opposite defaults in the two reads show the value
		// was written, not left absent.
		assertTrue(s.getSharedPreferences("AmBioRisk", 0).getBoolean("pref_azzeracampi", false));
		chb.performClick();
		assertFalse(s.getSharedPreferences("AmBioRisk", 0).getBoolean("pref_azzeracampi", true));
	}
}
