/*
 * Robolectric tests that open Activity_BioAgent the way Activity_FDR does, with a long press on
 * row 2's D spinner, then drive it through list clicks, spinner changes, menu items and the delete
 * dialog. The database persists between calls within a test, so a second apriDaFDR sees what OK
 * saved. The fdr field keeps the last built Activity_FDR, so a test can hand it the returned
 * result.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Activity_BioAgent, opened by a long press on a D spinner of Activity_FDR.
 */
@RunWith(RobolectricTestRunner.class)
public class BioAgentTest {

	/**
	 * Set by each apriDaFDR call; the first test feeds the result back to it.
	 */
	private Activity_FDR fdr;

	/** Long press on row 2's D spinner of Activity_FDR, then the agent screen it asks for. */
	private Activity_BioAgent apriDaFDR() {
		fdr = Robolectric.buildActivity(Activity_FDR.class).setup().get();
		fdr.findViewById(R.id.spin_D_2).performLongClick();
		// Takes the intent that the long press started, together with its risk source extra.
		Intent intent = shadowOf(fdr).getNextStartedActivity();
		assertEquals(Activity_BioAgent.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_BioAgent.class, intent).setup().get();
	}

	private static int posizione(Activity_BioAgent act, String nome) {
		// Searches only the list of the type being shown, so the right type must be selected
		// first. It throws AssertionError when the name is missing, which is why a bare call also
		// checks that the agent still exists.
		ArrayList<BioAgent_Item> agenti = act.AgentiMostrati();
		for (int i = 0; i < agenti.size(); i++)
			if (agenti.get(i).m_nome.equals(nome)) return i;
		throw new AssertionError(nome + " non in lista");
	}

	private static void mostraTipo(Activity_BioAgent act, int tipo) {
		((Spinner) act.findViewById(R.id.spin)).setSelection(tipo - 1);
		// Idles the main looper so the queued selection event runs and the list is redrawn before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tocca(Activity_BioAgent act, String nome) {
		ListView lv = (ListView) act.findViewById(R.id.lv_1);
		int pos = posizione(act, nome);
		// performItemClick toggles the row's check and runs the activity's click listener, just as
		// a tap would.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	private static void menu(Activity act, int id) {
		// Builds the menu through the activity's own onCreateOptionsMenu, so findItem knows that
		// menu's ids.
		RoboMenu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		act.onOptionsItemSelected(menu.findItem(id));
	}

	private static long idAgente(Activity_BioAgent act, int tipo, String nome) {
		// Reads the type's slot directly, whatever the spinner is showing.
		for (BioAgent_Item a : act.m_agenti[tipo - 1])
			if (a.m_nome.equals(nome)) return a.m_id;
		throw new AssertionError(nome);
	}

	@Test
	public void okSavesPendingLinksAndSetsTheHighestDanno() {
		Activity_BioAgent act = apriDaFDR();
		tocca(act, "Staphylococcus aureus");					// batterio, gruppo 2
		mostraTipo(act, Globals.VIRUS);
		tocca(act, "Virus dell'epatite B (HBV)");				// virus, gruppo 3
		// the tick of the other type is kept while the shown type changes
		mostraTipo(act, Globals.BATTERIO);
		assertTrue(((ListView) act.findViewById(R.id.lv_1)).isItemChecked(posizione(act, "Staphylococcus aureus")));

		menu(act, R.id.mnu_ok);
		assertTrue(act.isFinishing());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// The result is 3, the higher of the two ticked groups, 2 and 3.
		assertEquals(3, result.getIntExtra(Globals.FDR_RESULT, 0));

		MyDatabase db = new MyDatabase(act);
		assertTrue(db.isABChecked(idAgente(act, Globals.BATTERIO, "Staphylococcus aureus"), Globals.FDR_DANNO_2));
		assertTrue(db.isABChecked(idAgente(act, Globals.VIRUS, "Virus dell'epatite B (HBV)"), Globals.FDR_DANNO_2));
		// The links belong to the source that row 2 asked for, not to row 1's source.
		assertFalse(db.isABChecked(idAgente(act, Globals.VIRUS, "Virus dell'epatite B (HBV)"), Globals.FDR_DANNO_1));

		shadowOf(fdr).receiveResult(new Intent(fdr, Activity_BioAgent.class), Activity.RESULT_OK, result);
		// Activity_FDR puts row 2's D spinner at position 2, which matches a danno of 3.
		assertEquals(2, ((Spinner) fdr.findViewById(R.id.spin_D_2)).getSelectedItemPosition());
		// the screen opens again with the saved ticks
		Activity_BioAgent again = apriDaFDR();
		// The new screen loads its ticks from the database, so this shows that OK saved them.
		assertTrue(again.AgentiMostrati().get(posizione(again, "Staphylococcus aureus")).m_checked);
	}

