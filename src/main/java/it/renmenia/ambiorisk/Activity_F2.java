package it.renmenia.ambiorisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

/**
 * Second questionnaire page with three exclusive choices. The choice persists as f2_checked and
 * its weight as f2_valore.
 */
public class Activity_F2 extends Activity {
	
	// ====== Variabili (globali) =================================================================
	
	private GestureDetectorCompat mDetector;	//Per lo swipe
	
	int checked = 0;
	/**
	 * Weights per choice, indexed by checked: 0, 0.5 and 1.
	 */
	float[] values = {0f, 0.5f, 1f};
	
	// ====== Metodi =============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f2);
		
		// ---- Definizione dell'azione per lo "swipe" -----------------------
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		// Per rilevare il tocco anche sullo schermo nelle aree non coperte da controlli
		// mettiamo la seguente chiamata (dichiarazione e implementazione su onTouchEvent)
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				// Returning false lets the title and description still handle their own touches.
				return false;
			}
		};		
		findViewById(R.id.title).setOnTouchListener(otl);
		findViewById(R.id.description).setOnTouchListener(otl);
		
		// Definizione dimensioni del "blu"
		ImageView imgv = (ImageView)findViewById(R.id.img_blue);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		// 50% of the screen width: 1080 px gives 540 px.
		params.width = (this.getResources().getDisplayMetrics().widthPixels) * 5 /10; //metà dello schermo
		imgv.setLayoutParams(params);
		
		// ---- RadioButtons --------------------------------------------------
		final RadioButton rb_0 = (RadioButton)findViewById(R.id.rb_0);
		final RadioButton rb_1 = (RadioButton)findViewById(R.id.rb_1);
		final RadioButton rb_2 = (RadioButton)findViewById(R.id.rb_2);
		
		// ---- Bottoni -------------------------------------------------------
		// Lo stesso LESTENER per tutti i bottoni della pagina!
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_prev: //indietro
					GoPrev(Activity_F2.this);
					break;
				case R.id.btn_next: //avanti
					GoNext(Activity_F2.this);				
					break;
				}
			}
		};
		//Assegniamo il LISTENER ai singoli bottoni
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);
			
		// ---- RadioButtons --------------------------------------------------
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		      switch (buttonView.getId()) {        
		        case R.id.rb_0: //RadioButtons
		        	// Reacting only to isChecked true stops the setChecked(false) calls below from
		        	// undoing the new choice.
		        	if (isChecked) {
		        		checked=0;
		        		rb_1.setChecked(false);
		        		rb_2.setChecked(false);
		        	}
		          break;
		        case R.id.rb_1: //RadioButtons
		        	if (isChecked) {
		        		checked=1; 
		        		rb_0.setChecked(false);
		        		rb_2.setChecked(false);
		        	}
		          break;
		        case R.id.rb_2: //RadioButtons
		        	if (isChecked) {
		        		checked=2;
		        		rb_0.setChecked(false);
		        		rb_1.setChecked(false);
		        	}
		          break;
		      }
		    }
		  };
		  rb_0.setOnCheckedChangeListener(listener);
		  rb_1.setOnCheckedChangeListener(listener);
		  rb_2.setOnCheckedChangeListener(listener);
		
	}
	
	@Override
	 public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
	    
	    // The list page is started, then super finishes this page.
	    super.onBackPressed();
	    }
	
	@Override
	public void onPause() {
		// Salviamo la selezione
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("f2_checked", this.checked);
		// Choice 2 stores 1f; with no choice (-1) no value is stored. commit() writes synchronously.
		if (this.checked >= 0) editor.putFloat("f2_valore", values[this.checked]);
		editor.commit();
		
	    super.onPause();
	}
	
	@Override
	 public void onResume() {
	  super.onResume();
	
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		// The first visit defaults to the first choice. setChecked(true) goes through the
		// listener, which updates checked and clears the others.
		checked = settings.getInt("f2_checked", 0);
	   	switch (checked) {
		case 0 :
			((RadioButton)findViewById(R.id.rb_0)).setChecked(true);
			break; 
		case 1 :
			((RadioButton)findViewById(R.id.rb_1)).setChecked(true);
			break; 
		case 2 :
			((RadioButton)findViewById(R.id.rb_2)).setChecked(true);
			break; 
		// Any value outside 0..2 leaves no button checked.
		default : //caso -1
			((RadioButton)findViewById(R.id.rb_0)).setChecked(false);
			((RadioButton)findViewById(R.id.rb_1)).setChecked(false);
			((RadioButton)findViewById(R.id.rb_2)).setChecked(false);
			break;
	    }
	 }
	
	//Definizione delMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		Globals.ShowHelp(this, id);
		
		return true;
	}
	
	//Definizione di cosa (chi) notificare quando si è sfiorato lo schermo
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Lets swipes over non-control areas change page.
		this.mDetector.onTouchEvent(event);
	    // Be sure to call the superclass implementation
	    return super.onTouchEvent(event);
	}
	
	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F1.class);
		startActivity(intent);
		// Finishing keeps a single page of the sequence on the back stack.
		finish();
	}
	
	private void GoNext(Context ctx) {
		// Moving on is refused while checked is negative.
		if ( this.checked < 0 ) {
			Globals.AlertGeneric(ctx, "Selezionare un valore per la Frequenza!");
		} else {
			// Apriamo la pagina successiva
			Intent intent = new Intent();
			intent.setClass(ctx, Activity_F3.class);
			startActivity(intent);
			finish();
		}
	}
	
	// ====== Gesture Listener =======================================
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
		
	    @Override
	    public boolean onDown(MotionEvent e) {
	        // The detector needs onDown to return true to keep following the gesture up to
	        // onFling.
	        return true;
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent event1, MotionEvent event2, 
	    		float velocityX, float velocityY) {
	        // A positive diff means the finger moved left, which goes forward. A fling that passes
	        // the gate moves at least 120 px horizontally either way.
	        float diffAbs = Math.abs(event1.getY() - event2.getY());
	        float diff = event1.getX() - event2.getX();
	        
	        // Pixel thresholds: 120 px minimum horizontal travel, 250 px maximum vertical drift,
	        // 200 px/s minimum horizontal speed.
	        if (diffAbs > SWIPE_MAX_OFF_PATH || Math.abs(diff) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < Globals.SWIPE_THRESHOLD_VELOCITY)
	            return false;
	        
	        // Destra - sinistra
	        if  (diff > SWIPE_MIN_DISTANCE) {
	        	//se ci muoviamo verso sin. andiamo avanti
	          GoNext(Activity_F2.this);
	        } else {
	        	//se ci muoviamo verso dx. andiamo indietro
	        	GoPrev(Activity_F2.this);
	        }

	        return true;
	    }

	}
	
	
}
