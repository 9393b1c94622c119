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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

/**
 * Page with ten items. Ticking an item marks it applicable and enables its spinner. Each item
 * persists as f3_checked_N and f3_c_sel_N, and the page as a weight f3_valore.
 */
public class Activity_F3 extends Activity {
	
	// ====== Variabili (globali) =================================================================
	
	private GestureDetectorCompat mDetector;	//Per lo swipe
	
	CheckBox[] chb_array = new CheckBox[Globals.NITEM_F3];
	/**
	 * chb_ids and spin_c_ids pair up by index: chb_ids[i] controls spin_c_ids[i]. nItem must not
	 * exceed either length.
	 */
	int[] chb_ids = { R.id.chb_1, R.id.chb_2, R.id.chb_3, R.id.chb_4, R.id.chb_5, 
			          R.id.chb_6, R.id.chb_7, R.id.chb_8, R.id.chb_9, R.id.chb_10 };
	int[] spin_c_ids = { R.id.spin_C_1, R.id.spin_C_2, R.id.spin_C_3, R.id.spin_C_4, R.id.spin_C_5, 
			             R.id.spin_C_6, R.id.spin_C_7, R.id.spin_C_8, R.id.spin_C_9, R.id.spin_C_10 };
	private int nItem = Globals.NITEM_F3;
	
	// ====== Metodi =============================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f3);
				
