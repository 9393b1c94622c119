/*
 * Shows a single-choice page of three radio buttons and stores the chosen index, with its score
 * from values, in the "AmBioRisk" preferences. The field checked holds the current index: the
 * radio listeners set it, onResume loads it from "f6_checked", and onPause saves it together with
 * "f6_valore". GoNext moves on to Activity_Rischio only when checked is not negative, while
 * GoPrev, swipes and the back key work as on the other pages.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

public class Activity_F6 extends Activity 
{
	private GestureDetectorCompat mDetector;
	/**
	 * Index into values of the chosen option. onResume replaces it with the saved index.
	 */
	int checked = 0;
	/**
	 * Score per option: index 0 stores 0.0, index 1 stores 0.5 and index 2 stores 1.0.
	 */
	float values[] = { 0.0f, 0.5f, 1.0f }; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_f6);
		
		// Instantiate the gesture detector with this activity and an implementation of GestureDetector.OnGestureListener
	    mDetector = new GestureDetectorCompat(this, new MyGestureListener());
	    
	    // Routes touches on the title and description to onTouchEvent for swipe detection.
	    // Returning false keeps their own handling.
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
	    // 90% of the screen width: 1080 px gives 9720/10 = 972 px.
	    params.width = getResources().getDisplayMetrics().widthPixels*9/10;
	    imgv.setLayoutParams(params);
	    
	    
		// Declared final so the listener below can uncheck the other buttons directly.
		final RadioButton rb_0 = (RadioButton)findViewById(R.id.rb_0);
		final RadioButton rb_1 = (RadioButton)findViewById(R.id.rb_1);
		final RadioButton rb_2 = (RadioButton)findViewById(R.id.rb_2);
		
	    // Button click listener
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.btn_prev:		GoPrev(Activity_F6.this); break;
					case R.id.btn_next:		GoNext(Activity_F6.this); break;
				}
			}	
		};
		
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);
		
		// RadioButton listeners
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the three buttons mutually exclusive: checking one records its index and
				// unchecks the other two. Those uncheck calls re-enter this listener with
				// isChecked false, which changes nothing, so the calls do not loop.
				switch(buttonView.getId()) {
					case R.id.rb_0:
						if(isChecked) {
							checked = 0;
							rb_1.setChecked(false);
							rb_2.setChecked(false);
						}
						break;
					case R.id.rb_1:
						if(isChecked) {
							checked = 1;
							rb_0.setChecked(false);
							rb_2.setChecked(false);
						}
						break;
					case R.id.rb_2:
						if(isChecked) {
							checked = 2;
							rb_0.setChecked(false);
							rb_1.setChecked(false);
						}
						break;
				}	
			}}; 
		
		rb_0.setOnCheckedChangeListener(listener);
		rb_1.setOnCheckedChangeListener(listener);
		rb_2.setOnCheckedChangeListener(listener);
	    
	}
	
	
	@Override
	public void onBackPressed() {
		// Opens the questionnaire list before the default handling finishes this page.
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	
	@Override
	public void onPause() {
		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// The index is stored alongside the score so that onResume can restore the selection.
		editor.putInt("f6_checked", checked);
		// With no choice (-1) no value is stored.
		if (checked >= 0) editor.putFloat("f6_valore", values[checked]);
			
		editor.commit();
		
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences("AmBioRisk", MODE_PRIVATE);
		
		// A first visit finds no key and selects the first option. setChecked(true) fires the
		// listener above, which sets checked again and clears the other two buttons.
		checked = settings.getInt("f6_checked", 0);
		
		switch(checked) {
		case 0:
			((RadioButton)findViewById(R.id.rb_0)).setChecked(true);
			break;
		case 1:
			((RadioButton)findViewById(R.id.rb_1)).setChecked(true);
			break;
		case 2:
			((RadioButton)findViewById(R.id.rb_2)).setChecked(true);
			break;
		// Any other stored index leaves all three buttons unticked, and checked keeps that value.
		default:
			((RadioButton)findViewById(R.id.rb_0)).setChecked(false);
			((RadioButton)findViewById(R.id.rb_1)).setChecked(false);
			((RadioButton)findViewById(R.id.rb_2)).setChecked(false);
			break;
		}
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id goes to Globals.ShowHelp, and true is returned for each.
		int id = item.getItemId();
		
		Globals.ShowHelp(this, id);
		
		return true;
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
        // Only the superclass result is returned; the detector's is ignored.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }
     
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
         
        /**
         * Measured in pixels, and in pixels per second for the velocity.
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
            // Drops flings with over 250 px of vertical drift, under 120 px of horizontal travel,
            // or under 200 px/s of horizontal speed.
            if(Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH ||
            		Math.abs(event1.getX() - event2.getX()) < SWIPE_MIN_DISTANCE ||
            			Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY )
            	result = false;
            else {
            	// A right-to-left fling of more than 120 px moves forward; any other qualifying
            	// fling moves back to Activity_F5.
            	if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE)
                    GoNext(Activity_F6.this);
                else
                    GoPrev(Activity_F6.this);
            	result = true;
            }

            return result;
        }
    }	
	
	
	/**
	 * Finishing this page makes onPause save the choice and keeps the page off the back stack.
	 */
	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_F5.class);
		startActivity(intent);
		finish();
	}
	
	
	private void GoNext(Context ctx) {
		// A negative index stops the move forward: the alert is shown and the page stays open.
		if(checked < 0)
			Globals.AlertGeneric(ctx, "Selezionare un valore per la Formazione!");
		else {
			Intent intent = new Intent();
			intent.setClass(ctx, Activity_Rischio.class);
			startActivity(intent);
			finish();
		}
	}

}
