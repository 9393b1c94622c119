/*
 * Plain record of an id, name, compilation-date text and notes, all set by the package-private
 * constructor.
 */
package it.renmenia.ambiorisk;

public class Libretto_Item {
	long m_id;			// id libretto
	String m_nome;
	String m_dataCompilazione;
	String m_note;
	
	Libretto_Item(long id, String nome, String dataCompilazione, String note){
		m_id = id;
		m_nome = nome;
		m_dataCompilazione = dataCompilazione;
		m_note = note;
	}
	
}
