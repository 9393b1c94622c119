/*
 * Plain record of an id, name, compilation-date text and an FDR_Item, all set by the
 * package-private constructor.
 */
package it.renmenia.ambiorisk;

public class Questionario_Item {
	long m_id;			// id questionario
	String m_nome;
	String m_dataCompilazione;
	FDR_Item m_fdr;
	
	Questionario_Item(long id, String nome, String dataCompilazione, FDR_Item fdr){
		m_id = id;
		m_nome = nome;
		m_dataCompilazione = dataCompilazione;
		m_fdr = fdr;
	}
	
}
