/*
 * Saves new agents through Activity_NewAgent's OK menu item and reads them back from MyDatabase.
 * The stored note is PROP followed by the code of each ticked box, and an empty name saves nothing
 * and keeps the screen open.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Activity_NewAgent's rules (adding an agent is in BioAgentTest): note codes and the refusal of an empty name. */
@RunWith(RobolectricTestRunner.class)
public class NewAgentTest {
	/**
	 * Order matters: the ticks passed to save map to these boxes by index, and the note lists the
	 * codes in this same order.
	 */
	private static final int[] NOTES = { R.id.cbNoteA, R.id.cbNoteD, R.id.cbNoteT, R.id.cbNoteV, R.id.cbNoteStar };

	private static void menu(Activity a, int id) {
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(id));
	}

	/** Saves an agent of type Batteri named nome, with the note boxes ticked as given. */
	private static Activity_NewAgent save(String nome, boolean... ticks) {
		// tipo_agente 1 is the type later passed to find, so the saved agents are looked up among
		// that type.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_NewAgent.class).putExtra("tipo_agente", 1);
		Activity_NewAgent a = Robolectric.buildActivity(Activity_NewAgent.class, i).setup().get();
		((EditText) a.findViewById(R.id.et_agente)).setText(nome);
		for (int k = 0; k < NOTES.length; k++) ((CheckBox) a.findViewById(NOTES[k])).setChecked(ticks[k]);
		menu(a, R.id.mnu_ok);
		return a;
	}

	private static BioAgent_Item find(int tipo, String nome) {
		// Opens a new MyDatabase on each call and returns the first agent of the type with exactly
		// that name, or null.
		for (BioAgent_Item b : new MyDatabase(RuntimeEnvironment.getApplication()).fetchAgentiBiologici(tipo, 0))
			if (b.m_nome.equals(nome)) return b;
		return null;
	}

	@Test
	public void noteIsPropFollowedByEveryTickedCode() {
		save("Nessuna nota", false, false, false, false, false);
		save("Tutte le note", true, true, true, true, true);
		save("Solo D e stella", false, true, false, false, true);
		assertEquals("PROP", find(1, "Nessuna nota").m_note);
		// All five ticked gives PROP,A,D,T,V,(**); only D and the star give PROP,D,(**), with
		// commas and no gaps.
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
