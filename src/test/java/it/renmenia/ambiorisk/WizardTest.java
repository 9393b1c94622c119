/*
 * Drives each wizard page under Robolectric and checks three outcomes: where the page navigates,
 * what it refuses with an alert, and what it keeps in the "AmBioRisk" preferences. A test opens a
 * page with open() and acts on its views. It then reads the result from the next started intent,
 * or from prefs after calling pause(). Prefs persist within a test, so a reopened page can be
 * checked for restored fields, and seeded values can be checked for being left alone. The helpers
 * click, swipe and valore each open a fresh page, so each page instance serves one action.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wizard pages, and the rules their answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	/**
	 * CHB and SPIN are parallel: index i pairs checkbox i with the C spinner of the same row,
	 * which valore relies on.
	 */
	private static final int[] CHB = { R.id.chb_1, R.id.chb_2, R.id.chb_3, R.id.chb_4, R.id.chb_5 };
	private static final int[] SPIN = { R.id.spin_C_1, R.id.spin_C_2, R.id.spin_C_3, R.id.spin_C_4, R.id.spin_C_5 };
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Fetched before each test; values written by a page are read back through this handle.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AmBioRisk", 0);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> page) {
		// setup() runs create, start and resume, so the views exist before the test touches them.
		return Robolectric.buildActivity(page).setup();
	}

	private static String next(Activity a) {
		// Throws NullPointerException when nothing was started, so refused navigation is checked
		// through assertRefused instead.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String click(Class<? extends Activity> page, int button) {
		Activity a = open(page).get();
		a.findViewById(button).performClick();
		// Navigating by button must also finish the page, not just start the next one.
		assertTrue(a.isFinishing());
		return next(a);
	}

	/** A horizontal fling across the page's title: leftwards goes on, rightwards goes back. */
	private static String swipe(Class<? extends Activity> page, boolean leftwards) {
		Activity a = open(page).get();
		View title = a.findViewById(R.id.title);
		// A leftward fling moves x from 600 to 100 over 40 ms while y drifts only 5 pixels, so the
		// gesture reads as horizontal.
		float from = leftwards ? 600 : 100, to = leftwards ? 100 : 600;
		long t = SystemClock.uptimeMillis();
		title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
		title.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 52, 0));
		title.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 55, 0));
		return next(a);
	}

	/** Stays on the page with an alert holding this text. */
	private static void assertRefused(Activity a, String message) {
		// Checks the alert text, then that no activity was started and the page stays open.
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	/** Ticks box i at spinner position sel[i] (a negative one leaves it unticked), leaves the page, gives its value. */
	private float valore(Class<? extends Activity> page, String key, int... sel) {
		// For sel = {0, 1, 1}, boxes 1 to 3 are ticked with their spinners at 0, 1 and 1, and
		// boxes 4 and 5 are left unticked.
		ActivityController<? extends Activity> c = open(page);
		for (int i = 0; i < CHB.length; i++) {
			((CheckBox) c.get().findViewById(CHB[i])).setChecked(i < sel.length && sel[i] >= 0);
			if (i < sel.length && sel[i] >= 0) ((Spinner) c.get().findViewById(SPIN[i])).setSelection(sel[i]);
		}
		// The value is read only after pause(); the default -9f shows that nothing was stored.
		c.pause();
		return prefs.getFloat(key, -9f);
	}

	@Test
	public void pageOneKeepsItsFieldsAndGoesToDanno() {
		ActivityController<Activity_Questionario> c = open(Activity_Questionario.class);
		((EditText) c.get().findViewById(R.id.et_ambulatorio)).setText("Ambulatorio 3");
		((EditText) c.get().findViewById(R.id.et_mansione)).setText("Infermiere");
		((EditText) c.get().findViewById(R.id.et_note)).setText("turno di notte");
		c.get().findViewById(R.id.btn_next).performClick();
		assertEquals(Activity_Danno.class.getName(), next(c.get()));
		c.pause();
		assertEquals("Ambulatorio 3", prefs.getString("quest_ambu", null));
		assertEquals("Infermiere", prefs.getString("quest_mansio", null));
		assertEquals("turno di notte", prefs.getString("quest_note", null));

		// A new instance must show the field restored from prefs, not an empty one.
		Activity_Questionario again = open(Activity_Questionario.class).get();
		assertEquals("Infermiere", ((EditText) again.findViewById(R.id.et_mansione)).getText().toString());
	}

	@Test
	public void emptyMansioneIsRefused() {
		Activity_Questionario a = open(Activity_Questionario.class).get();
		((EditText) a.findViewById(R.id.et_ambulatorio)).setText("Ambulatorio 3");
		// Ambulatorio is filled but mansione is empty, so the click must be refused.
		a.findViewById(R.id.btn_next).performClick();
		assertRefused(a, a.getString(R.string.insertmansione));
	}

	@Test
	public void dannoExplainsDPAndCAndMovesBothWays() {
		Activity_Danno a = open(Activity_Danno.class).get();
		// Each explanatory text must appear exactly once in the page's view tree.
		for (int id : new int[] { R.string.d_danno, R.string.p_probabilita, R.string.c_contaminazione_presunta }) {
			ArrayList<View> found = new ArrayList<View>();
			a.getWindow().getDecorView().findViewsWithText(found, a.getString(id), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(a.getString(id), 1, found.size());
		}
		assertEquals(Activity_Questionario.class.getName(), click(Activity_Danno.class, R.id.btn_prev));
		assertEquals(Activity_FDR.class.getName(), click(Activity_Danno.class, R.id.btn_next));
	}

	@Test
	public void riskSourcesKeepTicksWithCAndD_longPressOnDPicksAgents() {
		ActivityController<Activity_FDR> c = open(Activity_FDR.class);
		Activity_FDR a = c.get();
		Spinner d2 = a.findViewById(R.id.spin_D_2);
		// The D spinner of row 2 is disabled until its checkbox is ticked.
		assertFalse(d2.isEnabled());
		a.findViewById(R.id.chb_2).performClick();
		assertTrue(d2.isEnabled());
		((Spinner) a.findViewById(R.id.spin_C_2)).setSelection(2);
		d2.setSelection(3);

		// The long press opens the agent picker for row 2, passing 102 both as the "fdr_item"
		// extra and as the request code.
		d2.performLongClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Activity_BioAgent.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(102, pick.intent.getIntExtra("fdr_item", 0));
		assertEquals(102, pick.requestCode);

		a.findViewById(R.id.btn_next).performClick();
		assertEquals(Activity_F1.class.getName(), next(a));
		c.pause();
		assertTrue(prefs.getBoolean("fdr_checked_2", false));
		// The default true proves the untouched row 1 was stored as false, not merely left absent.
		assertFalse(prefs.getBoolean("fdr_checked_1", true));
		// Keys use 1-based row suffixes: chb_2 maps to "fdr_checked_2".
		assertEquals(2, prefs.getInt("fdr_c_sel_2", -1));
		assertEquals(3, prefs.getInt("fdr_d_sel_2", -1));
		assertEquals(Activity_Danno.class.getName(), click(Activity_FDR.class, R.id.btn_prev));
	}

	@Test
	public void noRiskSourceTickedIsRefused() {
		Activity_FDR a = open(Activity_FDR.class).get();
		a.findViewById(R.id.btn_next).performClick();
		assertRefused(a, "Selezionare almeno un Fattore di rischio!");
	}

	@Test
	public void factorPagesMoveByButtonsAndSwipes_backGoesToTheList() {
		Class<?>[] pages = { Activity_FDR.class, Activity_F1.class, Activity_F2.class, Activity_F3.class,
				Activity_F4.class, Activity_F5.class, Activity_F6.class, Activity_Rischio.class };
		// Only F1 to F6 are tested; pages[0] and pages[7] serve just as their neighbours.
		for (int i = 1; i <= 6; i++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> page = (Class<? extends Activity>) pages[i];
			assertEquals(pages[i + 1].getName(), click(page, R.id.btn_next));
			assertEquals(pages[i - 1].getName(), click(page, R.id.btn_prev));
			assertEquals(pages[i + 1].getName(), swipe(page, true));
			assertEquals(pages[i - 1].getName(), swipe(page, false));
			Activity a = open(page).get();
			// Back leaves the wizard for the questionnaire list rather than going to the previous
			// page.
			a.onBackPressed();
			assertEquals(Activity_ListaQuestionari.class.getName(), next(a));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void singleChoicePagesKeepTheChoiceAndItsValue() {
		Class<?>[] pages = { Activity_F1.class, Activity_F2.class, Activity_F6.class };
		String[] keys = { "f1", "f2", "f6" };
		int[] rb = { R.id.rb_0, R.id.rb_1, R.id.rb_2 };
		for (int p = 0; p < pages.length; p++) {
			// The value is choice times 0.5, so 0 gives 0, 2 gives 1 and 1 gives 0.5. Ending on
			// choice 1 lets the reopened page check rb_1.
			for (int choice : new int[] { 0, 2, 1 }) {
				@SuppressWarnings("unchecked")
				ActivityController<? extends Activity> c = open((Class<? extends Activity>) pages[p]);
				((RadioButton) c.get().findViewById(rb[choice])).performClick();
				c.pause();
				assertEquals(choice, prefs.getInt(keys[p] + "_checked", -1));
				assertEquals(choice * 0.5f, prefs.getFloat(keys[p] + "_valore", -1f), 0f);
			}
			@SuppressWarnings("unchecked")
			Activity again = open((Class<? extends Activity>) pages[p]).get();
			assertTrue(((RadioButton) again.findViewById(R.id.rb_1)).isChecked());
			assertFalse(((RadioButton) again.findViewById(R.id.rb_0)).isChecked());
		}
	}

	@Test
	public void singleChoicePagesLeftUnansweredKeepNoChoice() {
		Class<?>[] pages = { Activity_F1.class, Activity_F2.class, Activity_F6.class };
		String[] keys = { "f1", "f2", "f6" };
		for (int p = 0; p < pages.length; p++) {
			// Seeds a missing choice with a nonzero value; opening and pausing without answering
			// must leave both untouched.
			prefs.edit().putInt(keys[p] + "_checked", -1).putFloat(keys[p] + "_valore", 0.5f).commit();
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> c = open((Class<? extends Activity>) pages[p]);
			c.pause();
			assertEquals(-1, prefs.getInt(keys[p] + "_checked", 0));
			assertEquals(0.5f, prefs.getFloat(keys[p] + "_valore", -1f), 0f);
		}
	}

	@Test
	public void f3ValueBands() {
		// Three rows at position 0 give 0, two rows at position 1 give 1, and exactly one row at 1
		// gives 0.5.
		assertEquals(0f, valore(Activity_F3.class, "f3_valore", 0, 0, 0), 0f);
		assertEquals(1f, valore(Activity_F3.class, "f3_valore", 0, 1, 1), 0f);
		assertEquals(0.5f, valore(Activity_F3.class, "f3_valore", 0, 0, 1), 0f);
		// The third row's tick and spinner position are stored under the suffix 3.
		assertTrue(prefs.getBoolean("f3_checked_3", false));
		assertEquals(1, prefs.getInt("f3_c_sel_3", -1));
		// nothing ticked, nothing applicable
		assertEquals(0f, valore(Activity_F3.class, "f3_valore"), 0f);
	}

	@Test
	public void f4ValueBandsWithHalfScoresForPositionOne() {
		// Here a row at position 2 alone still gives 0, but two rows at 2 give 1, and two rows at
		// 1 give 0.5.
		assertEquals(0f, valore(Activity_F4.class, "f4_valore", 0, 0, 2), 0f);
		assertEquals(1f, valore(Activity_F4.class, "f4_valore", 1, 2, 2), 0f);
		assertEquals(0.5f, valore(Activity_F4.class, "f4_valore", 1, 1), 0f);
		assertEquals(0f, valore(Activity_F4.class, "f4_valore"), 0f);
	}

	@Test
	public void f5ValueBands() {
		// Two rows at 0 give 0, two rows at 1 give 1, and a single row at 1 gives 0.5.
		assertEquals(0f, valore(Activity_F5.class, "f5_valore", 0, 0), 0f);
		assertEquals(1f, valore(Activity_F5.class, "f5_valore", 0, 1, 1), 0f);
		assertEquals(0.5f, valore(Activity_F5.class, "f5_valore", 1, 0), 0f);
		// With no row ticked the value falls back to 0.
		assertEquals(0f, valore(Activity_F5.class, "f5_valore"), 0f);
	}
}
