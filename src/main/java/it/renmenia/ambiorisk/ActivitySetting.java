/*
 * Shows one checkbox tied to the boolean Globals.PREF_AZZERACAMPI in the private prefs file
 * Globals.PREF_NAME. It starts from the stored value, or false when none is stored, and writes
 * each toggle back at once.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The app's one setting: pref_azzeracampi, read by Activity_ListaQuestionari when a new
 * assessment starts.
 */
public class ActivitySetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		final SharedPreferences settings = getSharedPreferences(Globals.PREF_NAME, MODE_PRIVATE);
		CheckBox chb = (CheckBox) findViewById(R.id.chb_azzeracampi);
		chb.setChecked(settings.getBoolean(Globals.PREF_AZZERACAMPI, false));
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(Globals.PREF_AZZERACAMPI, isChecked);
				// commit writes synchronously, so a screen that reads the prefs next already sees
				// the new value.
				editor.commit();
			}
		});
	}
}