	@Test
	public void plusAddsAnAgentShownInItsTypesList() {
		Activity_BioAgent act = apriDaFDR();
		mostraTipo(act, Globals.FUNGO);
		menu(act, R.id.mnu_plus);
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		// The type is FUNGO because the fungi list was shown when plus was pressed.
		assertEquals(Globals.FUNGO, intent.getIntExtra(Globals.TIPO_AGENTE, 0));

		ActivityController<Activity_NewAgent> nuovo = Robolectric.buildActivity(Activity_NewAgent.class, intent).setup();
		Activity_NewAgent a = nuovo.get();
		// Activity_NewAgent preselects the type passed in the extra.
		assertEquals(Globals.FUNGO - 1, ((Spinner) a.findViewById(R.id.spin)).getSelectedItemPosition());
		((EditText) a.findViewById(R.id.et_agente)).setText("Fungo di prova");
		((Spinner) a.findViewById(R.id.spin2)).setSelection(2);
		((CheckBox) a.findViewById(R.id.cbNoteA)).setChecked(true);
		((CheckBox) a.findViewById(R.id.cbNoteV)).setChecked(true);
		menu(a, R.id.mnu_ok);
		assertTrue(a.isFinishing());
		// The reply is handed to act by the test, which runs the onActivityResult path that
		// reloads the type.
		shadowOf(act).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

		// shown in its type's list, as saved: danno 3, note PROP,A,V
		assertEquals(Globals.FUNGO, ((Spinner) act.findViewById(R.id.spin)).getSelectedItemPosition() + 1);
		BioAgent_Item nuovoAgente = act.AgentiMostrati().get(posizione(act, "Fungo di prova"));
		assertEquals(3, nuovoAgente.m_danno);
		assertEquals("PROP,A,V", nuovoAgente.m_note);
	}

	@Test
	public void longPressDeletesAnUnlinkedAgentAndRefusesALinkedOne() {
		Activity_BioAgent act = apriDaFDR();
		ListView lv = (ListView) act.findViewById(R.id.lv_1);
		int n = act.AgentiMostrati().size();

		// Calls the listener directly with a null view, which the handler never reads.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, posizione(act, "Legionella pneumophila"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click, and the reload it triggers, run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n - 1, act.AgentiMostrati().size());
		// Both the model list and the adapter shrink by one.
		assertEquals(n - 1, lv.getAdapter().getCount());

		// a linked agent stays, with MyDatabase's toast
		tocca(act, "Staphylococcus aureus");
		// OK links Staphylococcus aureus, so deleting it later is refused.
		menu(act, R.id.mnu_ok);
		Activity_BioAgent again = apriDaFDR();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_1);
		lv2.getOnItemLongClickListener().onItemLongClick(lv2, null, posizione(again, "Staphylococcus aureus"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Throws unless the linked agent is still listed.
		posizione(again, "Staphylococcus aureus");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Impossibile cancellare"));
	}

	@Test
	public void backReturnsCanceled() {
		Activity_BioAgent act = apriDaFDR();
		act.onBackPressed();
		// Back sets RESULT_CANCELED before finishing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}
}
