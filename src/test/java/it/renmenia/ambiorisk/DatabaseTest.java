/*
 * Checks that MyDatabase on a fresh Robolectric database seeds biological agents for every type,
 * and does not seed them again on a second open. It also checks that linking agents for one
 * assessment id leaves the links of another assessment in place.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first MyDatabase on a new database fills the agent list, once. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void newDatabaseHoldsAgentsOfAllFourTypesOnce() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		int total = 0;
		// Walks each type from BATTERIO to FUNGO. Each must return a non-empty list whose items
		// carry that type, a non-empty name and a danno from 1 to 4.
		for (int tipo = Globals.BATTERIO; tipo <= Globals.FUNGO; tipo++) {
			ArrayList<BioAgent_Item> agenti = db.fetchAgentiBiologici(tipo, 0);
			assertFalse("tipo " + tipo, agenti.isEmpty());
			for (BioAgent_Item a : agenti) {
				assertEquals(tipo, a.m_tipo);
				assertFalse(a.m_nome.isEmpty());
				assertEquals(true, a.m_danno >= 1 && a.m_danno <= 4);
			}
			total += agenti.size();
		}
		// Type 0 fetches agents of every type, so its count must equal the sum of the per-type
		// lists.
		assertEquals(total, db.fetchAgentiBiologici(0, 0).size());
		// Opening it again does not fill the list a second time.
		assertEquals(total, new MyDatabase(RuntimeEnvironment.getApplication()).fetchAgentiBiologici(0, 0).size());
	}

	@Test
	public void updatingAgentLinksLeavesOtherAssessmentsLinks() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		ArrayList<BioAgent_Item> agenti = db.fetchAgentiBiologici(Globals.VIRUS, 0);
		// Assessment 5 gets one link. The second call, for assessment 0 under the next source,
		// must not remove it, so exactly one row comes back.
		db.createNewLinkAB(5, new ArrayList<BioAgent_Item>(agenti.subList(0, 1)), Globals.FDR_DANNO_1, true);
		db.createNewLinkAB(0, new ArrayList<BioAgent_Item>(agenti.subList(1, 2)), Globals.FDR_DANNO_1 + 1, false);
		Cursor c = db.fetchLinkAB(5, Globals.FDR_DANNO_1, Globals.VIRUS);
		assertEquals(1, c.getCount());
		c.close();
	}
}
