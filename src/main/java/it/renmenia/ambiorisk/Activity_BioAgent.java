/*
 * Keeps one list of BioAgent_Item per agent type, each item carrying its own tick, and lets the
 * spinner pick which list the multiple-choice ListView draws. Row clicks copy the ListView's
 * checked state into the shown list's item, and MostraAgenti copies it back after each redraw.
 * Reloads after a delete or a new agent merge the in-memory ticks by id. The plus item opens
 * Activity_NewAgent for the shown type, and its reply reloads that type and switches the spinner
 * to it.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Picks the biological agents of one risk source (the "fdr_item" extra, 101 to 109). The ticks of
 * all four types are kept while the shown type changes; OK saves them as pending links and returns
 * the highest Danno in "fdr_result".
 */
public class Activity_BioAgent extends Activity {
	private MyDatabase m_dbHelper;
	/**
	 * Risk source id from the intent, or 0 when the extra is missing; used both to fetch the ticks
	 * and to link the chosen agents.
	 */
	private int m_fdr;
	Spinner m_spin;
	ListView m_lv;
	/**
	 * Holds display strings only; row i of adp must match item i of AgentiMostrati(), because the
	 * click handlers index the model by row position.
	 */
	ArrayAdapter<String> adp;
	/**
	 * The agents of each type: index tipo - 1.
	 */
	@SuppressWarnings("unchecked")
	ArrayList<BioAgent_Item>[] m_agenti = new ArrayList[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bioagent);
		m_dbHelper = new MyDatabase(getBaseContext());
		m_fdr = getIntent().getIntExtra(Globals.FDR_ITEM, 0);
		// Fills every slot of m_agenti before any listener can run; the OK handler walks all four
		// slots, so each one must be loaded.
		for (int tipo = Globals.BATTERIO; tipo <= Globals.FUNGO; tipo++)
			CaricaAgenti(tipo);

		m_spin = (Spinner) findViewById(R.id.spin);
		m_lv = (ListView) findViewById(R.id.lv_1);
		// In this mode the ListView keeps the checked state by position, so the model has to be
		// synced by hand.
		m_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adp = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
		m_lv.setAdapter(adp);

		m_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MostraAgenti();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		m_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// When onItemClick runs, the ListView has already toggled the row, so
				// isItemChecked returns the new state.
				AgentiMostrati().get(position).m_checked = m_lv.isItemChecked(position);
			}
		});
		m_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final BioAgent_Item agente = AgentiMostrati().get(position);
				AlertDialog.Builder miaAlert = new AlertDialog.Builder(Activity_BioAgent.this);
				miaAlert.setTitle(agente.m_nome);
				miaAlert.setMessage(getResources().getString(R.string.deleteagente));
				DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel shares this listener but fails the which test. When the database
						// reports no deletion, nothing is reloaded and the list stays as it is.
						if (which == DialogInterface.BUTTON_POSITIVE && m_dbHelper.DeleteItemAgenteBiologico(agente.m_id, agente.m_tipo)) {
							// Reloads only the deleted agent's type; CaricaAgenti keeps the ticks
							// of the agents that remain.
							CaricaAgenti(agente.m_tipo);
							MostraAgenti();
						}
					}
				};
				miaAlert.setNegativeButton(getResources().getString(android.R.string.cancel), dlgListener);
				miaAlert.setPositiveButton(getResources().getString(android.R.string.ok), dlgListener);
				miaAlert.create().show();
				// Returning true consumes the long press, so no item click, and no tick toggle,
				// follows it.
				return true;
			}
		});
		// Draws the list for the spinner's current position at once, without waiting for a
		// selection event.
		MostraAgenti();
	}

	/**
	 * Reloads the agents of a type from the database; ticks not saved yet are kept.
	 */
	void CaricaAgenti(int tipo) {
		ArrayList<BioAgent_Item> nuovi = m_dbHelper.fetchAgentiBiologici(tipo, m_fdr);
		ArrayList<BioAgent_Item> vecchi = m_agenti[tipo - 1];
		// On the first load vecchi is null and the database's ticks stand. On later loads, each id
		// present in both lists takes its in-memory tick, so an agent unticked here stays unticked
		// even if it is linked. A newly added id keeps the database's value, and a deleted id
		// simply drops out.
		if (vecchi != null) {
			for (BioAgent_Item n : nuovi) {
				for (BioAgent_Item v : vecchi)
					if (v.m_id == n.m_id) n.m_checked = v.m_checked;
			}
		}
		m_agenti[tipo - 1] = nuovi;
	}

	ArrayList<BioAgent_Item> AgentiMostrati() {
		// Spinner position p shows type p + 1, which is slot p; this assumes the spinner entries
		// follow the type order.
		return m_agenti[m_spin.getSelectedItemPosition()];
	}

	void MostraAgenti() {
		ArrayList<BioAgent_Item> agenti = AgentiMostrati();
		adp.clear();
		for (BioAgent_Item a : agenti)
			adp.add(a.m_nome + " (" + a.m_danno + ")");
		adp.notifyDataSetChanged();
		// The ListView's checks are kept by position, not by item, so they must be reset after
		// each refill, or the ticks of the previously shown type would remain.
		for (int i = 0; i < agenti.size(); i++)
			m_lv.setItemChecked(i, agenti.get(i).m_checked);
	}

	@Override
	public void onBackPressed() {
		// The caller gets an explicit cancel, and none of the ticks made here are saved.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Globals.CALL_NEWAGENT && resultCode == Activity.RESULT_OK && data != null) {
			// Falls back to BATTERIO when the reply carries no type.
			int tipo = data.getIntExtra(Globals.TIPO_AGENTE, Globals.BATTERIO);
			CaricaAgenti(tipo);
			// Shows the new agent's type; the explicit MostraAgenti redraws right away.
			m_spin.setSelection(tipo - 1);
			MostraAgenti();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ok_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mnu_ok) {
			ArrayList<BioAgent_Item> scelti = new ArrayList<BioAgent_Item>();
			// Starts at 1, so with nothing ticked the result is 1. For example, ticking
			// Staphylococcus aureus (2) and the HBV virus (3) gives max(1, 2, 3) = 3.
			int danno = 1;
			for (ArrayList<BioAgent_Item> agenti : m_agenti) {
				for (BioAgent_Item a : agenti) {
					if (a.m_checked) {
						scelti.add(a);
						danno = Math.max(danno, a.m_danno);
					}
				}
			}
			m_dbHelper.createNewLinkAB(0, scelti, m_fdr, true);
			Intent intent = new Intent();
			intent.putExtra(Globals.FDR_RESULT, danno);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (item.getItemId() == R.id.mnu_plus) {
			Intent intent = new Intent();
			intent.setClass(this, Activity_NewAgent.class);
			// Sends the type as position + 1, the inverse of the mapping in AgentiMostrati.
			intent.putExtra(Globals.TIPO_AGENTE, m_spin.getSelectedItemPosition() + 1);
			startActivityForResult(intent, Globals.CALL_NEWAGENT);
		} else return super.onOptionsItemSelected(item);
		// Both handled items consume the event.
		return true;
	}
}
