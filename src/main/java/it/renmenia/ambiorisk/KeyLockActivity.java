/*
 * Shows an unlock screen with a serial number from a KeyLock instance, a password field and three
 * buttons that share one click listener. Registering parses the typed text as a long and passes it
 * to KeyLock.CheckPassword. If the check passes, the value goes to WritePassword with the
 * "AmBioRisk" preferences. The request button opens a dialog whose OK button launches an email
 * chooser carrying the serial, then closes the screen.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class KeyLockActivity extends Activity {
	TextView tvSerial = null;
	EditText etPassword = null;
	Button btnRegistra = null;
	Button btnContinua = null;
	Button btnSend = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Declared final so the nested dialog listener can put it in the email subject and body.
        final String strAppName = getResources().getString(R.string.app_name)+" "+getResources().getString(R.string.versione);
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keylock);
		
		((TextView) findViewById(R.id.textViewSerial)).setText(getResources().getString(R.string.serial_number));
		((TextView) findViewById(R.id.textViewPassword)).setText(getResources().getString(R.string.type_password));
		((TextView) findViewById(R.id.textViewMessage)).setText(getResources().getString(R.string.needed_password));
		
		tvSerial = (TextView) findViewById(R.id.textSerial);
		etPassword = (EditText) findViewById(R.id.editTextChiavesblocco);
		btnRegistra = (Button) findViewById(R.id.btnRegistraChiave);
		btnRegistra.setText(getResources().getString(R.string.record_password));
		btnContinua = (Button) findViewById(R.id.btnCancel);
		btnContinua.setText(getResources().getString(R.string.go_on));
		btnSend = (Button) findViewById(R.id.btnRequest);
		btnSend.setText(getResources().getString(R.string.ask_password_email));
		
	    final KeyLock kl = new KeyLock(this);
		
		// Concatenating with an empty string turns the serial into text; the email body later
		// reads it back from this view.
		String str= ""+kl.m_serial;
		tvSerial.setText(str);
		
		// handler for button click 
		View.OnClickListener ButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btnRegistraChiave:
					SharedPreferences settings = getSharedPreferences("AmBioRisk", 0);
					long pass;
					String strPass = etPassword.getText().toString();
					if(strPass!=null){
						try{
							// Long.valueOf rejects empty text, letters and numbers beyond the long
							// range, so input such as "12a" goes to the catch below.
							pass = Long.valueOf(strPass);
							if(kl.CheckPassword(pass)){
								Toast toast = Toast.makeText(view.getContext(), getResources().getString(R.string.relaunch_app), Toast.LENGTH_LONG);
								toast.show();
								// After the check, whether it passed or failed, control reaches
								// the finish call below, so the screen closes either way.
								kl.WritePassword(settings,pass);
							}
							else{
								Toast toast = Toast.makeText(view.getContext(), getResources().getString(R.string.password_not_valid), Toast.LENGTH_LONG);
								toast.show();
							}
						}catch (NumberFormatException e) { 
							Toast toast = Toast.makeText(view.getContext(), getResources().getString(R.string.password_type_valid), Toast.LENGTH_LONG);
							toast.show();
							// Only a parse failure breaks out before finish, leaving the screen
							// open for another attempt.
							break;
						}
						KeyLockActivity.this.finish();
					}
					break;
				case R.id.btnCancel:
					KeyLockActivity.this.finish();
					break;
				case R.id.btnRequest:
					AlertDialog.Builder miaAlert = new AlertDialog.Builder(view.getContext());
					miaAlert.setTitle(getResources().getString(R.string.ask_password_email));
					DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The listener is attached only to the positive button, so the email
							// is built only after OK is pressed.
							if(id==AlertDialog.BUTTON_POSITIVE){
								dialog.dismiss();
								//Apro anche il client di posta elettronica
								Intent emailIntent = new Intent();
								emailIntent.setType("message/rfc822");
								emailIntent.setAction(Intent.ACTION_SEND);
								emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contactemail)});
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sblocco "+strAppName);
								// The body joins the name prompt text, the app name and version,
								// the serial label and the serial shown on screen.
								emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.sendto_mail_namesurname)+strAppName+"\r\n"+getResources().getString(R.string.serial_number)+tvSerial.getText().toString())); 
								startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendto_stefano_renmenia)));
								
								KeyLockActivity.this.finish();
							}
						}
					};
					miaAlert.setMessage(getResources().getString(R.string.sendto_mail_manual));
					miaAlert.setPositiveButton(getResources().getString(R.string.ok),dlgListener);
					miaAlert.create();
					miaAlert.show();
					
					break;
				}
			}
		};
		
		// One listener serves all three buttons and picks the action from the clicked view's id.
		btnRegistra.setOnClickListener(ButtonClickListener);
		btnContinua.setOnClickListener(ButtonClickListener);
		btnSend.setOnClickListener(ButtonClickListener);
		
	}
}
