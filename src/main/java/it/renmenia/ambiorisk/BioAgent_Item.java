package it.renmenia.ambiorisk;

/**
 * One row of AGENTIBIOLOGICI. m_checked tells whether a pending link ties it to the shown risk
 * source.
 */
public class BioAgent_Item {
	long m_id;			// id agente
	String m_nome;
	int m_tipo;			// Globals.BATTERIO .. Globals.FUNGO
	int m_danno;		// gruppo di rischio, 1 .. 4
	String m_note;
	boolean m_checked;

	BioAgent_Item(long id, String nome, int tipo, int danno, String note, boolean checked){
		m_id = id;
		m_nome = nome;
		m_tipo = tipo;
		m_danno = danno;
		m_note = note;
		m_checked = checked;
	}

}
