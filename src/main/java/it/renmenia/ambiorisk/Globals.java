/*
 * Holds the app's shared preference keys and numeric codes, shows simple alert dialogs, renders
 * one completed assessment into a PdfDocument, and writes generated or bundled PDFs to a folder on
 * external storage. CreaSingoloQuestionario runs top to bottom through fixed sections. For each
 * block it measures a StaticLayout, bitmap or table, adds the height to a running total and, when
 * the total reaches the printable height, finishes the page with IniziaNuovaPagina, prepares the
 * next canvas with initNewCanvas and draws a running header with scriviIntestazione. The table
 * helpers all share one Canvas whose origin they move with translate, so each call leaves the
 * origin where the next element must begin. CreaFilePDF writes and closes the document, so it has
 * to come after every page has been added. ShowHelp copies an asset PDF with CaricaPDF and opens
 * it with an ACTION_VIEW intent.
 */
package it.renmenia.ambiorisk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * All members are static, so the class is used without instances as a holder of keys, codes and
 * PDF helpers. The PDF helpers keep one rule throughout: whoever draws moves the canvas origin
 * past what it drew, so the next call draws at (0, 0).
 */
public final class Globals {
	public static final String QUEST_AMBU = "quest_ambu";
	public static final String QUEST_MANSIO = "quest_mansio";
	public static final String QUEST_NOTE = "quest_note";
	public static final String FDR_CHECKED_ = "fdr_checked_";//0.array va da 0 a 8
	public static final String FDR_D_SEL_ = "fdr_d_sel_";
	public static final String FDR_C_SEL_ = "fdr_c_sel_";
	/**
	 * The nine codes 101 to 109 are consecutive, so source index i (0..8) maps to code i +
	 * FDR_DANNO_1. CreaSingoloQuestionario relies on this when it calls fetchLinkAB, so
	 * renumbering any of them breaks that lookup.
	 */
	public static final int FDR_DANNO_1 = 101;
	public static final int FDR_DANNO_2 = 102;
	public static final int FDR_DANNO_3 = 103;
	public static final int FDR_DANNO_4 = 104;
	public static final int FDR_DANNO_5 = 105;
	public static final int FDR_DANNO_6 = 106;
	public static final int FDR_DANNO_7 = 107;
	public static final int FDR_DANNO_8 = 108;
	public static final int FDR_DANNO_9 = 109;
	public static final String F1_CHECKED = "f1_checked";
	public static final String F1_VALORE = "f1_valore";
	public static final String F2_CHECKED = "f2_checked";
	public static final String F2_VALORE = "f2_valore";
	public static final String F3_CHECKED_ = "f3_checked_";//0.array va da 0 a 9
	public static final String F3_C_SEL_ = "f3_c_sel_";//numero 0-1 del livello selezionato
	public static final String F3_VALORE = "f3_valore";
	public static final String F4_CHECKED_ = "f4_checked_";//0.array va da 0 a 6
	public static final String F4_C_SEL_ = "f4_c_sel_";//numero 0-1 del livello selezionato
	public static final String F4_VALORE = "f4_valore";
	public static final String F5_CHECKED_ = "f5_checked_";//0.array va da 0 a 4
	public static final String F5_C_SEL_ = "f5_c_sel_";//numero 0-1 del livello selezionato
	public static final String F5_VALORE = "f5_valore";
	public static final String F6_CHECKED = "f6_checked";
	public static final String F6_VALORE = "f6_valore";
	public static final String FDR_ITEM = "fdr_item";
	public static final String FDR_RESULT = "fdr_result";
	public static final String RISK_F1 = "Rischio_F1";
	public static final String RISK_F2 = "Rischio_F2";
	public static final String RISK_F3 = "Rischio_F3";
	public static final String RISK_F4 = "Rischio_F4";
	public static final String RISK_F5 = "Rischio_F5";
	public static final String RISK_F6 = "Rischio_F6";
	public static final String RISK_F_TOT = "Rischio_F_tot";
	
	
	public static final String PREFISSO_QUESTIONARIO = "ValutazioneCompilata";
	public static final String PREFISSO_LIBRETTO = "RaccoltaCompilata";
	public static final String ID_QUESTIONARIO_= "id_questio_";
	public static final String ID_LIBRETTO = "id_libretto";//indice del vettore relativo ai dati dell'imported
	public static final String NUMEROQUESTIONARI = "n_questio";
	public static final String SEARCH_ID = "search_id";
	public static final String SEARCH_TABELLA = "search_tabella";
	public static final String SEARCH_TEXT = "search_text";
	public static final String SEARCH_NOME = "search_nome";
	public static final String SEARCH_PARSER = "search_parser";
	
	public static final String NOTALIBRETTO = "notalibretto";
	public static final String ESTENSIONE_PDF = "pdf";
	
	public static final String TIPO_AGENTE = "tipo_agente";
	/**
	 * These four codes take the values 1 to 4, the same range that the bioagent loop in
	 * CreaSingoloQuestionario passes to fetchLinkAB as j+1.
	 */
	public static final int BATTERIO = 1;
	public static final int VIRUS = 2;
	public static final int PARASSITA = 3;
	public static final int FUNGO = 4;
	public static final int FAKE_ITEM = 0;
	
	public static final int RECORDMANAGER = 0;
	/**
	 * These counts bound the loops over fdr.m_FDR_checked, m_F3_checked, m_F4_checked and
	 * m_F5_checked and over the string arrays fdr_array, f3_array, f4_array and f5_array. Each
	 * array must have at least this many entries, or the loops index past its end.
	 */
	public static final int NITEM_FDR = 9;
	public static final int NITEM_F3 = 10;
	public static final int NITEM_F4 = 7;
	public static final int NITEM_F5 = 5;
	
	public static final int NITEM_FATTORI = 6;//numero di items sulle righe di fattori di classificazione [F1..F6]
	
	public static final String FOLDER_NAME = "AmBioRisk";	
	
	public static final int RISK_WHITE = 0;		//rischio indefinito
	public static final int RISK_GREEN = 1;		//rischio molto basso
	public static final int RISK_YELLOW = 2; 	//rischio basso
	public static final int RISK_ORANGE = 3; 	//rischio medio
	public static final int RISK_RED = 4; 		//rischio alto
	
	public static final String PREF_NAME = "AmBioRisk";
	public static final String PREF_AZZERACAMPI = "pref_azzeracampi";
	
	public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_MAX_OFF_PATH = 250;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static final int CALL_QUESTIONARI = 1323;
    public static final int CALL_NEWAGENT = 1325;

/**
 * Shows the message with a single OK button whose label comes from the platform string
 * android.R.string.ok, so it follows the device language. The dialog is not cancelable by code
 * here, but the listener dismisses it on OK.
 */
public static final void AlertGeneric(Context ctx, String message){
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(ctx);
		DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The listener is attached only to the positive button, so this check matches on
				// every click it receives.
				if (id == AlertDialog.BUTTON_POSITIVE) {
	            	dialog.dismiss();
	            }
				
			}
		};
		miaAlert.setMessage(message);
		miaAlert.setPositiveButton(ctx.getResources().getString(android.R.string.ok), dlgListener);
		miaAlert.create();
		miaAlert.show();
	}
	
