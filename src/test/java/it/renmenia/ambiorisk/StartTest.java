package it.renmenia.ambiorisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher screen starts behind the licence check. It is also the README's start
 * command, so it prints which screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensKeyLockPastTheTrialDates() {
		Activity_ListaLibretti main = Robolectric.buildActivity(Activity_ListaLibretti.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("Activity_ListaLibretti started; next screen: " + next.getComponent().getClassName());

		assertEquals(KeyLockActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// The rest of onCreate still ran: the list has its adapter.
		assertTrue(((ListView) main.findViewById(R.id.lv_1)).getAdapter() instanceof Libretto_ItemAdapter);
	}
}
