/*
 * Drives the scoring and report path. Answers are written to the shared preferences;
 * Activity_Rischio reads them and shows R max with its band. Its next button stores the
 * assessment, binds the agent links pending under assessment 0 to it, and writes
 * ValutazioneCompilata_<date>.pdf in the Globals.FOLDER_NAME folder. The assessments list shares
 * or prints that file by file URI, and closing a collection with a name starts the collections
 * list, after which the collection holds the previously unlinked assessments and a report naming
 * each.
 */
package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The result page saves an assessment with its PDF report, and closing a
 * collection writes the collection's report; the lists share and print the written files.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private Context ctx;
	private MyDatabase db;

	@Before
	public void setUp() {
		// Storage is mounted before each test, since the report files are written to and read from
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctx = RuntimeEnvironment.getApplication();
		db = new MyDatabase(ctx);
	}

	private static File cartella() {
		return new File(Environment.getExternalStorageDirectory(), Globals.FOLDER_NAME);
	}

	private static String testo(File pdf) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the raw PDF bytes can be searched as text.
		return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
	}

	/**
	 * The answers as the wizard pages leave them: sources 1 (D 2, C 3) and 3 (D 4, C 1) ticked,
	 * F values summing to 2.5, so (F+1)/7 = 0.5 and R is 3 and 2.
	 */
	private void risposte(String ambulatorio, String note) {
		SharedPreferences.Editor e = ctx.getSharedPreferences(Globals.PREF_NAME, Context.MODE_PRIVATE).edit();
		e.putString("quest_ambu", ambulatorio).putString("quest_mansio", "Infermiere").putString("quest_note", note);
		// Selections are zero-based: for source 1, d_sel 1 is D 2 and c_sel 2 is C 3; for source
		// 3, d_sel 3 is D 4 and c_sel 0 is C 1.
		e.putBoolean("fdr_checked_1", true).putInt("fdr_d_sel_1", 1).putInt("fdr_c_sel_1", 2);
		e.putBoolean("fdr_checked_3", true).putInt("fdr_d_sel_3", 3).putInt("fdr_c_sel_3", 0);
		// These give R as D x C x 0.5: 2 x 3 x 0.5 = 3 and 4 x 1 x 0.5 = 2, so R max is 3.
		e.putFloat("f1_valore", 0.5f).putFloat("f2_valore", 1f).putFloat("f4_valore", 0.5f).putFloat("f6_valore", 0.5f);
		e.commit();
	}

	/** Activity_Rischio's save; returns the saved row. */
	private Questionario_Item salva(String ambulatorio, String note) {
		risposte(ambulatorio, note);
		Activity_Rischio act = Robolectric.buildActivity(Activity_Rischio.class).setup().get();
		// R max 3 lies in the band above 2 and up to 4, shown as Rischio basso with a decimal
		// comma.
		assertTrue(((TextView) act.findViewById(R.id.tv_risultato)).getText().toString().contains("R max = 3,00  Rischio basso"));
		act.findViewById(R.id.btn_next).performClick();
		assertEquals(Activity_ListaQuestionari.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		ArrayList<Questionario_Item> righe = db.fetchAllQuestionari(0);
		// The saved assessment is unlinked, so it is among fetchAllQuestionari(0), and the last
		// row is taken as the one just saved.
		return righe.get(righe.size() - 1);
	}

	@Test
	public void saveStoresTheAssessmentBindsPendingAgentsAndWritesItsReport() throws Exception {
		ArrayList<BioAgent_Item> agenti = db.fetchAgentiBiologici(Globals.VIRUS, Globals.FDR_DANNO_1);
		ArrayList<BioAgent_Item> scelto = new ArrayList<BioAgent_Item>();
		scelto.add(agenti.get(0));
		// Assessment 0 holds picks made before saving. The save must move this link to the new
		// assessment and clear the pending one.
		db.createNewLinkAB(0, scelto, Globals.FDR_DANNO_1, true);

		Questionario_Item q = salva("Ambulatorio Nord", "");
		assertEquals(3f, q.m_fdr.m_maxRisk, 0.001f);
		assertEquals(Globals.RISK_YELLOW, q.m_fdr.m_riskrange);
		assertTrue(q.m_nome.startsWith(Globals.PREFISSO_QUESTIONARIO + " "));

		Cursor c = db.fetchLinkAB(q.m_id, Globals.FDR_DANNO_1, Globals.VIRUS);
		assertEquals(1, c.getCount());
		c.close();
		assertFalse(db.isABChecked(agenti.get(0).m_id, Globals.FDR_DANNO_1));

		File pdf = new File(cartella(), "ValutazioneCompilata_" + q.m_dataCompilazione + ".pdf");
		String report = testo(pdf);
		// The file must start with the PDF 1.4 header and carry the ambulatory, the result line
		// and the agent name.
		assertTrue(report.startsWith("%PDF-1.4"));
		assertTrue(report.contains("Ambulatorio Nord"));
		assertTrue(report.contains(" = 3,00  Rischio basso"));
		// Brackets inside a PDF string literal are escaped with a backslash, so the name is
		// searched in that form.
		assertTrue(report.contains(agenti.get(0).m_nome.replace("(", "\\(").replace(")", "\\)")));
	}

	@Test
	public void longNotesBreakPagesWithoutLeavingAPageToItsHeaderAlone() throws Exception {
		StringBuilder note = new StringBuilder();
		// Twenty CRLF-separated note lines push the report onto several pages.
		for (int i = 0; i < 20; i++) note.append("riga ").append(i).append("\r\n");
		Questionario_Item q = salva("Ambulatorio Nord", note.toString());
		String report = testo(new File(cartella(), "ValutazioneCompilata_" + q.m_dataCompilazione + ".pdf"));
		// Part 0 is everything before the first content stream; each later part starts with one
		// page's stream.
		String[] pagine = report.split("\nstream\n");
		assertTrue(pagine.length > 3);
		for (int p = 1; p < pagine.length; p++) {
			String contenuto = pagine[p].substring(0, pagine[p].indexOf("endstream"));
			// More than two pieces means at least two Td text placements, so no page carries a
			// single line such as a lone header.
			assertTrue("pagina " + p, contenuto.split(" Td ").length > 2);
		}
	}

	@Test
	public void riskBandsFollowThePxDMatrix() {
		// Boundaries: 2 is still green, 4 still yellow and 8 still orange; a value just above each
		// moves up one band.
		assertEquals(Globals.RISK_GREEN, Activity_Rischio.FasciaRischio(2f));
		assertEquals(Globals.RISK_YELLOW, Activity_Rischio.FasciaRischio(2.01f));
		assertEquals(Globals.RISK_YELLOW, Activity_Rischio.FasciaRischio(4f));
		assertEquals(Globals.RISK_ORANGE, Activity_Rischio.FasciaRischio(4.01f));
		assertEquals(Globals.RISK_ORANGE, Activity_Rischio.FasciaRischio(8f));
		assertEquals(Globals.RISK_RED, Activity_Rischio.FasciaRischio(8.01f));
		// no source ticked: undefined risk
		FDR_Item vuoto = Activity_Rischio.LeggiRisposte(ctx.getSharedPreferences("vuote", Context.MODE_PRIVATE));
		assertEquals(Globals.RISK_WHITE, vuoto.m_riskrange);
		assertEquals(0f, vuoto.m_maxRisk, 0f);
	}

	/** Taps the first row and picks an item of its popup; returns the intent it started. */
	private static Intent scegli(Activity_ListaQuestionari lista, int voce) {
		ListView lv = (ListView) lista.findViewById(R.id.lv_1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(voce));
		return shadowOf(lista).getNextStartedActivity();
	}

	@Test
	public void shareAndPrintNameTheWrittenReport() {
		Questionario_Item q = salva("Ambulatorio Sud", "");
		File pdf = new File(cartella(), "ValutazioneCompilata_" + q.m_dataCompilazione + ".pdf");
		assertTrue(pdf.exists());

		Activity_ListaQuestionari lista = Robolectric.buildActivity(Activity_ListaQuestionari.class).setup().get();
		Intent share = scegli(lista, R.id.mnu_share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Both intents must name the report by a file URI built from its path.
		assertEquals(Uri.parse("file://" + pdf.getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		Intent print = scegli(lista, R.id.mnu_print);
		assertEquals(Intent.ACTION_VIEW, print.getAction());
		assertEquals(Uri.parse("file://" + pdf.getPath()), print.getData());
		assertEquals("application/pdf", print.getType());
	}

	@Test
	public void closingACollectionStoresItAndWritesOneReportPerAssessment() throws Exception {
		salva("Ambulatorio Est", "");
		salva("Ambulatorio Ovest", "");
		Activity_ListaQuestionari lista = Robolectric.buildActivity(Activity_ListaQuestionari.class).setup().get();

		// an empty name does nothing
		lista.findViewById(R.id.btn_chiudilibretto).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog click's posted work before the started intent is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(lista).getNextStartedActivity());

		lista.findViewById(R.id.btn_chiudilibretto).performClick();
		dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dlg).getView()).setText("Raccolta di prova");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		assertEquals(Activity_ListaLibretti.class.getName(), intent.getComponent().getClassName());

		// turning the screen recreates it with the same intent
		Robolectric.buildActivity(Activity_ListaLibretti.class, intent).setup().recreate();
		// Exactly one collection exists after the recreation, its m_note holding the typed text,
		// and both assessments have moved from unlinked into it.
		ArrayList<Libretto_Item> raccolte = db.fetchAllLibretto();
		assertEquals(1, raccolte.size());
		assertEquals("Raccolta di prova", raccolte.get(0).m_note);
		assertEquals(0, db.fetchAllQuestionari(0).size());
		assertEquals(2, db.fetchAllQuestionari(raccolte.get(0).m_id).size());

		// The collection report is named by the collection's date string and contains each
		// assessment's ambulatory.
		String report = testo(new File(cartella(), "RaccoltaCompilata_" + raccolte.get(0).m_dataCompilazione + ".pdf"));
		assertTrue(report.contains("Ambulatorio Est"));
		assertTrue(report.contains("Ambulatorio Ovest"));
	}
}
