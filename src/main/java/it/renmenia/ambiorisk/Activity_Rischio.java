package it.renmenia.ambiorisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

/**
 * Last page of the wizard. It reads the answers that the pages kept in prefs, computes R for
 * each ticked source as Globals.DisegnaTabella_Rischio prints it, shows them with the highest,
 * and on next saves the assessment and writes its PDF report.
 */
public class Activity_Rischio extends Activity {

	private GestureDetectorCompat mDetector;	//Per lo swipe

	FDR_Item m_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rischio);

		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		};
		findViewById(R.id.title).setOnTouchListener(otl);
		findViewById(R.id.description).setOnTouchListener(otl);

		// Il "blu" occupa tutto lo schermo: ultima pagina
		ImageView imgv = (ImageView)findViewById(R.id.img_blue);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		params.width = this.getResources().getDisplayMetrics().widthPixels;
		imgv.setLayoutParams(params);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_prev: //indietro
					GoPrev(Activity_Rischio.this);
					break;
				case R.id.btn_next: //salva
					GoNext(Activity_Rischio.this);
					break;
				}
			}
		};
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);

		m_item = LeggiRisposte(getSharedPreferences(Globals.PREF_NAME, MODE_PRIVATE));
		String[] fonti = getResources().getStringArray(R.array.fdr_array);
		String testo = "";
		for (int i = 0; i < Globals.NITEM_FDR; i++) {
			if (m_item.m_FDR_checked[i])
				testo += fonti[i] + ": R = " + String.format(Locale.ITALY, "%.2f", Rischio(m_item, i)) + "\n";
		}
		testo += "\nR max = " + String.format(Locale.ITALY, "%.2f", m_item.m_maxRisk) + "  Rischio "
				+ getResources().getStringArray(R.array.valorizza_rischio)[m_item.m_riskrange];
		((TextView)findViewById(R.id.tv_risultato)).setText(testo);
	}

	/**
	 * Builds the assessment from the keys the wizard pages write, with its highest risk and band.
	 */
	static FDR_Item LeggiRisposte(SharedPreferences settings) {
		boolean[] fdr_check = new boolean[Globals.NITEM_FDR];
		int[] fdr_D_sel = new int[Globals.NITEM_FDR];
		int[] fdr_C_sel = new int[Globals.NITEM_FDR];
		for (int i = 0; i < Globals.NITEM_FDR; i++) {
			fdr_check[i] = settings.getBoolean(Globals.FDR_CHECKED_ + (i + 1), false);
			fdr_D_sel[i] = settings.getInt(Globals.FDR_D_SEL_ + (i + 1), 0);
			fdr_C_sel[i] = settings.getInt(Globals.FDR_C_SEL_ + (i + 1), 0);
		}
		boolean[] f3_check = new boolean[Globals.NITEM_F3];
		int[] f3_sel = new int[Globals.NITEM_F3];
		for (int i = 0; i < Globals.NITEM_F3; i++) {
			f3_check[i] = settings.getBoolean(Globals.F3_CHECKED_ + (i + 1), false);
			f3_sel[i] = settings.getInt(Globals.F3_C_SEL_ + (i + 1), 0);
		}
		boolean[] f4_check = new boolean[Globals.NITEM_F4];
		int[] f4_sel = new int[Globals.NITEM_F4];
		for (int i = 0; i < Globals.NITEM_F4; i++) {
			f4_check[i] = settings.getBoolean(Globals.F4_CHECKED_ + (i + 1), false);
			f4_sel[i] = settings.getInt(Globals.F4_C_SEL_ + (i + 1), 0);
		}
		boolean[] f5_check = new boolean[Globals.NITEM_F5];
		int[] f5_sel = new int[Globals.NITEM_F5];
		for (int i = 0; i < Globals.NITEM_F5; i++) {
			f5_check[i] = settings.getBoolean(Globals.F5_CHECKED_ + (i + 1), false);
			f5_sel[i] = settings.getInt(Globals.F5_C_SEL_ + (i + 1), 0);
		}
		String[] chiaviValori = {Globals.F1_VALORE, Globals.F2_VALORE, Globals.F3_VALORE,
				Globals.F4_VALORE, Globals.F5_VALORE, Globals.F6_VALORE};
		float[] f_values = new float[Globals.NITEM_FATTORI];
		for (int i = 0; i < Globals.NITEM_FATTORI; i++)
			f_values[i] = settings.getFloat(chiaviValori[i], 0f);

		FDR_Item item = new FDR_Item(
				settings.getString(Globals.QUEST_AMBU, ""),
				settings.getString(Globals.QUEST_MANSIO, ""),
				settings.getString(Globals.QUEST_NOTE, ""),
				fdr_check, fdr_D_sel, fdr_C_sel,
				settings.getInt(Globals.F1_CHECKED, 0),
				settings.getInt(Globals.F2_CHECKED, 0),
				f3_check, f3_sel, f4_check, f4_sel, f5_check, f5_sel,
				settings.getInt(Globals.F6_CHECKED, 0),
				f_values, 0f, Globals.RISK_WHITE);

		// Every ticked source has R > 0, so the band stays RISK_WHITE only when none is ticked.
		for (int i = 0; i < Globals.NITEM_FDR; i++) {
			if (fdr_check[i]) item.m_maxRisk = Math.max(item.m_maxRisk, Rischio(item, i));
		}
		if (item.m_maxRisk > 0) item.m_riskrange = FasciaRischio(item.m_maxRisk);
		return item;
	}

	/**
	 * R = C x D x (F1+...+F6+1)/7 of source i, with D and C from 1 to 4. The PDF report's risk
	 * table prints this same value.
	 */
	static float Rischio(FDR_Item item, int i) {
		float[] f = item.m_F_values;
		float somma_F = (f[0] + f[1] + f[2] + f[3] + f[4] + f[5] + 1f) / 7f;
		return (item.m_FDR_C_sel[i] + 1) * (item.m_FDR_D_sel[i] + 1) * somma_F;
	}

	/**
	 * The bands of the 4x4 P x D matrix: up to 2 green, up to 4 yellow, up to 8 orange, then red.
	 */
	static int FasciaRischio(float r) {
		if (r <= 2f) return Globals.RISK_GREEN;
		if (r <= 4f) return Globals.RISK_YELLOW;
		if (r <= 8f) return Globals.RISK_ORANGE;
		return Globals.RISK_RED;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Globals.ShowHelp(this, item.getItemId());
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		this.mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F6.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Saves the assessment, which also binds the pending agent links, writes its report as
	 * ValutazioneCompilata_<millis>.pdf and goes back to the list.
	 */
	private void GoNext(Context ctx) {
		String timeInMillis = String.valueOf(Calendar.getInstance().getTimeInMillis());
		MyDatabase dbHelper = new MyDatabase(getBaseContext());
		long id = dbHelper.createNewItemQuestionario(Globals.PREFISSO_QUESTIONARIO + " " + Globals.DataCorrente(), timeInMillis, m_item, true);

		PdfDocument document = new PdfDocument();
		// A4 in punti (72 per pollice)
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 841, 1).create();
		Globals.CreaSingoloQuestionario(document, pageInfo, id, m_item, ctx);
		if (Globals.CreaFilePDF(document, Globals.PREFISSO_QUESTIONARIO + "_" + timeInMillis + ".pdf") == null)
			Toast.makeText(ctx, "La creazione del file PDF è fallita!", Toast.LENGTH_LONG).show();

		Intent intent = new Intent();
		intent.setClass(ctx, Activity_ListaQuestionari.class);
		startActivity(intent);
		finish();
	}

	// ====== Gesture Listener =======================================
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			float diff = event1.getX() - event2.getX();
			if (Math.abs(event1.getY() - event2.getY()) > Globals.SWIPE_MAX_OFF_PATH || Math.abs(diff) < Globals.SWIPE_MIN_DISTANCE
					|| Math.abs(velocityX) < Globals.SWIPE_THRESHOLD_VELOCITY)
				return false;
			// verso sinistra avanti (salva), verso destra indietro
			if (diff > 0) GoNext(Activity_Rischio.this);
			else GoPrev(Activity_Rischio.this);
			return true;
		}
	}
}
