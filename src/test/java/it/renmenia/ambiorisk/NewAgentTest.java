package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** Job 12: a new agent, its note codes and the refusal of an empty name. */
@RunWith(RobolectricTestRunner.class)
public class NewAgentTest {
	private static final int[] NOTES = { R.id.cbNoteA, R.id.cbNoteD, R.id.cbNoteT, R.id.cbNoteV, R.id.cbNoteStar };

	private static void menu(Activity a, int id) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(id));
	}

	/** Saves an agent of type Batteri named nome, with the note boxes ticked as given. */
	private static Activity_NewAgent save(String nome, boolean... ticks) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_NewAgent.class).putExtra("tipo_agente", 1);
		Activity_NewAgent a = Robolectric.buildActivity(Activity_NewAgent.class, i).setup().get();
		((EditText) a.findViewById(R.id.et_agente)).setText(nome);
		for (int k = 0; k < NOTES.length; k++) ((CheckBox) a.findViewById(NOTES[k])).setChecked(ticks[k]);
		menu(a, R.id.mnu_ok);
		return a;
	}

	private static BioAgent_Item find(int tipo, String nome) {
		for (BioAgent_Item b : new MyDatabase(RuntimeEnvironment.getApplication()).fetchAgentiBiologici(tipo, 0))
			if (b.m_nome.equals(nome)) return b;
		return null;
	}

	@Test
	public void plusOnTheAgentListAddsAnAgentOfTheShownType() {
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), Activity_BioAgent.class).putExtra("fdr_item", 101);
		Activity_BioAgent list = Robolectric.buildActivity(Activity_BioAgent.class, pick).setup().get();
		((Spinner) list.findViewById(R.id.spin)).setSelection(2);
		menu(list, R.id.mnu_plus);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Activity_NewAgent.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.intent.getIntExtra("tipo_agente", 0));

		Activity_NewAgent a = Robolectric.buildActivity(Activity_NewAgent.class, started.intent).setup().get();
		assertEquals(2, ((Spinner) a.findViewById(R.id.spin)).getSelectedItemPosition());
		((EditText) a.findViewById(R.id.et_agente)).setText("Trichomonas vaginalis");
		((Spinner) a.findViewById(R.id.spin2)).setSelection(2);
		((CheckBox) a.findViewById(R.id.cbNoteA)).setChecked(true);
		((CheckBox) a.findViewById(R.id.cbNoteV)).setChecked(true);
		menu(a, R.id.mnu_ok);

		BioAgent_Item saved = find(3, "Trichomonas vaginalis");
		assertEquals(3, saved.m_danno);
		assertEquals("PROP,A,V", saved.m_note);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("tipo_agente", 0));
	}

	@Test
	public void noteIsPropFollowedByEveryTickedCode() {
		save("Nessuna nota", false, false, false, false, false);
		save("Tutte le note", true, true, true, true, true);
		save("Solo D e stella", false, true, false, false, true);
		assertEquals("PROP", find(1, "Nessuna nota").m_note);
		assertEquals("PROP,A,D,T,V,(**)", find(1, "Tutte le note").m_note);
		assertEquals("PROP,D,(**)", find(1, "Solo D e stella").m_note);
	}

	@Test
	public void emptyNameSavesNothingAndStays() {
		int before = new MyDatabase(RuntimeEnvironment.getApplication()).fetchAgentiBiologici(0, 0).size();
		Activity_NewAgent a = save("", true, false, false, false, false);
		assertEquals(before, new MyDatabase(RuntimeEnvironment.getApplication()).fetchAgentiBiologici(0, 0).size());
		assertFalse(a.isFinishing());
	}
}
