/*
 * First form step, editing the three text fields stored in the "AmBioRisk" preferences under
 * quest_ambu, quest_mansio and quest_note. onResume loads them and onPause saves them, so values
 * persist across navigation and reflect any reset done by the list's AzzeraCampi. Prev and back
 * return to Activity_ListaQuestionari, and next moves to Activity_Danno only when the mansione
 * field is filled.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

public class Activity_Questionario extends Activity
{
	EditText et_ambulatorio;
	EditText et_mansione;
	EditText et_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionario);
		et_ambulatorio = (EditText) findViewById(R.id.et_ambulatorio);
		et_mansione = (EditText) findViewById(R.id.et_mansione);
		et_note = (EditText) findViewById(R.id.et_note);
		
		ImageView imgv = (ImageView) findViewById(R.id.img_blue);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The image width is a tenth of the screen width; a 1080 px wide screen gives 108 px.
		params.width = dm.widthPixels/10;
		imgv.setLayoutParams(params);
		
		View.OnClickListener clickListener = new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				switch(v.getId())
				{
				case R.id.btn_prev:
				{
					Intent intent = new Intent();
					intent.setClass(Activity_Questionario.this, Activity_ListaQuestionari.class);
					startActivity(intent);
					// The activity finishes after starting the list, so it does not stay on the
					// back stack.
					finish();
					break;
				}
				case R.id.btn_next:
				{
					// An empty mansione shows an alert and keeps the user on this screen.
					if (et_mansione.getText().toString().length() == 0) 
					{
						Globals.AlertGeneric(Activity_Questionario.this, getResources().getString(R.string.insertmansione));
						break;
					}
					Intent intent = new Intent();
					intent.setClass(Activity_Questionario.this, Activity_Danno.class);
					startActivity(intent);
					// onPause still runs as the activity finishes, so the fields are saved before
					// leaving.
					finish();
					break;
				}
				default:
					break;
				}
			}
        };
		
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);	
	}

	public void onBackPressed()
	{
		// A new list is started because the list finished itself when it opened this screen.
		Intent intent = new Intent();
		intent.setClass(Activity_Questionario.this, Activity_ListaQuestionari.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	public void onPause()
	{
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("quest_ambu", et_ambulatorio.getText().toString());
		editor.putString("quest_mansio", et_mansione.getText().toString());
		editor.putString("quest_note", et_note.getText().toString());
		// commit writes synchronously, so the values are stored before the next activity reads the
		// same keys.
		editor.commit();
		
		super.onPause();
	}
	
	public void onResume()
	{
		super.onResume();
		
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		// Every field defaults to an empty string when its key has never been saved.
		et_ambulatorio.setText(settings.getString("quest_ambu", ""));
		et_mansione.setText(settings.getString("quest_mansio", ""));
		et_note.setText(settings.getString("quest_note", ""));
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}	
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		int id = item.getItemId();
		// Every menu id is passed to Globals.ShowHelp and reported as handled.
		Globals.ShowHelp(this, id);
		return true;
	}	
}
