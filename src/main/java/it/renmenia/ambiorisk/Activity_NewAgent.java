/*
 * Form for adding an agent: a type spinner, a damage spinner, a name field and note checkboxes.
 * The incoming "tipo_agente" extra preselects the type spinner. On OK, valid input is inserted
 * through MyDatabase and the chosen type is returned as "tipo_agente" with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class Activity_NewAgent extends Activity 
{
	private MyDatabase m_dbHelper;
	Spinner m_spin;
	Spinner m_spin2;
	EditText m_etNome;
	int tipoagente;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newagent);
		m_dbHelper = new MyDatabase(getBaseContext());
		m_spin = (Spinner)findViewById(R.id.spin);
		m_spin2 = (Spinner)findViewById(R.id.spin2);
		m_etNome = (EditText)findViewById(R.id.et_agente);
		tipoagente = getIntent().getIntExtra("tipo_agente", 0);
		// Any tipo_agente outside 1 to 4 becomes 1, the first spinner position.
		if ((tipoagente < Globals.BATTERIO) || (tipoagente > Globals.FUNGO)) tipoagente = Globals.BATTERIO;
		// Spinner positions are zero-based, so type t sits at position t - 1.
		m_spin.setSelection(tipoagente - 1, true);
	}

	@Override
	public void onBackPressed() 
	{
	    setResult(Activity.RESULT_CANCELED);
	    super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ok_menu, menu);
		// Hides the plus item so the menu offers only OK.
		menu.findItem(R.id.mnu_plus).setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retval = true;

		if (item.getItemId() == R.id.mnu_ok)
		{
			// Both positions are shifted by one, so the first entry of each spinner means 1.
			int tipo = m_spin.getSelectedItemPosition() + 1;
			int danno = m_spin2.getSelectedItemPosition() + 1;
			String nome = m_etNome.getText().toString();
			// Invalid input (type out of range, danno outside 1 to 4, or an empty name) keeps the
			// screen open without any message.
			if (((tipo < Globals.BATTERIO) || (tipo > Globals.FUNGO)) || ((danno < 1) || (danno > 4)) || (nome.length() == 0)) retval = true;
			else 
			{
				// Notes form a comma list that starts with "PROP"; with A and T checked it becomes
				// "PROP,A,T".
				String note = "PROP";
				if (((CheckBox)findViewById(R.id.cbNoteA)).isChecked()) note += ",A";
				if (((CheckBox)findViewById(R.id.cbNoteD)).isChecked()) note += ",D";
				if (((CheckBox)findViewById(R.id.cbNoteT)).isChecked()) note += ",T";
				if (((CheckBox)findViewById(R.id.cbNoteV)).isChecked()) note += ",V";
				if (((CheckBox)findViewById(R.id.cbNoteStar)).isChecked()) note += ",(**)";
				
				m_dbHelper.insertAgenteBiologico(nome, tipo, danno, note);
				Intent intent = new Intent();
				intent.putExtra("tipo_agente", tipo);
				this.setResult(Activity.RESULT_OK, intent);
				this.finish();
			}
		} 
		else retval = super.onOptionsItemSelected(item);

		return retval;
	}
}
