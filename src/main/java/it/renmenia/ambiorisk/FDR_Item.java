package it.renmenia.ambiorisk;

/**
 * Holds one assessment's answers: the first page's texts, the risk sources with their D and C
 * selections, the F1-F6 choices, their values and the computed risk.
 */
public class FDR_Item {
	String m_ambulatorio;
	String m_mansione;
	String m_note;

	boolean[] m_FDR_checked;
	int[] m_FDR_D_sel;
	int[] m_FDR_C_sel;

	int m_F1_sel;
	int m_F2_sel;

	boolean[] m_F3_checked;
	int[] m_F3_sel;

	boolean[] m_F4_checked;
	int[] m_F4_sel;

	boolean[] m_F5_checked;
	int[] m_F5_sel;

	int m_F6_sel;
	float[] m_F_values;

	float m_maxRisk;
	int m_riskrange;

	FDR_Item(String ambulatorio, String mansione, String note,
			boolean[] fdr_checked, int[] fdr_D_sel, int[] fdr_C_sel,
			int f1_sel, int f2_sel,
			boolean[] f3_checked, int[] f3_sel,
			boolean[] f4_checked, int[] f4_sel,
			boolean[] f5_checked, int[] f5_sel,
			int f6_sel, float[] f_values,
			float maxRisk, int riskrange){
		m_ambulatorio = ambulatorio;
		m_mansione = mansione;
		m_note = note;
		m_FDR_checked = fdr_checked;
		m_FDR_D_sel = fdr_D_sel;
		m_FDR_C_sel = fdr_C_sel;
		m_F1_sel = f1_sel;
		m_F2_sel = f2_sel;
		m_F3_checked = f3_checked;
		m_F3_sel = f3_sel;
		m_F4_checked = f4_checked;
		m_F4_sel = f4_sel;
		m_F5_checked = f5_checked;
		m_F5_sel = f5_sel;
		m_F6_sel = f6_sel;
		m_F_values = f_values;
		m_maxRisk = maxRisk;
		m_riskrange = riskrange;
	}

}
