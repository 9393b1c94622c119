/*
 * Lists the saved questionnaire collections from the database and, when opened with questionnaire
 * ids in its intent, first saves a new or updated collection and renders those questionnaires into
 * a PDF in the AmBioRisk folder on external storage. Before that, onCreate reads the stored key;
 * without a valid one it shows a warning during a grace window and opens the key screen once that
 * window has passed. The list is refilled from the database on every onResume. Tapping a row
 * stores its position and opens a popup whose choices all go through onContextItemSelected to
 * delete, share, view or edit that collection.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Activity_ListaLibretti extends Activity {
    /**
     * Created in onCreate before any other use; onResume, the menu actions and the delete path all
     * query it.
     */
    private MyDatabase m_dbHelper = null;
    /**
     * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps seeing
     * the same object.
     */
    private ArrayList<Libretto_Item> m_items = new ArrayList<Libretto_Item>();
    /**
     * Armed by the first back press and reset in onResume, so exiting takes two presses with no
     * resume in between.
     */
    boolean chiudi;
    ArrayAdapter<Libretto_Item> adp;
    /**
     * Position of the last tapped row; -1 until a row is tapped, which makes onContextItemSelected
     * defer to the superclass.
     */
    private int m_itemselected = -1;
    ListView m_lv = null;
    Button m_btnCompila;
    /**
     * Questionnaire ids read from the launching intent in order; they are both saved with the
     * collection and used to build the PDF pages.
     */
    private ArrayList<Long> m_idQuestionari = new ArrayList<Long>();

    /**
     * Parses dd-MM-yyyy as midnight local time of that day and returns true once the current time
     * is past it, so "15-01-2019" reads as expired from the start of that day. If parsing fails,
     * the stack trace is printed and the date stays at the moment new Date() was created.
     */
    boolean DataScaduta ( String dateToCheck )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        try
        {
            date = (Date)sdf.parse(dateToCheck);
        }
        catch (java.text.ParseException e)
        {
            e.printStackTrace();
        }
        Calendar now = Calendar.getInstance();
        Calendar yourDate = Calendar.getInstance();
        yourDate.setTimeInMillis(date.getTime());
        return  now.after( yourDate );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listalibretti);

        KeyLock kl = new KeyLock ( this );
        String passw = kl.ReadPassword( getSharedPreferences("AmBioRisk", 0) );
        // Without a valid key: before the first date nothing happens, between the two dates an
        // alert names the final deadline, and after the second date the key screen is opened and
        // this activity finishes. finish() does not return early, so the rest of onCreate still
        // runs.
        if ( !kl.CheckPassword( passw ) )
        {
            if ( DataScaduta( "15-01-2019" ) )
            {
                if ( DataScaduta( "30-01-2019" ) ) {
                    Intent intent = new Intent();
                    intent.setClass(this, KeyLockActivity.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(String.format(getResources().getString(R.string.periodoscade), "30-01-2019"));
                    builder.setPositiveButton(getResources().getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    builder.create().show();
                }
            }
        }

        m_dbHelper = new MyDatabase(getBaseContext());
        m_lv = (ListView) findViewById(R.id.lv_1);
        m_btnCompila = (Button )findViewById ( R.id.btn_compila );

        Intent data = getIntent();
        // The caller passes a count plus ids under id_questio_0 .. id_questio_(n-1); a missing id
        // reads as 0. A count of 0 skips saving and PDF creation entirely, and so does a recreated
        // screen (savedInstanceState set), whose intent was already saved.
        int nItem = data.getIntExtra("n_questio", 0);
        if ( nItem > 0 && savedInstanceState == null ) {
            for ( int i = 0; i < nItem; i++ ) {
                long id = data.getLongExtra("id_questio_" + String.valueOf(i), 0 );
                m_idQuestionari.add ( id );
            }
            // The same timeInMillis string names the PDF below; delete, share and view rebuild the
            // file name from m_dataCompilazione, so the two must match for those actions to find
            // the file.
            String dataCorrente = Globals.DataCorrente();
            String timeInMillis = String.valueOf(Calendar.getInstance().getTimeInMillis());
            String note = data.getStringExtra("notalibretto");
            // An id_libretto of 0 in the intent means a new collection; any other value updates
            // that record, whose PDF under the old timestamp is removed first.
            if ( getIntent().getLongExtra("id_libretto", 0) == 0 ) m_dbHelper.createNewItemLibretto( "RaccoltaCompilata " + dataCorrente, timeInMillis, note, m_idQuestionari, true );
            else {
                // The old record is looked up before updating, because the update replaces the
                // timestamp that its PDF file name depends on.
                for ( Libretto_Item l : m_dbHelper.fetchAllLibretto() )
                    if ( l.m_id == getIntent().getLongExtra("id_libretto", 0) )
                        new File ( Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", "RaccoltaCompilata_" + l.m_dataCompilazione + ".pdf" ).delete();
                m_dbHelper.updateItemLibretto( "RaccoltaCompilata " + dataCorrente, timeInMillis, note, m_idQuestionari, getIntent().getLongExtra("id_libretto", 0) );
            }


            // PdfDocument exists only from API 19, so on older devices the collection is still
            // saved but no PDF is produced.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Toast.makeText(this, "La creazione del file PDF è possibile solo a partire dalla versione di Android 4.4!", Toast.LENGTH_LONG).show();
            } else {
                PdfDocument document = new PdfDocument();
                // Page size in PostScript points (1/72 inch): 210 x 297 mm gives about 595 x 841.
                int a4Width = 595;
                int a4Height = 841;
                // A single PageInfo with page number 1 is passed for every questionnaire.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(a4Width, a4Height, 1).create();

                for ( int i = 0; i < nItem; i++ )
                {
                    // Ids with no stored questionnaire are skipped, so the PDF holds only the
                    // questionnaires that were found.
                    FDR_Item fdr = m_dbHelper.loadQuestionario(m_idQuestionari.get( i ));
                    if ( fdr != null ) Globals.CreaSingoloQuestionario(document, pageInfo, m_idQuestionari.get( i ), fdr, this);
                }
                String filename = "RaccoltaCompilata_" + timeInMillis + ".pdf";
                // A null path is the only failure signal checked here.
                String fp = Globals.CreaFilePDF( document, filename );
                if ( fp == null ) Toast.makeText(this, "La creazione del file PDF è fallita!", Toast.LENGTH_LONG).show();
            }


        }

        // m_items is still empty at this point; onResume fills it and notifies the adapter.
        adp = new Libretto_ItemAdapter( this, R.layout.libretto_list_item, m_items );
        m_lv.setAdapter(adp);

        // Popup choices are sent to onContextItemSelected, so the popup and the context menu share
        // one handler.
        PopupMenu.OnMenuItemClickListener itemListener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem theItem) {

                //riusiamo metodo esistente
                onContextItemSelected(theItem);
                return true;
            }
        };
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.btn_compila:
                    {
                        // An id_libretto of 0 tells the questionnaire screen to start a new
                        // collection. commit() writes synchronously, so the value is stored before
                        // that screen starts.
                        SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong( "id_libretto", 0 );
                        editor.commit();

                        Intent intent = new Intent();
                        intent.setClass(Activity_ListaLibretti.this, Activity_ListaQuestionari.class);
                        startActivity(intent);
                        finish();
                        break;
                    }
                }
            }
        };
        m_btnCompila.setOnClickListener(clickListener);

        AdapterView.OnItemClickListener isListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View x, int position, long id) {

                // This position is read later by onContextItemSelected and, at confirmation time,
                // by the delete dialog.
                m_itemselected = position;
                PopupMenu popupMenu = new PopupMenu(x.getContext(), x);
                popupMenu.getMenuInflater().inflate(R.menu.list_menu, popupMenu.getMenu());
                popupMenu.getMenu().findItem(R.id.mnu_edit).setVisible(true);
                popupMenu.show();

                //ci aggrappiamo all'onmenu clicl listener che abbiamo definito
                popupMenu.setOnMenuItemClickListener(itemListener);
            }
        };
        m_lv.setOnItemClickListener(isListener);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is rebuilt on every resume so that rows saved or changed in other screens
        // appear; notifyDataSetChanged is needed because the list is changed in place.
        m_items.clear();
        ArrayList<Libretto_Item> temp = m_dbHelper.fetchAllLibretto();
        for ( int i = 0; i < temp.size(); i++ )
        {
            m_items.add( temp.get(i) );

        }
        adp.notifyDataSetChanged();
        chiudi = false;
    }

    @Override
    public void onBackPressed()
    {
        // The first press only shows the confirmation toast and arms chiudi; the second press
        // leaves.
        if ( chiudi ) super.onBackPressed();
        else
        {
            chiudi = true;
            Toast.makeText(this, getResources().getString(R.string.confirmclose), Toast.LENGTH_LONG).show();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.mnu_settings).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other menu id is handed to Globals.ShowHelp.
        if (id == R.id.mnu_settings) {
            Intent intent = new Intent();
            intent.setClass(this, ActivitySetting.class);
            startActivity(intent);
        }
        else Globals.ShowHelp(this, id);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no row tapped there is no item to act on.
        if ( m_itemselected < 0 ) return super.onContextItemSelected( item );
        // Same naming scheme as the PDF written in onCreate, based on the collection's stored
        // timestamp.
        String parsedName = "RaccoltaCompilata_" + adp.getItem(m_itemselected).m_dataCompilazione + ".pdf";
        File outputFile;
        Intent targetShareIntent;
        switch (item.getItemId())
        {
            case R.id.mnu_delete: {
                String str = adp.getItem(m_itemselected).m_nome;
                // The record id is captured now, while m_itemselected is read again when OK is
                // pressed.
                final long idRecord = adp.getItem(m_itemselected).m_id;
                final AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
                miaAlert.setTitle(str);

                DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Both buttons share this listener; only the positive one deletes, and the
                        // negative one just lets the dialog close.
                        if (id == DialogInterface.BUTTON_POSITIVE) {
                            DeleteRecordFromList(idRecord, m_itemselected);
                            dialog.dismiss();
                        }
                    }
                };
                miaAlert.setMessage(getResources().getString(R.string.deletelibretto));
                miaAlert.setNegativeButton(getResources().getString(android.R.string.cancel), dlgListener);
                miaAlert.setPositiveButton(getResources().getString(android.R.string.ok), dlgListener);
                miaAlert.create();
                miaAlert.show();
                return true;
            }
            case R.id.mnu_share:
                outputFile = new File ( Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", parsedName );
                targetShareIntent = new Intent();
                targetShareIntent.setType("application/pdf");
                targetShareIntent.setAction(android.content.Intent.ACTION_SEND);
                targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, adp.getItem(m_itemselected).m_nome);
                targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + outputFile.getPath()));
                startActivity(targetShareIntent);
                return true;
            case R.id.mnu_print:
                outputFile = new File ( Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", parsedName );
                targetShareIntent = new Intent();
                targetShareIntent.setAction(android.content.Intent.ACTION_VIEW);
                targetShareIntent.setDataAndType(Uri.parse("file://" + outputFile.getPath()), "application/pdf");
                startActivity(targetShareIntent);
                return true;
            case R.id.mnu_edit:
                SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The stored id tells the questionnaire screen which collection to edit; this
                // activity then finishes and is rebuilt when that screen returns here.
                editor.putLong( "id_libretto", adp.getItem(m_itemselected).m_id );
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(this, Activity_ListaQuestionari.class);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    void DeleteRecordFromList ( long id, int position )
    {
        // The file and the row are removed only when the database delete reports success; position
        // must still index m_items, the adapter's own list.
        if ( m_dbHelper.DeleteItemLibretto( id ) )
        {
            String parsedName = "RaccoltaCompilata_" + adp.getItem(position).m_dataCompilazione + ".pdf";

            File outputFile = new File ( Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", parsedName );
            outputFile.delete();

            // Removing from m_items updates the adapter's data directly, then the notify call
            // redraws the list.
            m_items.remove(position);
            adp.notifyDataSetChanged();
        }
    }

}