/**
 * The title joins app_name and versione with a space. The message puts volume on a new line after
 * info_message, with a CRLF between them. Unlike AlertGeneric, the button label is the literal
 * "Ok" and the listener dismisses the dialog without checking which button was pressed.
 */
public static final void InfoAlert(Context ctx){
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(ctx);
		miaAlert.setTitle(ctx.getResources().getString(R.string.app_name)+" "+ctx.getResources().getString(R.string.versione));
		String s = ctx.getResources().getString(R.string.info_message)+"\r\n"+ctx.getResources().getString(R.string.volume);
		miaAlert.setMessage(s);
		DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();				
				}
			};							
		miaAlert.setPositiveButton("Ok", dlgListener);
		miaAlert.create();
		miaAlert.show();
}

	/**
	 * Formats the current local time as two-digit day and month, four-digit year, a hyphen, then
	 * hours and minutes. HH gives the 24-hour clock, so the hour runs 00 to 23. Locale.ITALY fixes
	 * the output whatever the device locale is.
	 */
	final public static String DataCorrente(){
		Calendar myCalendar = Calendar.getInstance();
        String myFormat = "dd/MM/yyyy-HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALY );
        return sdf.format(myCalendar.getTime());
	}

	
	@SuppressLint("NewApi")
	private static Page IniziaNuovaPagina(PdfDocument document, PageInfo pageInfo, Canvas canvas, Page page) {
		canvas.restore();
		document.finishPage(page);
		page = document.startPage(pageInfo);// avvia una nuova pagina		
		return page;
	}
	
	/**
	 * save() gives the next IniziaNuovaPagina a matrix to restore. The translation then insets all
	 * later drawing on this page by the margin on the left and top.
	 */
	@SuppressLint("NewApi")
	private static Canvas initNewCanvas(Page page, int padding) {
		Canvas canvas = page.getCanvas();
		canvas.save();
		canvas.translate(padding, padding);
		return canvas;
	}
	
	/**
	 * Prints the header in 8-pt light grey with " pagina N" appended, where N is pageNumber+1. The
	 * caller's counter holds the number of the page just finished, and the first page gets no
	 * header, so the first continuation page prints 2. It uses its own TextPaint, so the caller's
	 * paint settings are untouched.
	 */
	@SuppressLint("NewApi")
	private static int scriviIntestazione(String text, Canvas canvas, int a4Width, int padding, int pageNumber) {
		String testo = text + String.format("      pagina %d", pageNumber +1);
		
		TextPaint paint = new TextPaint();
		paint.setTextSize(8f);
		paint.setColor(Color.LTGRAY);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);		
		// The width matches the body text: page width minus both margins, centred.
		StaticLayout sl = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_CENTER, 1f, 1f, false);
		sl.draw(canvas);
		// Moves down by twice the header height, which leaves one empty line under the header. It
		// returns the same amount so the caller can count it in totalHeight; the two values must
		// stay equal or the page-fill estimate drifts.
		canvas.translate(0, sl.getHeight()*2);
		return sl.getHeight()*2;
	}
	
	/**
	 * Lays out one assessment on pages sized by pageInfo, starting a page on entry and finishing
	 * the last one at the end, so the document must have no open page when this is called. Every
	 * block follows one pattern: build it, add its height to totalHeight, break the page if
	 * totalHeight >= a4Height - 2*padding, then draw it and translate down by its height. Because
	 * the check comes before drawing, a block that would overflow moves whole to the next page. A
	 * block taller than a page is not split. Sections appear in a fixed order.
	 */
	@SuppressLint("NewApi")
	public static final void CreaSingoloQuestionario(PdfDocument document, PageInfo pageInfo, long idQuestionario, FDR_Item fdr, Context ctx) {
		int a4Width = pageInfo.getPageWidth();
		int a4Height = pageInfo.getPageHeight();
		// Running estimate of vertical space used on the current page, in the same units as
		// getHeight(). It is reset after each page break.
		int totalHeight = 0;
		Page page = document.startPage(pageInfo);
		
		String header = "Valutazione rischio biologico - Ambulatorio: " + fdr.m_ambulatorio + " - Mansione: " + fdr.m_mansione;
		// Holds the number of the page currently being drawn. Each break first prints the header
		// with the old value (shown +1) and then increments it, so the two stay in step.
		int pageNumber = 1;
		
		TextPaint paint = new TextPaint();
		paint.setTextSize(16f);
		paint.setColor( ctx.getResources().getColor(R.color.blu));
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		Canvas canvas = page.getCanvas();// prendi il canvas dell'oggetto pagina		
		canvas.save();// salva la matrice corrente
		// The limit checked against below is a4Height - 2*padding. For example, a page 800 tall
		// leaves 790 of usable height.
		final int padding = 5;// un margine di 5 pt
		canvas.translate(padding, padding);// trasla il punto di origine di 5,5
		String testo = ctx.getResources().getString(R.string.valutazione_rischio)+"\r\n";
		
		// StaticLayout wraps the text to the usable width, and getHeight() returns the height of
		// all wrapped lines. That height is added to totalHeight before drawing.
		StaticLayout sl = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_CENTER, 1f, 1f, false);
		totalHeight += sl.getHeight();
		// The test uses >=, so a block that exactly fills the remaining space is also pushed to a
		// new page.
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			// After a break, totalHeight restarts at this block's height plus the header height
			// returned by scriviIntestazione. The header is drawn first and moves the origin down,
			// so the block lands beneath it.
			totalHeight = sl.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl.draw(canvas);
		// Advancing the origin by the block's height makes the next element start directly under
		// this one. Every block does this after drawing.
		canvas.translate(0, sl.getHeight());
		
		//stampa descrittori ambulatorio e mansione
		paint.setColor(ctx.getResources().getColor(R.color.nero));
		// The ambulatorio and mansione lines stay at 16 pt but in bold. The size changes to 10 pt
		// only at the notes.
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = ctx.getResources().getString(R.string.ambulatorio2p) + "  " + fdr.m_ambulatorio + "\r\n";
		testo += ctx.getResources().getString(R.string.mansione2p) + "  " + fdr.m_mansione;
		StaticLayout sl1 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl1.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl1.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl1.draw(canvas);
		canvas.translate(0, sl1.getHeight());
		
		//stampa note
		paint.setTextSize(10f);
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.note2p) + "\r\n";
		
		// The note is appended as it is. If it were null, Java string concatenation would print
		// the text "null".
		testo += fdr.m_note+"\r\n";
		StaticLayout sl2 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl2.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl2.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl2.draw(canvas);
		canvas.translate(0, sl2.getHeight());
				
		//stampa suddivisione professioni e PD
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pd);
		// Scales the image to the usable width while keeping its aspect ratio: height = original
		// height * target width / original width, computed in float and then truncated. For
		// example, a 1000x400 image fitted to width 585 becomes 585x234.
		Bitmap bmpscaled = Bitmap.createScaledBitmap(bmp, a4Width-padding*2,(int)((float)bmp.getHeight()*(a4Width-padding*2)/bmp.getWidth()), false);
		totalHeight += bmpscaled.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = bmpscaled.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		// The bitmap is drawn at (0, 0) because the origin already sits at the current writing
		// position.
		canvas.drawBitmap(bmpscaled, 0, 0, null);
		canvas.translate(0, bmpscaled.getHeight());
		//classificazione fonti di rischio biologico
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The leading CRLF adds an empty line above the centred title, and that line is included
		// in sl3's height.
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.d_danno);
		testo += "\r\n";
		StaticLayout sl3 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_CENTER, 1f, 1f, false);
		
		totalHeight += sl3.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl3.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl3.draw(canvas);
		canvas.translate(0, sl3.getHeight());
		
		
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.danno_desc)+"\r\n";
		StaticLayout sl4 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl4.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl4.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}
		sl4.draw(canvas);
		canvas.translate(0, sl4.getHeight());
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = ctx.getResources().getString(R.string.p_probabilita) + "\r\n";
		StaticLayout sl5 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_CENTER, 1f, 1f, false);
		totalHeight += sl5.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl5.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl5.draw(canvas);
		canvas.translate(0, sl5.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.probabilita_desc)+ "\r\n";
		StaticLayout sl6 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl6.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl6.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl6.draw(canvas);
		canvas.translate(0, sl6.getHeight());
		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = ctx.getResources().getString(R.string.c_contaminazione_presunta);
		StaticLayout sl7 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl7.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl7.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl7.draw(canvas);
		canvas.translate(0, sl7.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.c_desc)+ "\r\n";
		StaticLayout sl8 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl8.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl8.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl8.draw(canvas);
		canvas.translate(0, sl8.getHeight());
		//stampa tabella contaminazione presunta
		int howmuch = 4;
		float width = a4Width - 2*padding;
		// Measures the height of one line of the current 10-pt text. Any sample that fits on one
		// line works. The result, testHeight, is the unit for every table row below.
		testo = "TEST PER ALTEZZA TESTO";
		StaticLayout sl8t = new StaticLayout(testo, paint, a4Width-padding*2, Alignment.ALIGN_CENTER, 1f, 1f, false);
		int testHeight = sl8t.getHeight();
		// Tables are estimated at howmuch+2 rows, each 2*testHeight tall. For example, testHeight
		// 12 with 4 rows reserves 12*2*6 = 144.
		totalHeight += testHeight*2*(2+howmuch);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		
		// Passing width/2 makes this table half the usable width. Like every DisegnaTabella_
		// method, it leaves the origin at the table's left edge, half a row unit below its bottom
		// border line.
		DisegnaTabella_Contaminazione(canvas, paint, howmuch, testHeight, width/2, ctx);
		
						
		//stampa FDR
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.fonti_rischio_biologico);
		StaticLayout sl9 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl9.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl9.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl9.draw(canvas);
		canvas.translate(0, sl9.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.compilare_tabella)+ "\r\n";
		StaticLayout sl10 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl10.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl10.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl10.draw(canvas);
		canvas.translate(0, sl10.getHeight());
		//stampo tabella elenco FDR
		int howmuch1 = 0;
		for(int i=0; i<Globals.NITEM_FDR; i++){				
			if(fdr.m_FDR_checked[i]){
				howmuch1++;
			}
		}
		//verifica se c'è bisogno di una nuova pagina e disegna la tabella
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		DisegnaTabella_FDR(fdr, canvas, paint, howmuch1, testHeight, width, ctx);
		
    	// A single helper serves every lookup in the loop below. Its mDatabase is closed right
    	// after the loop, before the factor sections.
    	MyDatabase m_dbHelper = new MyDatabase(ctx);
    	Cursor c = null;
		// For each checked source, prints its name from fdr_array. Then, for each of four groups
		// j, it queries fetchLinkAB with the source code i+FDR_DANNO_1 (101..109) and j+1 (1..4).
		// A group is printed only when its cursor has rows: first the bioagent_array label, then
		// one " - " line per row taken from column 0.
		for(int i=0; i<Globals.NITEM_FDR; i++){			
			if(fdr.m_FDR_checked[i]){
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				testo = ctx.getResources().getStringArray(R.array.fdr_array)[i]+ "\r\n";
				StaticLayout sl11 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
				totalHeight += sl11.getHeight();
				if(totalHeight >= a4Height-padding*2){
					page = IniziaNuovaPagina(document, pageInfo, canvas, page);
					canvas = initNewCanvas(page, padding);
					totalHeight = sl11.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
					pageNumber++;
				}		
				sl11.draw(canvas);
				canvas.translate(0, sl11.getHeight());
				//stampa esempi di bioagenti
				for(int j=0; j<4; j++){
					// A null cursor is skipped entirely, and nothing is printed for that group.
					c = m_dbHelper.fetchLinkAB(idQuestionario, i+Globals.FDR_DANNO_1, j+1);
					if(c!= null){
						if (c.getCount() > 0){
							paint.setTypeface(Typeface.DEFAULT);
							testo = ctx.getResources().getStringArray(R.array.bioagent_array)[j]+"\r\n";
							StaticLayout sl12 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
							totalHeight += sl12.getHeight();
							if(totalHeight >= a4Height-padding*2){
								page = IniziaNuovaPagina(document, pageInfo, canvas, page);
								canvas = initNewCanvas(page, padding);
								totalHeight = sl12.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
								pageNumber++;
							}		
							sl12.draw(canvas);
							canvas.translate(0, sl12.getHeight());
							// The count check above guarantees a first row, so the do body runs on
							// row one before moveToNext is tested. A plain while(moveToNext())
							// would skip that row.
							c.moveToFirst();
							do{
								testo = " - " + c.getString(0) + "\r\n";
								StaticLayout sl13 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
								totalHeight += sl13.getHeight();
								if(totalHeight >= a4Height-padding*2){
									page = IniziaNuovaPagina(document, pageInfo, canvas, page);
									canvas = initNewCanvas(page, padding);
									totalHeight = sl13.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
									pageNumber++;
								}								
								sl13.draw(canvas);
								canvas.translate(0, sl13.getHeight());
								
							}while(c.moveToNext());
						}
						// close() sits outside the count test, so empty cursors are closed as
						// well.
						c.close();
					}	
				}
			}
		}
		m_dbHelper.mDatabase.close();
		
		//stampa fattore_1
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.f1_affluenza);
		StaticLayout sl11 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl11.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl11.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl11.draw(canvas);
		canvas.translate(0, sl11.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.f1_desc)+ "\r\n";
		StaticLayout sl12 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl12.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl12.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl12.draw(canvas);
		canvas.translate(0, sl12.getHeight());
		//stampa tabella params f1
		howmuch1 = 3;
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		
		// After this call the origin is half a row unit below the table, where the next heading
		// starts.
		DisegnaTabella_F1(fdr, canvas, paint, howmuch1, testHeight, width, ctx);
		
		//stampa fattore_2
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.f2_frequenza);
		StaticLayout sl13 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl13.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl13.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl13.draw(canvas);
		canvas.translate(0, sl13.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.f2_desc)+ "\r\n";
		StaticLayout sl14 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl14.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl14.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl14.draw(canvas);
		canvas.translate(0, sl14.getHeight());
		//stampa tabella params f2
		howmuch1 = 3;
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		DisegnaTabella_F2(fdr, canvas, paint, howmuch1, testHeight, width, ctx);
		
		//stampa fattore_3
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.f3_caratteristiche);
		StaticLayout sl15 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl15.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl15.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl15.draw(canvas);
		canvas.translate(0, sl15.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.f3_desc)+ "\r\n";
		StaticLayout sl16 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl16.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl16.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}			
		sl16.draw(canvas);
		canvas.translate(0, sl16.getHeight());
		//stampa tabella params f_3		
		howmuch1 = 0;
		for(int i=0; i<Globals.NITEM_F3; i++){				
			if(fdr.m_F3_checked[i]){
				howmuch1++;
			}
		}
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		DisegnaTabella_F3(fdr, canvas, paint, howmuch1, testHeight, width, ctx);
		//stampa tabella f3
		canvas.translate(0, testHeight);
		howmuch1 = 3;
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}
		// Maps the stored factor value to the row to mark. Exact float equality is used, so only a
		// stored 0.5 selects row 1 and only 1.0 selects row 2; any other value, 0 included, marks
		// row 0. For example, m_F_values[2] = 0.5f puts the X on the middle row.
		int rowX = 0;//cella ove disegnare la x
		if(fdr.m_F_values[2] == 0.5f) rowX = 1; 
		if(fdr.m_F_values[2] == 1.0f) rowX = 2;
		DisegnaTabella_Strutturali(canvas, paint, howmuch1, testHeight, width, ctx, rowX);
		//stampa fattore_4
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.f4_procedure);
		StaticLayout sl17 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl17.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl17.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl17.draw(canvas);
		canvas.translate(0, sl17.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.f4_desc)+ "\r\n";
		StaticLayout sl18 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl18.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl18.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl18.draw(canvas);
		canvas.translate(0, sl18.getHeight());
		//stampa tabella params f4		
		howmuch1 = 0;
		for(int i=0; i<Globals.NITEM_F4; i++){				
			if(fdr.m_F4_checked[i]){
				howmuch1++;
			}
		}
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		DisegnaTabella_F4(fdr, canvas, paint, howmuch1, testHeight, width, ctx);
		
		//stampa tabella f4
		canvas.translate(0, testHeight);
		howmuch1 = 3;
		// Twice the usual estimate, because the procedures table below receives testHeight*2 as
		// its row unit. Each of its rows is therefore 4*testHeight tall.
		totalHeight += testHeight*2*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}
		
		rowX = 0;//cella ove disegnare la x
		if(fdr.m_F_values[3] == 0.5f) rowX = 1; 
		if(fdr.m_F_values[3] == 1.0f) rowX = 2;
	
		// The doubled unit makes the borders, the header step and each row step twice as tall as
		// in the other tables.
		DisegnaTabella_Procedure(canvas, paint, howmuch1, testHeight*2, width, ctx, rowX);
		
		//stampa fattore_5		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.f5_dpi);
		StaticLayout sl19 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl19.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl19.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl19.draw(canvas);
		canvas.translate(0, sl19.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.f5_desc)+ "\r\n";
		StaticLayout sl20 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl20.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl20.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}			
		sl20.draw(canvas);
		canvas.translate(0, sl20.getHeight());
		//stampa tabella params f5	
		howmuch1 = 0;
		for(int i=0; i<Globals.NITEM_F5; i++){				
			if(fdr.m_F5_checked[i]){
				howmuch1++;
			}
		}
		totalHeight += testHeight*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		DisegnaTabella_F5(fdr, canvas, paint, howmuch1, testHeight, width, ctx);
		
		//stampa tabella f5		
		canvas.translate(0, testHeight);
		howmuch1 = 3;
		// Same doubling as for the F4 summary table, because DisegnaTabella_DPI also gets
		// testHeight*2.
		totalHeight += testHeight*2*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}
		
		rowX = 0;//cella ove disegnare la x
		// Index 4 of m_F_values feeds this table, just as indexes 2 and 3 fed the two tables
		// above.
		if(fdr.m_F_values[4] == 0.5f) rowX = 1; 
		if(fdr.m_F_values[4] == 1.0f) rowX = 2;
		
		DisegnaTabella_DPI(canvas, paint, howmuch1, testHeight*2, width, ctx, rowX);
				
		//stampa fattore_6		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.f6_formazione);
		StaticLayout sl21 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl21.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl21.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl21.draw(canvas);
		canvas.translate(0, sl21.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.f6_desc)+ "\r\n";
		StaticLayout sl22 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl22.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl22.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl22.draw(canvas);
		canvas.translate(0, sl22.getHeight());
		
		//stampa tabella params f6
		howmuch1 = 3;
		// F6 also uses the doubled row unit, and the estimate doubles to match.
		totalHeight += testHeight*2*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		
		DisegnaTabella_F6(fdr, canvas, paint, howmuch1, testHeight*2, width, ctx);
		
		//stampa conclusioni
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = "\r\n";
		testo += ctx.getResources().getString(R.string.rischio);
		StaticLayout sl23 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl23.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl23.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl23.draw(canvas);
		canvas.translate(0, sl23.getHeight());
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.r_frase_1);
		StaticLayout sl24 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl24.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl24.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl24.draw(canvas);
		canvas.translate(0, sl24.getHeight());
		//stampa formula

		bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.formula);
		// Scales the image to half the usable width and half the proportional height. For example,
		// a 1000x200 image at usable width 585 gives 292 wide and (int)117.0/2 = 58 tall.
		bmpscaled = Bitmap.createScaledBitmap(bmp, (a4Width-padding*2)/2,(int)((float)bmp.getHeight()*(a4Width-padding*2)/bmp.getWidth())/2, false);
		totalHeight += bmpscaled.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = bmpscaled.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		canvas.drawBitmap(bmpscaled, 0, 0, null);
		canvas.translate(0, bmpscaled.getHeight());
		
		paint.setTypeface(Typeface.DEFAULT);
		testo = ctx.getResources().getString(R.string.r_frase_7) + "\r\n";
		StaticLayout sl25 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl25.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl25.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl25.draw(canvas);
		canvas.translate(0, sl25.getHeight());
		//stampa tabella params r_7	
		howmuch1 = 0;
		// The risk table has one row per checked source, so the count is taken again here.
		for(int i=0; i<Globals.NITEM_FDR; i++){				
			if(fdr.m_FDR_checked[i]){
				howmuch1++;
			}
		}
		totalHeight += testHeight*2*2*(2+howmuch1);
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = testHeight*2*2*(2+howmuch1)+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		// Each row's last column comes from Activity_Rischio.Rischio(fdr, i), so the printed value
		// follows whatever that method computes.
		DisegnaTabella_Rischio(fdr, canvas, paint, howmuch1, testHeight*2, width, ctx);
				
		//le tabelle sono state stampate.
			
		paint.setTypeface(Typeface.DEFAULT);
		testo = "\r\n" + ctx.getResources().getString(R.string.r_frase_8)+ "\r\n";
		StaticLayout sl26 = new StaticLayout(testo,paint,a4Width-padding*2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		totalHeight += sl26.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl26.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}						
		sl26.draw(canvas);
		canvas.translate(0, sl26.getHeight());		
		// Keeps the 10-pt size so the paint can go back to it after the enlarged text.
		float textSize = paint.getTextSize();		
		paint.setTextSize(2*textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		testo = ctx.getResources().getString(R.string.r);
		Rect bounds = new Rect(0,0,1,1);
		// getTextBounds fills bounds with the tight box of the text relative to its baseline
		// start, so bounds.right is the text width. The Rect's starting values are overwritten.
		paint.getTextBounds(testo, 0, testo.length(), bounds);
		// The page centre in canvas coordinates is a4Width/2 - padding, because the origin was
		// already moved by padding. Shifting by that minus the text width puts the large text's
		// right edge on the centre line.
		canvas.translate(a4Width/2 - padding - bounds.right, 0);
		StaticLayout sl27 = new StaticLayout(testo, paint, bounds.right, Alignment.ALIGN_CENTER, 1f, 1f, false);
		totalHeight += sl27.getHeight();
		if(totalHeight >= a4Height-padding*2){
			page = IniziaNuovaPagina(document, pageInfo, canvas, page);
			canvas = initNewCanvas(page, padding);
			totalHeight = sl27.getHeight()+scriviIntestazione(header, canvas, a4Width, padding, pageNumber);
			pageNumber++;
		}		
		sl27.draw(canvas);
		// sl27's width is bounds.right, so the origin moves to just after the large text.
		canvas.translate(sl27.getWidth(), 0);
		testo = ctx.getResources().getString(R.string.mansione);
		paint.setTextSize(textSize);
		Rect bounds1 = new Rect(0,0,100,100);
		paint.getTextBounds(testo, 0, testo.length(), bounds1);
		// bounds1.bottom is how far the small text reaches below its baseline, which is 0 when
		// there are no descenders. Shifting down by sl27's height minus twice that lowers the
		// small text beside the large one, like a subscript. For example, a height of 40 and a
		// bottom of 3 give a shift of 34.
		final int spostapedice = sl27.getHeight() - bounds1.bottom*2;
		canvas.translate(0, spostapedice);
		StaticLayout sl28 = new StaticLayout(testo, paint, bounds1.right, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		sl28.draw(canvas);
		// Undoes the vertical shift and steps past the small text, so the result text lines up
		// with the large text again.
		canvas.translate(sl28.getWidth(), -spostapedice);
		String gradodirischio = "  Rischio ";
		String[] rischio = ctx.getResources().getStringArray(R.array.valorizza_rischio);
		// m_riskrange indexes valorizza_rischio directly, so it must be a valid index into that
		// array.
		gradodirischio += rischio[fdr.m_riskrange];
		// Locale.ITALY gives a comma decimal separator. For example, m_maxRisk 3.4286 prints " =
		// 3,43" followed by "  Rischio " and the label.
		testo = String.format(Locale.ITALY," = %.2f",fdr.m_maxRisk) + gradodirischio;
		paint.setTextSize(2*textSize);
		Rect bounds2 = new Rect(0,0,100,100);
		paint.getTextBounds(testo, 0, testo.length(), bounds2);
		StaticLayout sl29 = new StaticLayout(testo,paint,a4Width/2, Alignment.ALIGN_NORMAL, 1f, 1f, false);
		sl29.draw(canvas);
		canvas.translate(0, sl29.getHeight());
			

		// Closes the last page. The document stays open, so more assessments can be added before
		// CreaFilePDF writes and closes it.
		document.finishPage(page);
	}
	
	/**
	 * Ten columns whose boundaries in bordiTabella are fractions of width. Column k spans
	 * width*(b[k+1]-b[k]); with width 585 the first column is 117 wide, the next eight 46.8 each
	 * and the last 93.6. The array needs one more entry than each row has cells, because the
	 * writers read b[i+1].
	 */
	static final void DisegnaTabella_Rischio(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.20f, 0.28f, 0.36f, 0.44f, 0.52f, 0.60f, 0.68f, 0.76f, 0.84f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = new String[10];
		strItems[0] = ctx.getResources().getString(R.string.fonte_di_rischio);
		strItems[1] = ctx.getResources().getString(R.string.d);
		strItems[2] = ctx.getResources().getString(R.string.c);
		strItems[3] = ctx.getResources().getString(R.string.f1);
		strItems[4] = ctx.getResources().getString(R.string.f2);
		strItems[5] = ctx.getResources().getString(R.string.f3);
		strItems[6] = ctx.getResources().getString(R.string.f4);
		strItems[7] = ctx.getResources().getString(R.string.f5);
		strItems[8] = ctx.getResources().getString(R.string.f6);
		strItems[9] = ctx.getResources().getString(R.string.r);
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		// The header writer leaves the origin at the right edge. Stepping back by the full table
		// width and down one row (2*testHeight) returns it to the left edge of the first data row.
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<Globals.NITEM_FDR; i++){
			String strRow[] = {"", "", "", "", "", "", "", "", "", ""};
			// A row is drawn only for a checked source. Unchecked sources leave no gap, which is
			// why the caller counted only checked items for the border lines.
			String[] arr = ctx.getResources().getStringArray(R.array.fdr_array);
			if(fdr.m_FDR_checked[i]){		
				int D = fdr.m_FDR_D_sel[i] + 1;//+1 poichè avevo utilizzato l'indice di array per le opzioni -> per la formula devo considerare da 1 a 4
				int C = fdr.m_FDR_C_sel[i] + 1;//+1 poichè avevo utilizzato l'indice di array per le opzioni -> per la formula devo considerare da 1 a 4
				strRow[0] =  arr[i];
				// D and C are printed with one decimal to match the factor columns. For example, a
				// stored selection index of 1 gives D = 2, printed as "2,0".
				strRow[1] =  String.format(Locale.ITALY, "%.1f",(float)D);
				strRow[2] = String.format(Locale.ITALY, "%.1f",(float)C);
				strRow[3] = String.format(Locale.ITALY, "%.1f",fdr.m_F_values[0]);
				strRow[4] = String.format(Locale.ITALY, "%.1f",fdr.m_F_values[1]);
				strRow[5] = String.format(Locale.ITALY, "%.1f",fdr.m_F_values[2]);
				strRow[6] = String.format(Locale.ITALY, "%.1f",fdr.m_F_values[3]);
				strRow[7] = String.format(Locale.ITALY, "%.1f",fdr.m_F_values[4]);
				strRow[8] = String.format(Locale.ITALY, "%.1f",fdr.m_F_values[5]);
				
				// R = C * D * (F1+...+F6+1)/7, as the result page shows it. For example, D 2, C 3
				// and all F at 0.5 give (3+1)/7 ≈ 0.571, and 6 * 0.571 prints as "3,43".
				float risk = Activity_Rischio.Rischio(fdr, i);
				strRow[9] = String.format(Locale.ITALY, "%.2f",risk);
				
				// Only the first column, the source name, is left-aligned; all numbers are
				// centred.
				ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);	
				canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
			}
		}
	}
	
	/**
	 * Fixed three-row reference table whose texts come from resources, not from fdr. The row equal
	 * to rowX gets an "X" in the narrow first column, under an empty header cell. A rowX outside
	 * 0..2 would mark no row.
	 */
	static final void DisegnaTabella_Strutturali(Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx, int rowX){
		float bordiTabella[] = {0, 0.1f, 0.6f, 0.87f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {"", ctx.getResources().getString(R.string.caratteristiche), 
				ctx.getResources().getString(R.string.classificazione), 
				ctx.getResources().getString(R.string.f3)};
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		// Same return step as in every table: back by the table width, down by one row unit.
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<3; i++){
			String strRow[] = {"", "", "", ""};
			String[] text = { ctx.getResources().getString(R.string.f3_100_voci_applicabili), 
					ctx.getResources().getString(R.string.f3_almeno_66_voci_applicabili), 
					ctx.getResources().getString(R.string.f3_meno_di_66_voci_applicabili)};
			String[] classification =  { ctx.getResources().getString(R.string.f3_adeguate),
					ctx.getResources().getString(R.string.f3_parz_adeguate),
					ctx.getResources().getString(R.string.f3_non_adeguate)};
			String[] values = {ctx.getResources().getString(R.string.n_0),
					ctx.getResources().getString(R.string.n_05),
					ctx.getResources().getString(R.string.n_1)};
			strRow[1] = text[i];
			strRow[2] = classification[i];
			strRow[3] = values[i];
			if(i == rowX) strRow[0] = "X";
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);	
			canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}	
		
	}
	
	/**
	 * Same layout and marking rule as DisegnaTabella_Strutturali, with different resource texts.
	 * The caller passes a doubled row unit, so its rows are twice as tall.
	 */
	static final void DisegnaTabella_Procedure(Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx, int rowX){
		float bordiTabella[] = {0, 0.1f, 0.6f, 0.87f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {"", ctx.getResources().getString(R.string.procedure_buonepratiche), 
				ctx.getResources().getString(R.string.classificazione), 
				ctx.getResources().getString(R.string.f4)};
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<3; i++){
			String strRow[] = {"", "", "", ""};
			String[] text = { ctx.getResources().getString(R.string.f4_almeno_2_terzi), 
					ctx.getResources().getString(R.string.f4_tra_1_e_2_terzi), 
					ctx.getResources().getString(R.string.f4_minore_1_terzo)};
			String[] classification =  { ctx.getResources().getString(R.string.f4_adeguata),
					ctx.getResources().getString(R.string.f4_parz_adeguata),
					ctx.getResources().getString(R.string.f4_non_adeguata)};
			String[] values = {ctx.getResources().getString(R.string.n_0),
					ctx.getResources().getString(R.string.n_05),
					ctx.getResources().getString(R.string.n_1)};
			strRow[1] = text[i];
			strRow[2] = classification[i];
			strRow[3] = values[i];
			if(i == rowX) strRow[0] = "X";
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);	
			canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}	
		
	}

	/**
	 * Same structure again for the third summary table. rowX is chosen from m_F_values[4] by the
	 * caller, and the row unit is doubled.
	 */
	static final void DisegnaTabella_DPI(Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx, int rowX){
		float bordiTabella[] = {0, 0.1f, 0.6f, 0.87f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {"", ctx.getResources().getString(R.string.dpi), 
				ctx.getResources().getString(R.string.classificazione), 
				ctx.getResources().getString(R.string.f5)};
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<3; i++){
			String strRow[] = {"", "", "", ""};
			String[] text = { ctx.getResources().getString(R.string.f5_100percento), 
					ctx.getResources().getString(R.string.f5_50percento), 
					ctx.getResources().getString(R.string.f5_0percento)};
			String[] classification =  { ctx.getResources().getString(R.string.f5_adeguata),
					ctx.getResources().getString(R.string.f5_parz_adeguata),
					ctx.getResources().getString(R.string.f5_non_adeguata)};
			String[] values = {ctx.getResources().getString(R.string.n_0),
					ctx.getResources().getString(R.string.n_05),
					ctx.getResources().getString(R.string.n_1)};
			strRow[1] = text[i];
			strRow[2] = classification[i];
			strRow[3] = values[i];
			if(i == rowX) strRow[0] = "X";
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);	
			canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}	
		
	}
	
	/**
	 * Two equal columns with four fixed rows and no data from the assessment. The values come from
	 * da_1_a_4, which must have at least four entries.
	 */
	static final void DisegnaTabella_Contaminazione(Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.5f, 1.0f};
		
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
	
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {ctx.getResources().getString(R.string.classificazione), ctx.getResources().getString(R.string.valore)};
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		// Here width is the half width passed by the caller, so the step back covers only this
		// narrower table.
		canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<4; i++){
			String[] strRow = {"", ""};
			String[] classification = {ctx.getResources().getString(R.string.molto_bassa),
					ctx.getResources().getString(R.string.bassa),
					ctx.getResources().getString(R.string.media),
					ctx.getResources().getString(R.string.alta)};
			String[] values = ctx.getResources().getStringArray(R.array.da_1_a_4);
			strRow[0] = classification[i];
			strRow[1] = values[i];
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);
			canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}
	}
	/**
	 * One row per checked source. Indexes 0–3, 4–5, 6–7 and 8 take the four group labels in that
	 * order. nLeftAlign 2 left-aligns the name and group columns, while D and C are centred.
	 */
	static final void DisegnaTabella_FDR(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.5f, 0.75f, 0.87f, 1.0f};
		
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
	
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {ctx.getResources().getString(R.string.fonti_rischio), 
				ctx.getResources().getString(R.string.gruppo), 
				ctx.getResources().getString(R.string.d), ctx.getResources().getString(R.string.c)};
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		
		for(int i=0; i<Globals.NITEM_FDR; i++){			
			String[] strRow = {"", "", "", ""};
			String[] arr = ctx.getResources().getStringArray(R.array.fdr_array);
			String[] gruppi = {"Sangue", "Altri liquidi corporei", "Tosse/aerosol e droplet", "Aerosol"};
			if(fdr.m_FDR_checked[i]){	
				strRow[0] = arr[i];
				switch(i){
				case 0:
				case 1:
				case 2:
				case 3:
					strRow[1] = gruppi[0];
					break;
				case 4:
				case 5:
					strRow[1] = gruppi[1];
					break;
				case 6:
				case 7:
					strRow[1] = gruppi[2];
					break;
				case 8:
					strRow[1] = gruppi[3];
					break;					
				}				
				// Printed as plain integers here, unlike the one-decimal format in the risk table.
				// For example, a selection index of 3 prints "4".
				strRow[2] = String.valueOf(fdr.m_FDR_D_sel[i]+1);//+1 poichè avevo utilizzato l'indice di array per le opzioni -> per la formula devo considerare da 1 a 4
				strRow[3] = String.valueOf(fdr.m_FDR_C_sel[i]+1);//+1 poichè avevo utilizzato l'indice di array per le opzioni -> per la formula devo considerare da 1 a 4
				ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 2);
				canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
			}
		}
	}
	
	/**
	 * Three fixed rows built from resource strings. The row whose index equals m_F1_sel gets the
	 * "X", so a value outside 0..2 marks no row.
	 */
	static final void DisegnaTabella_F1(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.1f, 0.5f, 0.87f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {"", ctx.getResources().getString(R.string.numero_pazienti), 
				ctx.getResources().getString(R.string.classificazione), 
				ctx.getResources().getString(R.string.f1)};
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<3; i++){
			String strRow[] = {"", "", "", ""};
			String arr[] = { ctx.getResources().getString(R.string.f1_0_25), ctx.getResources().getString(R.string.f1_26_75), 
							ctx.getResources().getString(R.string.f1_75)};
			String[] classification =  { ctx.getResources().getString(R.string.bassa),
					ctx.getResources().getString(R.string.media),
					ctx.getResources().getString(R.string.alta)};
			String[] values = {ctx.getResources().getString(R.string.n_0),
					ctx.getResources().getString(R.string.n_05),
					ctx.getResources().getString(R.string.n_1)};
			
			// Columns 0 and 1 are left-aligned (nLeftAlign 2). Classification and value are
			// centred.
			if(fdr.m_F1_sel==i) strRow[0] = "X";
			strRow[1] = arr[i];
			strRow[2] = classification[i];
			strRow[3] = values[i];
			
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 2);	
			canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}	
		
	}
	
	
	static final void DisegnaTabella_F2(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.1f, 0.5f, 0.87f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {"", ctx.getResources().getString(R.string.frequenza),
				ctx.getResources().getString(R.string.classificazione), 
				ctx.getResources().getString(R.string.f2)};
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<3; i++){
			String strRow[] = {"", "", "", ""};
			String arr[] = { ctx.getResources().getString(R.string.f2_meno1settimana), ctx.getResources().getString(R.string.f2_1settimana), 
							ctx.getResources().getString(R.string.f2_giornaliera)};
			String[] classification =  { ctx.getResources().getString(R.string.bassa),
					ctx.getResources().getString(R.string.media),
					ctx.getResources().getString(R.string.alta)};
			String[] values = {ctx.getResources().getString(R.string.n_0),
					ctx.getResources().getString(R.string.n_05),
					ctx.getResources().getString(R.string.n_1)};
			
			if(fdr.m_F2_sel==i) strRow[0] = "X";
			strRow[1] = arr[i];
			strRow[2] = classification[i];
			strRow[3] = values[i];
			
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 2);	
			canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}	
		
	}
	
	
	/**
	 * Lists only the checked items. The answer column is si_o_no indexed by m_F3_sel[i], so every
	 * checked item's selection must be a valid index into that array.
	 */
	static final void DisegnaTabella_F3(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.6f, 1.0f};
		
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
	
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {ctx.getResources().getString(R.string.ambulatorio), ctx.getResources().getString(R.string.presente)};
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		
		for(int i=0; i<Globals.NITEM_F3; i++){			
			String strRow[] = {"", ""};
			String[] arr = ctx.getResources().getStringArray(R.array.f3_array);
			String[] siono = ctx.getResources().getStringArray(R.array.si_o_no);
			
			if(fdr.m_F3_checked[i]){		
				strRow[0] = arr[i];
				// The selection is read only for checked items, so unchecked entries of m_F3_sel
				// are never used.
				strRow[1]= siono[fdr.m_F3_sel[i]]; 
				ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);
				canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
			}
		}
	}
	
	/**
	 * Same shape as the F3 list, with f4_array for names and procedure indexed by m_F4_sel[i] for
	 * the answer. Only checked items appear.
	 */
	static final void DisegnaTabella_F4(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.6f, 1.0f};
		
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
	
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {ctx.getResources().getString(R.string.procedure), ctx.getResources().getString(R.string.formalizzata)};
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		
		for(int i=0; i<Globals.NITEM_F4; i++){			
			String strRow[] = {"", ""};
			String[] arr = ctx.getResources().getStringArray(R.array.f4_array);
			String[] procedure = ctx.getResources().getStringArray(R.array.procedure);
			
			if(fdr.m_F4_checked[i]){		
				strRow[0] = arr[i];
				strRow[1]= procedure[fdr.m_F4_sel[i]]; 
				ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);
				canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
			}
		}
	}
	
	/**
	 * Same shape again, with f5_array for names and dpi indexed by m_F5_sel[i].
	 */
	static final void DisegnaTabella_F5(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.6f, 1.0f};
		
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
	
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {ctx.getResources().getString(R.string.dpi), ctx.getResources().getString(R.string.presente)};
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		
		for(int i=0; i<Globals.NITEM_F5; i++){			
			String strRow[] = {"", ""};
			String[] arr = ctx.getResources().getStringArray(R.array.f5_array);
			String[] dpi = ctx.getResources().getStringArray(R.array.dpi);
			
			if(fdr.m_F5_checked[i]){		
				strRow[0] = arr[i];
				strRow[1]= dpi[fdr.m_F5_sel[i]]; 
				ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 1);
				canvas.translate(-width * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
			}
		}
	}
	
	/**
	 * Three fixed rows marked by m_F6_sel and drawn with the doubled row unit the caller passes.
	 * The second column is wider here than in the F1 and F2 tables (0.1 to 0.65).
	 */
	static final void DisegnaTabella_F6(FDR_Item fdr, Canvas canvas, TextPaint paint, int howmuch, int testHeight, float width, Context ctx){
		float bordiTabella[] = {0, 0.1f, 0.65f, 0.87f, 1.0f};
				
		DisegnaBordiTabella(canvas, paint, howmuch, testHeight, width, bordiTabella);
		canvas.translate(0, testHeight/2);
		
		//scrittura dati tabella			
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		String[] strItems = {"", ctx.getResources().getString(R.string.formazione), 
				ctx.getResources().getString(R.string.classificazione), 
				ctx.getResources().getString(R.string.f6)};
		
		ScriviIntestazioneTabella(canvas, paint, strItems, width, bordiTabella);
		canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		paint.setTypeface(Typeface.DEFAULT);
		for(int i=0; i<3; i++){
			String strRow[] = {"", "", "", ""};
			String arr[] = { ctx.getResources().getString(R.string.f6_100formati), ctx.getResources().getString(R.string.f6_50formati), 
							ctx.getResources().getString(R.string.f6_0formati)};
			String[] classification =  { ctx.getResources().getString(R.string.bassa),
					ctx.getResources().getString(R.string.media),
					ctx.getResources().getString(R.string.alta)};
			String[] values = {ctx.getResources().getString(R.string.n_0),
					ctx.getResources().getString(R.string.n_05),
					ctx.getResources().getString(R.string.n_1)};
			
			if(fdr.m_F6_sel==i) strRow[0] = "X";
			strRow[1] = arr[i];
			strRow[2] = classification[i];
			strRow[3] = values[i];
			
			ScriviRigaTabella(canvas, paint, strRow, width, bordiTabella, 2);	
			canvas.translate(-(width) * (bordiTabella[bordiTabella.length-1]-bordiTabella[0]), testHeight * 2);
		}	
		
	}
	
	
	/**
	 * Draws the grid with the caller's paint, so its current colour applies. The origin is left
	 * unmoved. For example, howmuch 4 and testHeight 12 give horizontal lines at y 0, 24, ...,
	 * 120, enclosing one header row and four data rows.
	 */
	static final void DisegnaBordiTabella(Canvas canvas, Paint paint, int howmuch, int testHeight, float width, float[] vertical){
		//disegno bordo tabella
		int i;
		// howmuch+2 lines bound howmuch+1 rows: the header plus the data rows.
		for (i=0; i<howmuch+2; i++){			
			canvas.drawLine(0, testHeight*2*i, width, testHeight*2*i, paint);//linea orizzontale
		}
		// Every vertical line spans from the top line to the bottom line, at x =
		// width*vertical[i].
		for (i=0; i<vertical.length; i++){	
			canvas.drawLine(width*vertical[i], 0, width*vertical[i], testHeight*2*(howmuch+1), paint);//si estende almeno fino a testHeight*2*(i+1), quindi + 1
		}		
	}
	
	/**
	 * Centres each header in its column and advances x by that column's width, leaving the origin
	 * at the right edge for the caller to undo. items.length must be less than
	 * bordiTabella.length.
	 */
	static final void ScriviIntestazioneTabella(Canvas canvas, TextPaint paint, String[] items, float width, float[] bordiTabella){
		int i;
		for (i=0; i<items.length; i++){
			// The layout width is truncated to int, so 0.08*585 = 46.8 wraps at 46. The translate
			// below uses the exact float, so later columns do not drift.
			StaticLayout sl = new StaticLayout(items[i],paint,(int)((bordiTabella[i+1]-bordiTabella[i])*width), Alignment.ALIGN_CENTER, 1f, 1f, false);
			sl.draw(canvas);
		canvas.translate((bordiTabella[i+1]-bordiTabella[i])*width, 0);
		}
	}
	
	/**
	 * Writes one row of cells. The first nLeftAlign cells are left-aligned and the rest centred.
	 * Like the header writer, it ends with the origin at the table's right edge.
	 */
	static final void ScriviRigaTabella(Canvas canvas, TextPaint paint, String cells[], float width, 
			float[] bordiTabella, int nLeftAlign){
		int i;
		int margin = 5;
		for (i=0; i<cells.length; i++){
			StaticLayout sl = new StaticLayout(cells[i],paint,(int)((bordiTabella[i+1]-bordiTabella[i])*width), 
					i<nLeftAlign?Alignment.ALIGN_NORMAL:Alignment.ALIGN_CENTER, 1f, 1f, false);
			// Each cell is indented by margin and then advanced by the rest of its column. The net
			// move per cell is exactly the column width, so the caller's step back by the full
			// width lands on the left edge.
			canvas.translate(margin, 0);
			sl.draw(canvas);
			canvas.translate((bordiTabella[i+1]-bordiTabella[i])*width-margin, 0);
		}		
	}
	
	
	/**
	 * The info item shows the dialog and returns. The three document items pick an asset name,
	 * copy it out with CaricaPDF and, only if that returns true, ask the system to open the copy
	 * as application/pdf.
	 */
	public static void ShowHelp(Context ctx, int menuId){
		String filename="";
		switch(menuId){
		case R.id.mnu_info:
			InfoAlert(ctx);
			return;
		case R.id.mnu_allegato:
			filename = "Allegato_XLVI_DLgs_2008_n81.pdf";
			break;		
		case R.id.mnu_questionario:
			filename = "QuestionarioVuoto.pdf";
			break;
		case R.id.mnu_manuale:
			filename = "ManualeAmBioRisk.pdf";
			break;
		}
		boolean correct = CaricaPDF(filename, ctx);
		if(correct){
			Intent intent = new Intent();
		    String uriString = "file://" + Environment.getExternalStorageDirectory().getPath() + "/" + Globals.FOLDER_NAME+ 
		    		"/" + filename;
		    Uri myuri = Uri.parse(uriString);
		    intent.setDataAndType(myuri, "application/pdf");
		    intent.setAction(Intent.ACTION_VIEW);
		    // If no installed app handles the intent, startActivity throws
		    // ActivityNotFoundException, and nothing catches it here.
		    ctx.startActivity(intent);
		}

	}
	
	/**
	 * Writes the document to FOLDER_NAME/nome and returns the file path, or null if the folder
	 * cannot be made or writing fails. The document is closed in both cases, so it cannot be used
	 * afterwards. A file with the same name is overwritten, because createNewFile just returns
	 * false and FileOutputStream truncates it.
	 */
	@SuppressLint("NewApi")
	final static String CreaFilePDF(PdfDocument document, String nome){
		OutputStream out = null;
		String s = null;
		File dir = new File(Environment.getExternalStorageDirectory().getPath(), Globals.FOLDER_NAME);
        // mkdir runs only when the folder is missing. It creates only the last path level, so the
        // storage root must already exist.
        if (dir.isDirectory() || dir.mkdir()) {
        	File file = new File(dir, nome);
            // write the document content
            try {
            	file.createNewFile();
                out = new FileOutputStream(file);
                document.writeTo(out);
                document.close();
                out.close();
                // The path is set only after every step has succeeded, so a null return means
                // nothing was written in full.
                s = file.getPath();
                
            } catch (IOException e) {
                document.close();
                try {
                    if (out != null) out.close();
                } catch (IOException e1) {
                }
            	e.printStackTrace();
            }
        }
		return s;
	}

    /**
     * Copies the asset it/<pdfname> into FOLDER_NAME, replacing any earlier copy, and returns true
     * once the copy finishes. It returns false if storage is not mounted, the folder cannot be
     * made, the old file cannot be deleted, the asset cannot be opened, the output cannot be
     * created, or the copy throws.
     */
    static boolean CaricaPDF(String pdfname, Context ctx){
        File dir, fileDest;
        boolean correct;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)){
            dir = new File(Environment.getExternalStorageDirectory().getPath(), Globals.FOLDER_NAME);
            if (dir.isDirectory() || dir.mkdir())
            {
                fileDest = new File(dir,pdfname);
                correct = true;
                if(fileDest.exists()){
                    // If delete fails, correct stays false. The copy is skipped and false is
                    // returned at the end.
                    correct = fileDest.delete();
                }
                if(correct == true)
                {
                    AssetManager assman = ctx.getResources().getAssets();
                    InputStream is;

                    try {
                        is = assman.open("it/"+pdfname);
                    } catch (IOException e) {
                        return false;
                    }

                    FileOutputStream out = null;
                    try {
                        // If the output cannot be opened, the already opened asset stream is
                        // closed before returning false.
                        out = new FileOutputStream(fileDest);
                    } catch (FileNotFoundException e) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            return false;
                        }
                        return false;
                    }
                    try {
                        // copyFile closes both streams itself when it succeeds. Only the failure
                        // path below has to close them here.
                        copyFile(is, out);
                    } catch (IOException e) {
                        try {
                            is.close();
                            out.close();
                        } catch (IOException e1) {
                            return false;
                        }
                        return false;
                    }
                }
            }
            else{
                return false;
            }
        }
        else{//se non ho permessi di scrittura non posso passare la risorsa al lettore pdf
            return false;
        }
        // Reaching this line means the folder existed and either no old file was present or it was
        // deleted and the copy completed, so correct is true.
        return correct;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The final, shorter chunk is written with
     * its exact length; for example, 2500 bytes go out as 1024, 1024 and 452. On success it
     * flushes and closes both streams. If it throws midway, the streams stay open for the caller
     * to close.
     */
    private static void copyFile(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
        in.close();
        out.flush();
        out.close();
    }

}