		// ---- Definizione dell'azione per lo "swipe" -----------------------
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		// Per rilevare il tocco anche sullo schermo nelle aree non coperte da controlli
		// mettiamo la seguente chiamata (dichiarazione e implementazione su onTouchEvent)
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				// Returning false keeps the view's own touch handling.
				return false;
			}
		};		
		findViewById(R.id.title).setOnTouchListener(otl);
		findViewById(R.id.description).setOnTouchListener(otl);
		
		// Definizione dimensioni del "blu"
		ImageView imgv = (ImageView)findViewById(R.id.img_blue);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		// 60% of the screen width: 1080 px gives 648 px.
		params.width = (this.getResources().getDisplayMetrics().widthPixels) * 6 /10;
		imgv.setLayoutParams(params);
		
		// ---- Caricamento riferimenti alle CheckBox -------------------------
		int i;
		for(i=0; i<nItem; i++) {
			this.chb_array[i] = (CheckBox)findViewById(this.chb_ids[i]);
		}
		
		// ---- Bottoni -------------------------------------------------------
		// Lo stesso LESTENER per tutti i bottoni della pagina!
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_prev: //indietro
					GoPrev(Activity_F3.this);
					break;
				case R.id.btn_next: //avanti
					GoNext(Activity_F3.this);				
					break;
				}
			}
		};
		//Assegniamo il LISTENER ai singoli bottoni
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);
		
		// ---- Assegniamo un unico LISTENER a tutte le CheckBox --------------------------------------------
		CompoundButton.OnCheckedChangeListener chkListener = 
				new CompoundButton.OnCheckedChangeListener() {

		  @Override
		  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    switch (buttonView.getId()) {
			    case R.id.chb_1 :
			    	// A spinner is editable only while its checkbox is ticked.
			    	findViewById(R.id.spin_C_1).setEnabled(isChecked);
			    	break;
			    case R.id.chb_2 :
				    findViewById(R.id.spin_C_2).setEnabled(isChecked);
				    break;
			    case R.id.chb_3 :
				    findViewById(R.id.spin_C_3).setEnabled(isChecked);
				    break;
			    case R.id.chb_4 :
				    findViewById(R.id.spin_C_4).setEnabled(isChecked);
				    break;
			    case R.id.chb_5 :
				    findViewById(R.id.spin_C_5).setEnabled(isChecked);
				    break;
			    case R.id.chb_6 :
				    findViewById(R.id.spin_C_6).setEnabled(isChecked);
				    break;
			    case R.id.chb_7 :
				    findViewById(R.id.spin_C_7).setEnabled(isChecked);
				    break;
			    case R.id.chb_8 :
				    findViewById(R.id.spin_C_8).setEnabled(isChecked);
				    break;
			    case R.id.chb_9 :
				    findViewById(R.id.spin_C_9).setEnabled(isChecked);
				    break;
			    case R.id.chb_10 :
				    findViewById(R.id.spin_C_10).setEnabled(isChecked);
				    break;
		    }
		  }
		};
		
		for(i=0; i<nItem; i++) {
		  this.chb_array[i].setOnCheckedChangeListener(chkListener);
		}
		
	}
	
	@Override
	 public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
	        
	    super.onBackPressed();
	    }
	
	@Override
	public void onPause() {
		// Salviamo la selezione
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int i;
		for(i=0; i<nItem; i++) {
			// Keys are 1-based: index 0 saves f3_checked_1 and f3_c_sel_1. The spinner position is
			// saved even when the box is unticked.
			editor.putBoolean("f3_checked_"+String.valueOf(i+1), this.chb_array[i].isChecked());
			editor.putInt("f3_c_sel_"+String.valueOf(i+1), 
					((Spinner)findViewById(this.spin_c_ids[i])).getSelectedItemPosition()
				);
		}
		//Rapporto tra le misure applicate e quelle applicabili
		float applicabili = 0f;
		float applicate = 0f;
		for(i=0; i<nItem; i++) {
			if ( this.chb_array[i].isChecked() ) {
				applicabili += 1f;
				// Only spinner position 0 counts as applied.
				if ( ((Spinner)findViewById(this.spin_c_ids[i])).getSelectedItemPosition() == 0 ) {
					applicate += 1f;
				}
			}
		}
		// Ratio of applied to applicable items. 3 of 3 gives 1 and stores 0. 2 of 3 gives 0.667
		// and stores 0.5. 1 of 3 gives 0.333 and stores 1. With nothing ticked, 0f/0f is NaN and
		// matches no band; nothing is applicable, so f3_valore stores 0.
		float rapporto = applicate / applicabili;
		if ( rapporto == 1f || applicabili == 0f) {
			editor.putFloat("f3_valore", 0f);
		}
		// The upper bound is exclusive, so exactly 1 falls only in the first branch.
		if ( rapporto >= 0.66f && rapporto < 1f) {
			editor.putFloat("f3_valore", 0.5f);
		}
		if ( rapporto < 0.66f) {
			editor.putFloat("f3_valore", 1f);
		}
		editor.commit();
		
	    super.onPause();
	}
	
	@Override
	 public void onResume() {
	  super.onResume();
	
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		boolean isChecked;
		int i;
		for(i=0; i<nItem; i++) {
			isChecked = settings.getBoolean("f3_checked_"+String.valueOf(i+1), false);
			this.chb_array[i].setChecked(isChecked);
			Spinner spin = ((Spinner)findViewById(this.spin_c_ids[i]));
			// setChecked fires the listener only when the state changes, so the spinner's enabled
			// state is set here explicitly too.
			spin.setEnabled(isChecked);
			spin.setSelection( settings.getInt("f3_c_sel_"+String.valueOf(i+1), -1) );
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
		// Lets swipes over the title and description change page.
		this.mDetector.onTouchEvent(event);
	    // Be sure to call the superclass implementation
	    return super.onTouchEvent(event);
	}
	
	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F2.class);
		startActivity(intent);
		// Finishing keeps only one page on the back stack.
		finish();
	}
	
	/**
	 * Unlike the radio pages, moving on needs no selection.
	 */
	private void GoNext(Context ctx) {
		// Apriamo la pagina successiva
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F4.class);
		startActivity(intent);
		finish();
	}
	
	// ====== Gesture Listener =======================================
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
		
	    @Override
	    public boolean onDown(MotionEvent e) {
	        // Returning true from onDown keeps the rest of the gesture flowing to onFling.
	        return true;
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent event1, MotionEvent event2, 
	    		float velocityX, float velocityY) {
	        // Start X minus end X: positive for a leftward swipe, which goes forward. A fling that
	        // passes the gate has diff of at most -120 otherwise, which goes back.
	        float diffAbs = Math.abs(event1.getY() - event2.getY());
	        float diff = event1.getX() - event2.getX();
	        
	        // Pixel limits: horizontal travel of at least 120 px, vertical drift of at most 250
	        // px, and horizontal speed of at least 200 px/s.
	        if (diffAbs > SWIPE_MAX_OFF_PATH || Math.abs(diff) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < Globals.SWIPE_THRESHOLD_VELOCITY)
	            return false;
	        
	        // Destra - sinistra
	        if  (diff > SWIPE_MIN_DISTANCE) {
	        	//se ci muoviamo verso sin. andiamo avanti
	          GoNext(Activity_F3.this);
	        } else {
	        	//se ci muoviamo verso dx. andiamo indietro
	        	GoPrev(Activity_F3.this);
	        }

	        return true;
	    }

	}
	
	
}
