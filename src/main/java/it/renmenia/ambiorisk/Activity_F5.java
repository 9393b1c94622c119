/*
 * Shows a questionnaire page of items, each a checkbox that enables a matching spinner, and scores
 * the answers into the "AmBioRisk" preferences. onResume loads the ticks and spinner positions
 * from 1-based "f5_" keys, and onPause saves them and writes "f5_valore". Only ticked items count,
 * and only spinner position 0 counts as applied. Navigation leads to Activity_F4, to Activity_F6
 * or, with the back key, to the questionnaire list, and this page is finished each time.
 */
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

public class Activity_F5 extends Activity 
{
	/**
	 * Receives touch events from onTouchEvent and reports flings to MyGestureListener.
	 */
	private GestureDetectorCompat mDetector;
	CheckBox chb_array[] = new CheckBox[Globals.NITEM_F5];
	/**
	 * Index i pairs with spin_c_ids[i]. The loops run to nItem, so both arrays must have at least
	 * that many entries.
	 */
	int chb_ids[] = { R.id.chb_1, R.id.chb_2, R.id.chb_3, R.id.chb_4, R.id.chb_5 };
	int spin_c_ids[] = { R.id.spin_C_1, R.id.spin_C_2, R.id.spin_C_3, R.id.spin_C_4, R.id.spin_C_5 };
	private int nItem = Globals.NITEM_F5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f5);
		
		// Instantiate the gesture detector with this activity and an implementation of GestureDetector.OnGestureListener
	    mDetector = new GestureDetectorCompat(this, new MyGestureListener());
	    
	    // Sends touches on the title and description to onTouchEvent so swipes over them are
	    // detected. Returning false keeps each view's own handling.
	    View.OnTouchListener otl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
	    };
	    
	    findViewById(R.id.title).setOnTouchListener(otl);
	    findViewById(R.id.description).setOnTouchListener(otl);
	    
	    //  Display size management
	    ViewGroup.LayoutParams params;
	    
	    ImageView imgv = (ImageView) findViewById(R.id.img_blue);
	    params = imgv.getLayoutParams();
	    // 80% of the screen width: 1080 px gives 8640/10 = 864 px.
	    params.width = getResources().getDisplayMetrics().widthPixels*8/10;
	    imgv.setLayoutParams(params);
	    
	    
		for(int i=0; i < nItem; i++) {
			chb_array[i] = (CheckBox)findViewById(chb_ids[i]);
		}
	    
	    // Button click listener
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.btn_prev:		GoPrev(Activity_F5.this); break;
					case R.id.btn_next:		GoNext(Activity_F5.this); break;
				}
			}	
		};
		
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);
		
		// CheckBox listeners
		CompoundButton.OnCheckedChangeListener chkListener = new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each box toggles the enabled state of its own spinner, so an unticked item's
				// rating cannot be changed.
				switch(buttonView.getId()) {
					case R.id.chb_1: findViewById(R.id.spin_C_1).setEnabled(isChecked);	break;
					case R.id.chb_2: findViewById(R.id.spin_C_2).setEnabled(isChecked);	break;
					case R.id.chb_3: findViewById(R.id.spin_C_3).setEnabled(isChecked);	break;
					case R.id.chb_4: findViewById(R.id.spin_C_4).setEnabled(isChecked);	break;
					case R.id.chb_5: findViewById(R.id.spin_C_5).setEnabled(isChecked);	break;
				}
			}
		};
		
		for(int i = 0; i < nItem; i++) {
			chb_array[i].setOnCheckedChangeListener(chkListener);
		}
	    
	}
	
	
	@Override
	public void onBackPressed() {
		// Shows the questionnaire list; the default handling then finishes this page, and its
		// answers are saved in onPause.
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	
	@Override
	public void onPause() {
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Key suffixes start at 1, so index 0 becomes "f5_checked_1" and "f5_c_sel_1". Positions
		// are saved even for disabled spinners.
		for(int i = 0; i < nItem; i++) {
			editor.putBoolean("f5_checked_" + String.valueOf(i+1), chb_array[i].isChecked());
			editor.putInt("f5_c_sel_" + String.valueOf(i+1), ((Spinner)findViewById(spin_c_ids[i])).getSelectedItemPosition());
		}
		
		// Calculate the value
		float applicabili = 0, applicate = 0;
		// Unlike the position-1 half credit on the previous page, only position 0 adds to
		// applicate here. With four ticked items, two at position 0, the ratio is 2/4 = 0.5.
		for(int i = 0; i < nItem; i++) {
			if(chb_array[i].isChecked()) {
				applicabili++;
				if(((Spinner)findViewById(spin_c_ids[i])).getSelectedItemPosition() == 0)
					applicate++;
			}
		}
		
		// With no box ticked this is NaN and matches none of the bands; nothing is applicable, so
		// it stores 0.
		float rapporto = applicate/applicabili;
		
		// applicate never exceeds applicabili, so the ratio is at most 1 and exactly one band
		// matches. 5/5 stores 0, 2/4 stores 0.5, and 1/3 ≈ 0.333 stores 1.
		if(rapporto == 1.0f || applicabili == 0)
			editor.putFloat("f5_valore", 0);
		if(rapporto >= 0.5f && rapporto < 1.0f)
			editor.putFloat("f5_valore", 0.5f);
		if(rapporto < 0.5f)
			editor.putFloat("f5_valore", 1);
		
		// Synchronous, so the values are stored before the next activity resumes.
		editor.commit();
		
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		
		for(int i = 0; i < nItem; i++) {
			// Absent keys mean unticked. The spinner is enabled explicitly because setChecked does
			// not call the listener when the state is unchanged.
			boolean is_checked = settings.getBoolean("f5_checked_" + String.valueOf(i+1), false);
			chb_array[i].setChecked(is_checked);
			Spinner s = (Spinner)findViewById(spin_c_ids[i]);
			s.setEnabled(is_checked);
			s.setSelection(settings.getInt("f5_c_sel_" + String.valueOf(i+1), -1));
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Hands every item id to Globals.ShowHelp and reports each one as handled.
		int id = item.getItemId();
		
		Globals.ShowHelp(this, id);
		
		return true;
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
        // The superclass result, not the detector's, is returned.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }
     
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
         
        /**
         * In pixels and pixels per second, matching MotionEvent coordinates and the fling
         * velocity.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
         
        @Override
        public boolean onDown(MotionEvent event) { 
            return true;
        }
         
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;
            // A fling counts only when it is mostly horizontal: under 250 px of vertical drift, at
            // least 120 px across, and at least 200 px/s sideways.
            if(Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH ||
            		Math.abs(event1.getX() - event2.getX()) < SWIPE_MIN_DISTANCE ||
            			Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY )
            	result = false;
            else {
            	// Moving left by more than 120 px goes forward; a qualifying move to the right
            	// goes back.
            	if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE)
                    GoNext(Activity_F5.this);
                else
                    GoPrev(Activity_F5.this);
            	result = true;
            }

            return result;
        }
    }	
	
	
	/**
	 * Finishing after startActivity removes this page from the back stack, and its onPause saves
	 * the answers first.
	 */
	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F4.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Same pattern as GoPrev, towards Activity_F6.
	 */
	private void GoNext(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F6.class);
		startActivity(intent);
		finish();
	}

}
