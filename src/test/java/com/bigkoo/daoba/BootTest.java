/*
 * Checks the first-start path from the boot screen: the guide comes first, then login once the
 * guide's start button has been tapped, and nothing at all when the boot screen is left with back.
 */
package com.bigkoo.daoba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.bigkoo.daoba.activity.BootActivity;
import com.bigkoo.daoba.activity.GuideActivity;
import com.bigkoo.daoba.activity.LoginActivity;
import com.bigkoo.daoba.application.DaobaApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** First start: the boot screen waits, then hands on to the guide until init is saved, then to login. */
public class BootTest extends AppTest {

	private Intent bootAndWait() {
		Robolectric.buildActivity(BootActivity.class).setup();
		// Advances the main looper two seconds of virtual time so the boot screen's delayed
		// hand-off runs, then returns the intent it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return nextStarted();
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		assertEquals(DaobaApplication.class, RuntimeEnvironment.getApplication().getClass());
		Intent guide = bootAndWait();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

		GuideActivity activity = launch(guide);
		((Button) activity.findViewById(R.id.btnStart)).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A second boot skips the guide, so tapping start must have saved the init flag.
		assertEquals(LoginActivity.class.getName(), bootAndWait().getComponent().getClassName());

		// back on the boot screen leaves the app: nothing is started afterwards
		ActivityController<BootActivity> boot = Robolectric.buildActivity(BootActivity.class).setup();
		boot.get().onBackPressed();
		// The activity is destroyed before its delay elapses; idling afterwards shows that no
		// delayed start survives it.
		boot.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(nextStarted());
	}
}
