/*
 * Lists the stored Questionario_Item records for the libretto whose id is kept in the "AmBioRisk"
 * preferences under "id_libretto". From here the user can start a new compilation, close the
 * current set into a libretto, or delete, share or view an item's PDF. onResume reads that id and
 * reloads m_items from MyDatabase, and onPause writes it back, so the id survives moves between
 * activities. Tapping a row stores its position in m_itemselected and opens a popup whose choices
 * run through onContextItemSelected.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Activity_ListaQuestionari extends Activity 
{
	private MyDatabase m_dbHelper;
	/**
	 * Backing list of adp, so it is cleared and refilled in place and never replaced; each change
	 * is followed by notifyDataSetChanged.
	 */
	private ArrayList<Questionario_Item> m_items = new ArrayList<Questionario_Item>();
	ListView m_lv;
	Button m_btnCompila;
	Button m_btnChiudi;
	ArrayAdapter<Questionario_Item> adp;
	/**
	 * Position of the last tapped row, -1 until a row is tapped; onContextItemSelected passes
	 * items to super while it is negative.
	 */
	private int m_itemselected = -1;
	/**
	 * Id of the open libretto, 0 meaning none; loaded in onResume, saved in onPause, and reset to
	 * 0 after closing a libretto.
	 */
	private long m_idlibretto = 0;
	/**
	 * Notes of the open libretto, read in onResume only when m_idlibretto is not 0, and used to
	 * prefill the name dialog.
	 */
	String m_note = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listaquestionari);
		
		m_dbHelper = new MyDatabase(getBaseContext());
		m_lv = (ListView)findViewById(R.id.lv_1);
		m_btnCompila = (Button)findViewById(R.id.btn_compila);
		m_btnChiudi = (Button)findViewById(R.id.btn_chiudilibretto);
		adp = new Questionario_ItemAdapter(this, R.layout.questionario_list_item, m_items);
		m_lv.setAdapter(adp);
		
		// Popup choices reuse onContextItemSelected so list rows and the context menu share one
		// handler; the click is always reported as handled.
		PopupMenu.OnMenuItemClickListener itemListener = new PopupMenu.OnMenuItemClickListener()
        {
			public boolean onMenuItemClick(MenuItem item) 
			{
				onContextItemSelected(item);
				return true;
			}
        };
		
        View.OnClickListener clickListener = new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				switch (v.getId())
				{
				case R.id.btn_compila:
				{
					SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
					// deleteAllLinkAB(0) runs before every new compilation, and the saved form
					// fields are cleared only when "pref_azzeracampi" is true.
					m_dbHelper.deleteAllLinkAB(0);
					if (settings.getBoolean("pref_azzeracampi", false)) AzzeraCampi(settings);
					Intent intent = new Intent();
					intent.setClass(Activity_ListaQuestionari.this, Activity_Questionario.class);
					startActivity(intent);
					// The list finishes itself here, which is why Activity_Questionario starts a
					// new list instance when going back.
					finish();
					break;
				}
				case R.id.btn_chiudilibretto:
				{
					AlertDialog.Builder dlg = new AlertDialog.Builder(Activity_ListaQuestionari.this);
					dlg.setTitle(getResources().getString(R.string.nomelibretto));
					final EditText edt = new EditText(Activity_ListaQuestionari.this);
					edt.setHint(getResources().getString(R.string.hint_nome));
					// The old name is prefilled only when an existing libretto is being edited.
					if (m_idlibretto != 0) edt.setText(m_note);
		    		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
		    		{
		 				public void onClick(DialogInterface dialog, int which) 
		 				{
		 					String nota = "";
		 					// Cancel leaves nota empty, as does OK with blank text, so both return
		 					// below without leaving the screen.
		 					if (which == DialogInterface.BUTTON_POSITIVE) nota = edt.getText().toString();
		 					if (nota.length() == 0) return;
		 					Intent intent = new Intent();
		 					// Item ids travel as numbered extras: with 3 items, "n_questio" is 3
		 					// and the ids go in "id_questio_0" to "id_questio_2".
		 					int nItem = adp.getCount();
		 					intent.putExtra("n_questio", nItem);
		 					intent.putExtra("notalibretto", nota);
		 					for (int i = 0; i < nItem; i++)
		 					{
		 						intent.putExtra("id_questio_" + String.valueOf(i), adp.getItem(i).m_id);
		 					}
		 					// Sends 0 when no libretto is open.
		 					intent.putExtra("id_libretto", m_idlibretto);
		 					intent.setClass(Activity_ListaQuestionari.this, Activity_ListaLibretti.class);
		 					startActivity(intent);
		 					// Cleared before finish so the following onPause stores 0 and the list
		 					// next opens with no libretto.
		 					m_idlibretto = 0;
		 					finish();
		 				}
		    		};
		    		dlg.setPositiveButton(getResources().getString(android.R.string.ok), listener);
		    		dlg.setNegativeButton(getResources().getString(android.R.string.cancel), listener);
		    		dlg.setView(edt);
		    		dlg.create().show();
					break;
				}
				default:
					break;
				}
			}
        };
		
		m_btnCompila.setOnClickListener(clickListener);
		m_btnChiudi.setOnClickListener(clickListener);
		
		AdapterView.OnItemClickListener isListener = new AdapterView.OnItemClickListener() 
		{
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		    {
		    	m_itemselected = position;
		    	PopupMenu menu = new PopupMenu(v.getContext(), v);
		        menu.getMenuInflater().inflate(R.menu.list_menu, menu.getMenu());
		        menu.show();
		        menu.setOnMenuItemClickListener(itemListener);
		    }
		};
		m_lv.setOnItemClickListener(isListener);
	}

	/**
	 * Back confirmation flag: the first press sets it and shows a toast, the second closes;
	 * onResume clears it again.
	 */
	boolean chiudi;

	@Override
	public void onBackPressed()
	{
		if (chiudi)
			super.onBackPressed();
		else
		{
			chiudi = true;
			Toast.makeText(this, getResources().getString(R.string.confirmclose), Toast.LENGTH_LONG).show();
	    }
	}

	public void onPause()
	{
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("id_libretto", m_idlibretto);
		editor.commit();
		
		super.onPause();
	}
	
	public void onResume()
	{
		ArrayList<Questionario_Item> temp;
		super.onResume();
		
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		// Defaults to 0 when no id has ever been stored.
		m_idlibretto = settings.getLong("id_libretto", 0);
		//Libretto
		if (m_idlibretto != 0)
		{
			// Leggo le note del libretto
			m_note = m_dbHelper.loadNoteLibretto(m_idlibretto);
		}
		// Questionari
		m_items.clear();
		temp = m_dbHelper.fetchAllQuestionari(m_idlibretto);
		// Items are copied into m_items rather than assigning temp, because adp holds the m_items
		// reference.
		for (int i = 0; i < temp.size(); i++)
		{
			m_items.add(temp.get(i));
		}
		adp.notifyDataSetChanged();
		
		// The close button appears only when the list has at least one item.
		m_btnChiudi.setVisibility(m_items.size() > 0 ? View.VISIBLE : View.GONE);
		chiudi = false;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		// mnu_home is only made visible when no libretto is open; otherwise it keeps the
		// visibility main_menu gives it.
		if (m_idlibretto == 0)
		{
			MenuItem itHome = menu.findItem(R.id.mnu_home);
			itHome.setVisible(true);
		}
		return true;
	}	
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.mnu_home)
		{
			// Asks for confirmation before going back to Activity_ListaLibretti; only OK navigates
			// and finishes.
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(getResources().getString(R.string.backtolibretti));
			dlg.setMessage(getResources().getString(R.string.ignorequestionari));
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
			{
 				public void onClick(DialogInterface dialog, int which) 
 				{
 					if (which == DialogInterface.BUTTON_POSITIVE) 
 					{
 						Intent intent = new Intent();
 						intent.setClass(Activity_ListaQuestionari.this, Activity_ListaLibretti.class);
 						startActivity(intent);
 						finish();
 					}
 				}
    		};
    		dlg.setPositiveButton(getResources().getString(android.R.string.ok), listener);
    		dlg.setNegativeButton(getResources().getString(android.R.string.cancel), listener);
    		dlg.create().show();
			return true;
		} 
		// Every other menu id goes to Globals.ShowHelp and is reported as handled.
		Globals.ShowHelp(this, id);
		return true;
	}	
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean retval = true;
		if (m_itemselected < 0)
			return super.onContextItemSelected(item);
		
		// The PDF is located by the item's m_dataCompilazione: a value D gives
		// "ValutazioneCompilata_D.pdf" in the AmBioRisk folder on external storage.
		String parsedName = "ValutazioneCompilata_" + adp.getItem(m_itemselected).m_dataCompilazione + ".pdf";
		
		switch (item.getItemId())
		{
	        // mnu_edit does nothing and still returns true.
	        case R.id.mnu_edit:
	            break;
	        case R.id.mnu_delete:
	        {
				String str = adp.getItem(m_itemselected).m_nome;
				// The record id is captured as final because the dialog listener runs after this
				// method has returned.
				final long idRecord = adp.getItem(m_itemselected).m_id;
				AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
				miaAlert.setTitle(str);
				DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						if (id == DialogInterface.BUTTON_POSITIVE) 
						{
							DeleteRecordFromList(idRecord, m_itemselected);
							dialog.dismiss(); 
						}
					}
				};
				miaAlert.setMessage(getResources().getString(R.string.deletequestionario));
				miaAlert.setNegativeButton(getResources().getString(android.R.string.cancel), dlgListener);
				miaAlert.setPositiveButton(getResources().getString(android.R.string.ok), dlgListener);
				miaAlert.create();
				miaAlert.show();
		        break;
	        }
	        case R.id.mnu_share:
	        {
	        	// Sends the PDF with ACTION_SEND, using the item's m_nome as subject.
	        	File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", parsedName);
			   	Intent intent=new Intent();
			   	intent.setType("application/pdf");
			   	intent.setAction(Intent.ACTION_SEND);
			   	intent.putExtra(Intent.EXTRA_SUBJECT, adp.getItem(m_itemselected).m_nome);
			   	intent.putExtra(Intent.EXTRA_STREAM,  Uri.parse("file://" + outputFile.getPath()));
			   	startActivity(intent);	        	
		        break;
	        }
	        case R.id.mnu_print:
	        {
		   		// Opens the same PDF path with ACTION_VIEW so a PDF viewer can display or print
		   		// it.
		   		File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", parsedName);
		        Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse("file://" + outputFile.getPath()), "application/pdf");
		        startActivity(intent);	 
		        break;
	        }
	        default:
	        	return super.onContextItemSelected(item);
		}
		return retval;
	}

	void DeleteRecordFromList(long id, int position)
	{
		// The file and the list row are removed only when the database delete returns true.
		if (m_dbHelper.DeleteItemQuestionario(id))
		{
			// The file name is read before m_items.remove, since removal shifts the later
			// positions.
			String parsedName = "ValutazioneCompilata_" + adp.getItem(position).m_dataCompilazione + ".pdf";
			File outputFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "AmBioRisk", parsedName);
			// The result of delete is not checked, so a missing file does not stop the list
			// update.
			outputFile.delete();
			m_items.remove(position);
			adp.notifyDataSetChanged();
		}
	}
	
	/**
	 * Inizializza tutti i settings al valore di default
	 */
	void AzzeraCampi(SharedPreferences settings)
	{
		SharedPreferences.Editor editor = settings.edit();
		// Activity prima (questionario)
		editor.putString("quest_ambu", "");
		editor.putString("quest_mansio", "");
		editor.putString("quest_note", "");
		// Activity seconda (danno)
		for (int i = 0; i < Globals.NITEM_FDR; i++) 
		{
			// Keys are numbered from 1, so NITEM_FDR of n resets fdr_checked_1 through
			// fdr_checked_n.
			editor.putBoolean("fdr_checked_" + String.valueOf(i + 1), false);
			editor.putInt("fdr_c_sel_" + String.valueOf(i + 1), 0);
			editor.putInt("fdr_d_sel_" + String.valueOf(i + 1), 0);
		}
		editor.putInt("f1_checked", 0);
		editor.putInt("f2_checked", 0);
		for (int i = 0; i < Globals.NITEM_F3; i++)
		{
			editor.putBoolean("f3_checked_" + String.valueOf(i + 1), false);
			// f3, f4 and f5 selections reset to -1, while the fdr selections above reset to 0.
			editor.putInt("f3_c_sel_" + String.valueOf(i + 1), -1);
		}
		for (int i = 0; i < Globals.NITEM_F4; i++) 
		{
			editor.putBoolean("f4_checked_" + String.valueOf(i + 1), false);
			editor.putInt("f4_c_sel_" + String.valueOf(i + 1), -1);
		}
		for (int i = 0; i < Globals.NITEM_F5; i++) 
		{
			editor.putBoolean("f5_checked_" + String.valueOf(i + 1), false);
			editor.putInt("f5_c_sel_" + String.valueOf(i + 1), -1);
		}
		editor.putInt("f6_checked", 0);
		// commit writes synchronously, before the compile button starts Activity_Questionario.
		editor.commit();
	}
}
