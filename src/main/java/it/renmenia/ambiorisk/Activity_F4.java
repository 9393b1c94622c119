/*
 * Shows one questionnaire page of items, each a checkbox paired with a spinner, and turns the
 * answers into a score saved in the "AmBioRisk" preferences. onCreate binds the checkboxes, the
 * buttons and a fling detector. onResume restores each tick and spinner position from keys
 * numbered from 1, and onPause writes them back and derives "f4_valore". Ticking a box enables its
 * spinner, and only ticked items count towards the score. The buttons, horizontal swipes and the
 * back key each start another activity and end this one, so what onPause saves is what a later
 * visit sees.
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

public class Activity_F4 extends Activity {
	
	/**
	 * Turns the raw touch events that onTouchEvent passes in into fling callbacks on
	 * MyGestureListener.
	 */
	private GestureDetectorCompat mDetector;
	/**
	 * Filled in onCreate from chb_ids, so index i holds the checkbox for item i+1.
	 */
	CheckBox chb_array[] = new CheckBox[Globals.NITEM_F4];
	/**
	 * Parallel to spin_c_ids: the checkbox at index i controls the spinner at the same index. Both
	 * arrays need at least nItem entries.
	 */
	int chb_ids[] = { R.id.chb_1, R.id.chb_2, R.id.chb_3, R.id.chb_4, R.id.chb_5, R.id.chb_6, R.id.chb_7 };
	int spin_c_ids[] = { R.id.spin_C_1, R.id.spin_C_2, R.id.spin_C_3, R.id.spin_C_4, R.id.spin_C_5, R.id.spin_C_6, R.id.spin_C_7 };
	private int nItem = Globals.NITEM_F4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f4);
		
		// Instantiate the gesture detector with this activity and an implementation of GestureDetector.OnGestureListener
	    mDetector = new GestureDetectorCompat(this, new MyGestureListener());
	    
	    // Passes touches on the title and description to the activity's own onTouchEvent, so a
	    // swipe that starts over them still reaches the detector. Returning false leaves each
	    // view's normal handling in place.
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
	    // Multiplying before dividing keeps integer precision. A 1080-pixel-wide screen gives
	    // 7560/10 = 756 pixels.
	    params.width = getResources().getDisplayMetrics().widthPixels*7/10;
	    imgv.setLayoutParams(params);
	    
	    
		for(int i=0; i < nItem; i++) {
			chb_array[i] = (CheckBox)findViewById(chb_ids[i]);
		}
	    
	    // Button click listener
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.btn_prev:		GoPrev(Activity_F4.this); break;
					case R.id.btn_next:		GoNext(Activity_F4.this); break;
				}
			}	
		};
		
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);
		
		// CheckBox listeners
		CompoundButton.OnCheckedChangeListener chkListener = new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Enables the spinner in the same row only while its box is ticked, so a rating
				// can be chosen only for applicable items.
				switch(buttonView.getId()) {
					case R.id.chb_1:
						findViewById(R.id.spin_C_1).setEnabled(isChecked);
						break;
					case R.id.chb_2:
						findViewById(R.id.spin_C_2).setEnabled(isChecked);
						break;
					case R.id.chb_3:
						findViewById(R.id.spin_C_3).setEnabled(isChecked);
						break;
					case R.id.chb_4:
						findViewById(R.id.spin_C_4).setEnabled(isChecked);
						break;
					case R.id.chb_5:
						findViewById(R.id.spin_C_5).setEnabled(isChecked);
						break;
					case R.id.chb_6:
						findViewById(R.id.spin_C_6).setEnabled(isChecked);
						break;
					case R.id.chb_7:
						findViewById(R.id.spin_C_7).setEnabled(isChecked);
						break;
				}
			}
		};
		
		for(int i = 0; i < nItem; i++) {
			chb_array[i].setOnCheckedChangeListener(chkListener);
		}
	    
	}
	
	
	@Override
	public void onBackPressed() {
		// Opens the questionnaire list, and the default handling then finishes this page, which
		// still goes through onPause and saves its answers.
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	
	@Override
	public void onPause() {
		// Saves each tick and spinner position under 1-based keys; for example, index 0 is written
		// as "f4_checked_1" and "f4_c_sel_1". Disabled spinners are saved too.
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		for(int i = 0; i < nItem; i++) {
			editor.putBoolean("f4_checked_" + String.valueOf(i+1), chb_array[i].isChecked());
			editor.putInt("f4_c_sel_" + String.valueOf(i+1), ((Spinner)findViewById(spin_c_ids[i])).getSelectedItemPosition());
		}
		
		// Calculate the value
		float applicabili = 0, applicate = 0;
		// Counts ticked items as applicable. Spinner position 0 scores 1, position 1 scores 0.5,
		// and any other position adds nothing. Three ticked items at positions 0, 1 and 2 give 1.5
		// out of 3.
		for(int i = 0; i < nItem; i++) {
			if(chb_array[i].isChecked()) {
				applicabili++;
				if(((Spinner)findViewById(spin_c_ids[i])).getSelectedItemPosition() == 0)
					applicate++;
				if(((Spinner)findViewById(spin_c_ids[i])).getSelectedItemPosition() == 1)
					applicate += 0.5;
			}
		}
		
		// If no box is ticked this is 0/0, which gives NaN and matches none of the bands; nothing
		// is applicable, so "f4_valore" stores 0.
		float rapporto = applicate/applicabili;
		
		// For any number the three bands cover every value without overlap, so exactly one write
		// happens. For example, 1.5/3 = 0.5 stores 0.5, and 1/3 ≈ 0.333 is just above 0.33, so it
		// also stores 0.5.
		if(rapporto >= 0.66f || applicabili == 0)
			editor.putFloat("f4_valore", 0);
		if(rapporto > 0.33f && rapporto < 0.66f)
			editor.putFloat("f4_valore", 0.5f);
		if(rapporto <= 0.33f)
			editor.putFloat("f4_valore", 1);
		
		// commit writes synchronously, so the score is stored before the activity that was just
		// started resumes.
		editor.commit();
		
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		
		for(int i = 0; i < nItem; i++) {
			// Missing keys default to unticked. The explicit setEnabled below is needed because
			// setChecked only calls the listener when the state changes.
			boolean is_checked = settings.getBoolean("f4_checked_" + String.valueOf(i+1), false);
			chb_array[i].setChecked(is_checked);
			Spinner s = (Spinner)findViewById(spin_c_ids[i]);
			s.setEnabled(is_checked);
			s.setSelection(settings.getInt("f4_c_sel_" + String.valueOf(i+1), -1));
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id goes to Globals.ShowHelp, and true is returned for all of them.
		int id = item.getItemId();
		
		Globals.ShowHelp(this, id);
		
		return true;
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
        // The detector's own result is ignored; the activity reports the superclass result.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }
     
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
         
        /**
         * Compared with MotionEvent coordinates in pixels and fling velocity in pixels per second.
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
            // Rejects a fling that drifts more than 250 px vertically, covers under 120 px
            // horizontally, or moves sideways slower than 200 px/s.
            if(Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH ||
            		Math.abs(event1.getX() - event2.getX()) < SWIPE_MIN_DISTANCE ||
            			Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY )
            	result = false;
            else {
            	// A fling from x 400 to x 200 gives 200 > 120 and calls GoNext. A fling from x 200
            	// to x 400 gives -200, which passed the distance check through its absolute value,
            	// and calls GoPrev.
            	if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE)
                    GoNext(Activity_F4.this);
                else
                    GoPrev(Activity_F4.this);
            	result = true;
            }

            return result;
        }
    }	
	
	
	/**
	 * Starts the previous page and finishes this one, so onPause saves the answers and this page
	 * does not stay on the back stack.
	 */
	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F3.class);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * Opens the next page in the same way as GoPrev.
	 */
	private void GoNext(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F5.class);
		startActivity(intent);
		finish();
	}

}
