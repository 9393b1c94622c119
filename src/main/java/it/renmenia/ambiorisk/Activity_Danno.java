/*
 * Shows an explanation page with a blue bar one fifth of the screen wide, and moves through the
 * wizard. Prev or a rightward swipe opens Activity_Questionario, while next or a leftward swipe
 * opens Activity_FDR, and each of these finishes this page. Touches on the title and the
 * description are fed to a gesture detector, whose listener tells a swipe apart by straightness,
 * distance and speed. Back reopens Activity_ListaQuestionari, and each menu item opens help.
 */
package it.renmenia.ambiorisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Second page of the wizard: it explains D, P and C. It holds no answers.
 */
public class Activity_Danno extends Activity {

	private GestureDetectorCompat mDetector;	//Per lo swipe

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_danno);

		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Routes the view's touches through the activity's onTouchEvent so the detector
				// sees them; returning false leaves the view's own touch handling in place.
				onTouchEvent(event);
				return false;
			}
		};
		findViewById(R.id.title).setOnTouchListener(otl);
		findViewById(R.id.description).setOnTouchListener(otl);

		// Definizione dimensioni del "blu": 20% dello schermo
		ImageView imgv = (ImageView)findViewById(R.id.img_blue);
		ViewGroup.LayoutParams params = imgv.getLayoutParams();
		// Multiplies before dividing so the integer result is not truncated early; for example,
		// 1080 px * 2 / 10 gives 216 px.
		params.width = (this.getResources().getDisplayMetrics().widthPixels) * 2 /10;
		imgv.setLayoutParams(params);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_prev: //indietro
					GoPrev(Activity_Danno.this);
					break;
				case R.id.btn_next: //avanti
					GoNext(Activity_Danno.this);
					break;
				}
			}
		};
		findViewById(R.id.btn_prev).setOnClickListener(clickListener);
		findViewById(R.id.btn_next).setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, Activity_ListaQuestionari.class);
		startActivity(intent);
		// Starts the list screen before the default back handling finishes this page.
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item goes to Globals.ShowHelp, and returning true marks it handled.
		Globals.ShowHelp(this, item.getItemId());
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		this.mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void GoPrev(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_Questionario.class);
		startActivity(intent);
		// finish keeps only one wizard page on the back stack.
		finish();
	}

	private void GoNext(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, Activity_FDR.class);
		startActivity(intent);
		finish();
	}

	// ====== Gesture Listener =======================================
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is required: otherwise the detector drops the gesture and
			// onFling is never called.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			// The difference is positive when the finger moves left.
			float diff = event1.getX() - event2.getX();
			// Rejects a gesture that drifts vertically more than SWIPE_MAX_OFF_PATH, is shorter
			// than SWIPE_MIN_DISTANCE, or is slower horizontally than SWIPE_THRESHOLD_VELOCITY.
			if (Math.abs(event1.getY() - event2.getY()) > Globals.SWIPE_MAX_OFF_PATH || Math.abs(diff) < Globals.SWIPE_MIN_DISTANCE
					|| Math.abs(velocityX) < Globals.SWIPE_THRESHOLD_VELOCITY)
				return false;
			// verso sinistra avanti, verso destra indietro
			if (diff > 0) GoNext(Activity_Danno.this);
			else GoPrev(Activity_Danno.this);
			// The swipe is reported as consumed only after it has navigated.
			return true;
		}
	}
}
