/*
 * Stand-in for the phone, run under Robolectric by the README's start command. It opens the app as a
 * home screen does, follows the launcher into the game with the intent it was given, lets the game
 * loop run, touches the screen at the times in -Dtaps (milliseconds after the start), then saves the
 * screen to target/screen.png and prints the level, the time, the best time and any dialog's title.
 */
package com.obrerel.jumpball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void run() throws Exception {
		Context home = RuntimeEnvironment.getApplication();
		Intent launch = home.getPackageManager().getLaunchIntentForPackage(
				home.getPackageName());
		Activity launcher = Robolectric.buildActivity(activity(launch), launch)
				.setup().get();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(activity(started), started).setup();
		JumpBallProcess game = (JumpBallProcess) controller.get();
		long start = System.currentTimeMillis();
		long end = start + 1000;
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty())
				continue;
			end = start + Long.parseLong(tap.trim());
			Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
			game.dispatchTouchEvent(MotionEvent.obtain(0, 0,
					MotionEvent.ACTION_DOWN, 540, 960, 0));
			game.dispatchTouchEvent(MotionEvent.obtain(0, 0,
					MotionEvent.ACTION_UP, 540, 960, 0));
			end += 300;
		}
		Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			ScreenShadow.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Level: " + game.level + " Time: " + game.score
				+ " Best Time: " + game.hiScore + " Dialog: "
				+ (dialog == null ? "none" : shadowOf(dialog).getTitle()));
	}

	static Class<? extends Activity> activity(Intent intent) throws Exception {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(
				Activity.class);
	}
}
