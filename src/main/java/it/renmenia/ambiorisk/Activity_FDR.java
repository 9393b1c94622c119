/*
 * Shows a list of risk-factor rows; each row's checkbox enables its C and D spinners. The state of
 * every row is saved to the "AmBioRisk" shared preferences in onPause and read back in onResume. A
 * long press on a D spinner opens Activity_BioAgent for a result, which is written back into that
 * spinner and saved. The prev/next buttons or a horizontal fling on the title or description lead
 * to Activity_Danno or Activity_F1. Moving forward needs at least one checked row, and Back opens
 * Activity_ListaQuestionari.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

public class Activity_FDR extends Activity {
	
	private GestureDetectorCompat mDetector;

	/**
	 * Index i here matches chb_ids[i], spin_c_ids[i] and spin_d_ids[i], and i+1 is the suffix of
	 * the preference keys. Every loop runs to nItem, so NITEM_FDR must not exceed the nine ids
	 * listed in each array.
	 */
	CheckBox[] chb_array = new CheckBox[Globals.NITEM_FDR];
	int[] chb_ids = new int[] { R.id.chb_1, R.id.chb_2, R.id.chb_3, R.id.chb_4, R.id.chb_5, R.id.chb_6, R.id.chb_7, R.id.chb_8, R.id.chb_9 };
	int[] spin_c_ids = new int[] { R.id.spin_C_1, R.id.spin_C_2, R.id.spin_C_3, R.id.spin_C_4, R.id.spin_C_5, R.id.spin_C_6, R.id.spin_C_7, R.id.spin_C_8, R.id.spin_C_9 };
	int[] spin_d_ids = new int[] { R.id.spin_D_1, R.id.spin_D_2, R.id.spin_D_3, R.id.spin_D_4, R.id.spin_D_5, R.id.spin_D_6, R.id.spin_D_7, R.id.spin_D_8, R.id.spin_D_9 };
	private int nItem = Globals.NITEM_FDR;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fdr);

		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		
		// Forwards touches on the title and description to the activity's onTouchEvent so the
		// gesture detector sees swipes there. Returning false leaves the views' own handling
		// untouched.
		View.OnTouchListener otl = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				onTouchEvent(event);
				return false;
			}
		};
		findViewById(R.id.title).setOnTouchListener(otl);
		findViewById(R.id.description).setOnTouchListener(otl);

		ImageView imgv = (ImageView)findViewById(R.id.img_blue);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		// Sets the image to 30% of the screen width, e.g. 1080 px gives 1080*3/10 = 324.
		// Multiplying first keeps integer division from turning 3/10 into 0.
		params.width = getResources().getDisplayMetrics().widthPixels * 3/10;
		imgv.setLayoutParams(params);

		for(int i = 0; i < nItem; i++)
			chb_array[i] = (CheckBox)findViewById(chb_ids[i]);
		
		View.OnLongClickListener longclickListener = new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(Activity_FDR.this, Activity_BioAgent.class);

				// The same FDR_DANNO value is both the extra and the request code, so
				// onActivityResult can tell which row's D spinner receives the answer.
				switch(v.getId())
				{
					case R.id.spin_D_1:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_1);
						startActivityForResult(intent, Globals.FDR_DANNO_1);
						break;
					case R.id.spin_D_2:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_2);
						startActivityForResult(intent, Globals.FDR_DANNO_2);
						break;
					case R.id.spin_D_3:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_3);
						startActivityForResult(intent, Globals.FDR_DANNO_3);
						break;
					case R.id.spin_D_4:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_4);
						startActivityForResult(intent, Globals.FDR_DANNO_4);
						break;
					case R.id.spin_D_5:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_5);
						startActivityForResult(intent, Globals.FDR_DANNO_5);
						break;
					case R.id.spin_D_6:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_6);
						startActivityForResult(intent, Globals.FDR_DANNO_6);
						break;
					case R.id.spin_D_7:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_7);
						startActivityForResult(intent, Globals.FDR_DANNO_7);
						break;
					case R.id.spin_D_8:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_8);
						startActivityForResult(intent, Globals.FDR_DANNO_8);
						break;
					case R.id.spin_D_9:
						intent.putExtra("fdr_item", Globals.FDR_DANNO_9);
						startActivityForResult(intent, Globals.FDR_DANNO_9);
						break;
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		};
		for(int i = 0; i < nItem; i++)
			((Spinner)findViewById(spin_d_ids[i])).setOnLongClickListener(longclickListener);

		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.btn_prev:
						GoPrev(Activity_FDR.this);
						break;
					case R.id.btn_next:
						GoNext(Activity_FDR.this);
						break;
				}
			}
		};
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);

		CheckBox.OnCheckedChangeListener chkListener = new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking a row enables both spinners of that row, and unchecking disables them.
				switch(buttonView.getId())
				{
					case R.id.chb_1:
						findViewById(R.id.spin_C_1).setEnabled(isChecked);
						findViewById(R.id.spin_D_1).setEnabled(isChecked);
						break;
					case R.id.chb_2:
						findViewById(R.id.spin_C_2).setEnabled(isChecked);
						findViewById(R.id.spin_D_2).setEnabled(isChecked);
						break;
					case R.id.chb_3:
						findViewById(R.id.spin_C_3).setEnabled(isChecked);
						findViewById(R.id.spin_D_3).setEnabled(isChecked);
						break;
					case R.id.chb_4:
						findViewById(R.id.spin_C_4).setEnabled(isChecked);
						findViewById(R.id.spin_D_4).setEnabled(isChecked);
						break;
					case R.id.chb_5:
						findViewById(R.id.spin_C_5).setEnabled(isChecked);
						findViewById(R.id.spin_D_5).setEnabled(isChecked);
						break;
					case R.id.chb_6:
						findViewById(R.id.spin_C_6).setEnabled(isChecked);
						findViewById(R.id.spin_D_6).setEnabled(isChecked);
						break;
					case R.id.chb_7:
						findViewById(R.id.spin_C_7).setEnabled(isChecked);
						findViewById(R.id.spin_D_7).setEnabled(isChecked);
						break;
					case R.id.chb_8:
						findViewById(R.id.spin_C_8).setEnabled(isChecked);
						findViewById(R.id.spin_D_8).setEnabled(isChecked);
						break;
					case R.id.chb_9:
						findViewById(R.id.spin_C_9).setEnabled(isChecked);
						findViewById(R.id.spin_D_9).setEnabled(isChecked);
						break;
				}
			}
		};
		for(int i = 0; i < nItem; i++)
			chb_array[i].setOnCheckedChangeListener(chkListener);
	}

	
	@Override
	public void onBackPressed()
	{
		// Starts the questionnaire list before the default Back handling finishes this activity.
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
		super.onBackPressed();
	}
	

	@Override
	public void onPause()
	{
		// Keys are fdr_checked_N, fdr_c_sel_N and fdr_d_sel_N with N counted from 1. commit writes
		// them synchronously, before the activity is paused.
		SharedPreferences settings = getSharedPreferences("AmBioRisk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		for(int i = 0; i < nItem; i++)
		{
			editor.putBoolean("fdr_checked_" + String.valueOf(i+1), chb_array[i].isChecked());
			editor.putInt("fdr_c_sel_" + String.valueOf(i+1), ((Spinner)findViewById(spin_c_ids[i])).getSelectedItemPosition());
			editor.putInt("fdr_d_sel_" + String.valueOf(i+1), ((Spinner)findViewById(spin_d_ids[i])).getSelectedItemPosition());
		}
		editor.commit();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SharedPreferences settings = getSharedPreferences("AmBioRisk", Context.MODE_PRIVATE);
		for(int i = 0; i < nItem; i++)
		{
			// With nothing saved, a row comes back unchecked at spinner position 0. Enabled state
			// is set explicitly because setChecked fires the listener only when the value changes.
			boolean isChecked = settings.getBoolean("fdr_checked_" + String.valueOf(i+1), false);
			chb_array[i].setChecked(isChecked);

			Spinner spin = (Spinner)findViewById(spin_c_ids[i]);
			spin.setEnabled(isChecked);
			spin.setSelection(settings.getInt("fdr_c_sel_" + String.valueOf(i+1), 0));

			Spinner spinD = (Spinner)findViewById(spin_d_ids[i]);
			spinD.setEnabled(isChecked);
			spinD.setSelection(settings.getInt("fdr_d_sel_" + String.valueOf(i+1), 0));
		}
	}
	
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && data != null)
		{
			// The result is 1-based and defaults to 1, so 1 selects position 0 and 3 selects
			// position 2. A canceled or empty result changes nothing.
			int danno = data.getIntExtra("fdr_result", 1);
			switch(requestCode)
			{
				case Globals.FDR_DANNO_1:
					((Spinner)findViewById(spin_d_ids[0])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_2:
					((Spinner)findViewById(spin_d_ids[1])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_3:
					((Spinner)findViewById(spin_d_ids[2])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_4:
					((Spinner)findViewById(spin_d_ids[3])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_5:
					((Spinner)findViewById(spin_d_ids[4])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_6:
					((Spinner)findViewById(spin_d_ids[5])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_7:
					((Spinner)findViewById(spin_d_ids[6])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_8:
					((Spinner)findViewById(spin_d_ids[7])).setSelection(danno -1, true);
					break;
				case Globals.FDR_DANNO_9:
					((Spinner)findViewById(spin_d_ids[8])).setSelection(danno - 1, true);
					break;
			}
			// Saves the new selection at once and reapplies the stored state to every row.
			onPause();
			onResume();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	        
	    int id = item.getItemId();
	    // Every menu item id is passed to Globals.ShowHelp, and returning true marks the selection
	    // as handled.
	    Globals.ShowHelp(this, id);
	    return true;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The detector sees each event first. The return value is still the default one.
		this.mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * The distances are in pixels and the velocity is in pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;			// event.getX()
		private static final int SWIPE_MAX_OFF_PATH = 250;			// event.getY()
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
		@Override
		public boolean onDown(MotionEvent event)
		{
			// Returning true on down keeps the detector tracking the gesture so onFling can be
			// reported.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
		{
			// Example: x from 500 to 300, y moving 40, velocityX -800. The y change 40 is within
			// 250, the x change 200 is at least 120, and speed 800 is at least 200. Since 500-300
			// = 200 > 120 this goes next: a leftward swipe moves forward, a rightward one moves
			// back.
			if(Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			else if(Math.abs(event1.getX() - event2.getX()) < SWIPE_MIN_DISTANCE)
				return false;
			else if(Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
				return false;
			else if(event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE)
				GoNext(Activity_FDR.this);
			else
				GoPrev(Activity_FDR.this);
			return true;
		}
	}
	
	private void GoPrev(Context ctx)
	{
		// Finishing after the start keeps this screen out of the back stack.
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_Danno.class);
		startActivity(intent);
		finish();
	}
	
	private void GoNext(Context ctx)
	{
		// Counts the checked rows and shows an alert instead of moving on when the count is 0.
		int n = 0;
		for(int i = 0; i < nItem; i++)
			if(chb_array[i].isChecked())
				n++;

		if(n == 0)
			Globals.AlertGeneric(ctx, "Selezionare almeno un Fattore di rischio!");
		else
		{
			Intent intent = new Intent();
			intent.setClass(ctx, Activity_F1.class);
			startActivity(intent);
			finish();
		}
	}
}
