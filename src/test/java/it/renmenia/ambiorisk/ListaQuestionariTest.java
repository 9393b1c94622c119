/*
 * Tests Activity_ListaQuestionari with a real MyDatabase and the AmBioRisk preferences it reads.
 * With no open collection it lists only assessments linked to none; once id_libretto names a
 * collection, that collection's assessments are listed too. The row popup deletes an assessment
 * together with its ValutazioneCompilata_ PDF, and home asks before opening the collections list.
 * Compila clears pending agent links and opens Activity_Questionario; only when pref_azzeracampi
 * is set does it also reset the wizard's saved answers.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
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

/** The assessments screen (share and print: ReportTest); the fields pref_azzeracampi resets. */
@RunWith(RobolectricTestRunner.class)
public class ListaQuestionariTest {
	private MyDatabase db;
	private SharedPreferences prefs;

	/** A saved assessment with the given task and nothing ticked. */
	static FDR_Item fdr(String mansione) {
		// Zeroed arrays of the sizes FDR_Item takes leave every source and factor unticked; only
		// the task varies between callers.
		return new FDR_Item("Amb", mansione, "nota", new boolean[9], new int[9], new int[9], 0, 0,
				new boolean[10], new int[10], new boolean[7], new int[7], new boolean[5], new int[5],
				0, new float[6], 0f, 0);
	}

	@Before
	public void setUp() {
		db = new MyDatabase(RuntimeEnvironment.getApplication());
		// The same preference file the screens read, so values put here steer the activity under
		// test.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AmBioRisk", 0);
	}

	private ActivityController<Activity_ListaQuestionari> open() {
		return Robolectric.buildActivity(Activity_ListaQuestionari.class).setup();
	}

	private static String next(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String nome(ListView lv, int pos) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_nome)).getText().toString();
	}

	private void popup(Activity_ListaQuestionari a, int itemId) {
		// Row 0 is tapped to open its popup, and the listener is then called directly with the
		// chosen item.
		shadowOf((ListView) a.findViewById(R.id.lv_1)).performItemClick(0);
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(itemId));
	}

	@Test
	public void listShowsUnlinkedAssessmentsPlusThoseOfTheOpenCollection() {
		// Q0 belongs to no collection, QA to A and QB to B.
		db.createNewItemQuestionario("Q0", "1", fdr("libera"), true);
		long qa = db.createNewItemQuestionario("QA", "2", fdr("in A"), true);
		long qb = db.createNewItemQuestionario("QB", "3", fdr("in B"), true);
		db.createNewItemLibretto("A", "4", "nota A", new ArrayList<Long>(Arrays.asList(qa)), true);
		db.createNewItemLibretto("B", "5", "nota B", new ArrayList<Long>(Arrays.asList(qb)), true);
		// The test later points the screen at this id and expects QA, so the first collection
		// fetched here is A.
		long idA = db.fetchAllLibretto().get(0).m_id;

		ActivityController<Activity_ListaQuestionari> c = open();
		ListView lv = c.get().findViewById(R.id.lv_1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Q0", nome(lv, 0));
		assertEquals("Mansione: libera", ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.tv_mansione)).getText().toString());
		// The close-collection button is visible even when no collection is open.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.btn_chiudilibretto).getVisibility());

		c.pause();
		// Committed while paused, so the resume must re-read id_libretto and rebuild the list,
		// adding A's assessment after Q0.
		prefs.edit().putLong("id_libretto", idA).commit();
		c.resume();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Q0", nome(lv, 0));
		assertEquals("QA", nome(lv, 1));
	}

	@Test
	public void rowPopupDeletesTheAssessmentWithItsPdf() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long q = db.createNewItemQuestionario("Q0", "1700000000000", fdr("m"), true);
		File dir = new File(Environment.getExternalStorageDirectory(), "AmBioRisk");
		dir.mkdirs();
		// The report file name is ValutazioneCompilata_ plus the assessment's date string.
		File pdf = new File(dir, "ValutazioneCompilata_1700000000000.pdf");
		assertTrue(pdf.createNewFile());
		Activity_ListaQuestionari a = open().get();

		popup(a, R.id.mnu_delete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the confirmed delete before the database, the row count and the file are
		// checked.
		ShadowLooper.idleMainLooper();
		assertNull(db.loadQuestionario(q));
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_1)).getAdapter().getCount());
		assertFalse(pdf.exists());
	}

	@Test
	public void homeAsksThenOpensCollections_backTwiceExits() {
		Activity_ListaQuestionari a = open().get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		MenuItem home = menu.findItem(R.id.mnu_home);
		assertTrue(home.isVisible());
		// Home only shows a confirmation; nothing starts until its positive button is pressed and
		// the looper idles.
		a.onOptionsItemSelected(home);
		assertNull(shadowOf(a).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity_ListaLibretti.class.getName(), next(a));
		assertTrue(a.isFinishing());

		Activity_ListaQuestionari b = open().get();
		b.onBackPressed();
		assertEquals(b.getString(R.string.confirmclose), ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
		b.onBackPressed();
		assertTrue(b.isFinishing());
	}

	@Test
	public void compilaClearsPendingAgentPicksAndOpensTheWizard() {
		BioAgent_Item agente = db.fetchAgentiBiologici(Globals.BATTERIO, 101).get(0);
		// A link under assessment 0 is a pending pick: isABChecked reports it until Compila clears
		// it.
		db.createNewLinkAB(0, new ArrayList<BioAgent_Item>(Arrays.asList(agente)), 101, true);
		assertTrue(db.isABChecked(agente.m_id, Globals.FDR_DANNO_1));
		Activity_ListaQuestionari a = open().get();

		a.findViewById(R.id.btn_compila).performClick();
		assertFalse(db.isABChecked(agente.m_id, Globals.FDR_DANNO_1));
		assertEquals(Activity_Questionario.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void compilaResetsTheFieldsOnlyWhenAzzeraCampiIsSet() {
		// One key from each group the reset covers: task text, source ticks and selections, and
		// the F pages' checked ints, selections and ticks.
		prefs.edit().putString("quest_mansio", "infermiere").putBoolean("fdr_checked_3", true)
				.putInt("fdr_d_sel_3", 2).putInt("f1_checked", 2).putInt("f3_c_sel_10", 1)
				.putBoolean("f4_checked_7", true).putInt("f5_c_sel_5", 1).putInt("f6_checked", 2).commit();
		// Without pref_azzeracampi, Compila keeps every saved answer.
		open().get().findViewById(R.id.btn_compila).performClick();
		assertEquals("infermiere", prefs.getString("quest_mansio", ""));
		assertTrue(prefs.getBoolean("fdr_checked_3", false));

		prefs.edit().putBoolean("pref_azzeracampi", true).commit();
		open().get().findViewById(R.id.btn_compila).performClick();
		// The odd defaults (null, true, -9) would make each read fail if the key were removed. So
		// the reset writes explicit values: empty text, false ticks, 0 for the checked and
		// D-selection ints, and -1 for the C-selection ints.
		assertEquals("", prefs.getString("quest_mansio", null));
		assertFalse(prefs.getBoolean("fdr_checked_3", true));
		assertEquals(0, prefs.getInt("fdr_d_sel_3", -9));
		assertEquals(0, prefs.getInt("f1_checked", -9));
		assertEquals(-1, prefs.getInt("f3_c_sel_10", -9));
		assertFalse(prefs.getBoolean("f4_checked_7", true));
		assertEquals(-1, prefs.getInt("f5_c_sel_5", -9));
		assertEquals(0, prefs.getInt("f6_checked", -9));
	}
}
