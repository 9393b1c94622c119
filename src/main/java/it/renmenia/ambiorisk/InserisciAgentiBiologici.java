/*
 * Inserts the fixed AGENTI table into AGENTIBIOLOGICI as soon as the object is built. One compiled
 * INSERT is reused for every row, with each row's four values bound in the column order Nome,
 * Tipo, Danno, Note.
 */
package it.renmenia.ambiorisk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Fills AGENTIBIOLOGICI of a new database with a short list of agents of Annex XLVI of D.Lgs.
 * 81/2008: name, tipo (Globals.BATTERIO .. Globals.FUNGO), danno (the risk group) and the annex's
 * note codes.
 */
public class InserisciAgentiBiologici {

	/**
	 * Each row must hold a String, an Integer, an Integer and a String, in that order, because the
	 * constructor casts them so. An empty note is stored as an empty string.
	 */
	private static final Object[][] AGENTI = {
		{"Bacillus anthracis", Globals.BATTERIO, 3, "T"},
		{"Bordetella pertussis", Globals.BATTERIO, 2, "T,V"},
		{"Clostridium tetani", Globals.BATTERIO, 2, "T,V"},
		{"Corynebacterium diphtheriae", Globals.BATTERIO, 2, "T,V"},
		{"Legionella pneumophila", Globals.BATTERIO, 2, ""},
		{"Mycobacterium tuberculosis", Globals.BATTERIO, 3, "V"},
		{"Neisseria meningitidis", Globals.BATTERIO, 2, "V"},
		{"Salmonella typhi", Globals.BATTERIO, 3, "(**),V"},
		{"Staphylococcus aureus", Globals.BATTERIO, 2, ""},
		{"Virus dell'epatite B (HBV)", Globals.VIRUS, 3, "(**),D,V"},
		{"Virus dell'epatite C (HCV)", Globals.VIRUS, 3, "(**),D"},
		{"Virus dell'immunodeficienza umana (HIV)", Globals.VIRUS, 3, "(**),D"},
		{"Virus del morbillo", Globals.VIRUS, 2, "V"},
		{"Virus della rosolia", Globals.VIRUS, 2, "V"},
		{"Virus varicella-zoster", Globals.VIRUS, 2, "V"},
		{"Virus dell'influenza tipi A, B e C", Globals.VIRUS, 2, "V"},
		{"Herpes simplex virus tipi 1 e 2", Globals.VIRUS, 2, ""},
		{"Echinococcus granulosus", Globals.PARASSITA, 3, "(**)"},
		{"Entamoeba histolytica", Globals.PARASSITA, 2, ""},
		{"Giardia lamblia", Globals.PARASSITA, 2, ""},
		{"Plasmodium falciparum", Globals.PARASSITA, 3, "(**)"},
		{"Toxoplasma gondii", Globals.PARASSITA, 2, ""},
		{"Aspergillus fumigatus", Globals.FUNGO, 2, "A"},
		{"Candida albicans", Globals.FUNGO, 2, "A"},
		{"Cryptococcus neoformans", Globals.FUNGO, 2, "A"},
		{"Histoplasma capsulatum", Globals.FUNGO, 3, ""},
	};

	InserisciAgentiBiologici(Context ctx, SQLiteDatabase db) {
		SQLiteStatement st = db.compileStatement("INSERT INTO AGENTIBIOLOGICI(Nome,Tipo,Danno,Note) VALUES (?,?,?,?)");
		for (Object[] agente : AGENTI) {
			// Clears the previous row's values before binding; all four parameters are bound again
			// anyway.
			st.clearBindings();
			st.bindString(1, (String) agente[0]);
			st.bindLong(2, (Integer) agente[1]);
			st.bindLong(3, (Integer) agente[2]);
			st.bindString(4, (String) agente[3]);
			// The new row id is not kept; the ids come from the table itself.
			st.executeInsert();
		}
		// Releases the compiled statement after the last row.
		st.close();
	}
}
