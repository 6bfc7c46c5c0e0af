/*
 * Robolectric tests that drive the game one frame at a time and check its bars, ball, timer,
 * best-time storage, end-of-level dialog and loop lifecycle. Each test launches the game through
 * launch or play, which leaves it paused, so that only updateCourt and drawCourt move it. Taps,
 * jump and reachBasket build game moments from those calls. Results are read from the game's
 * fields, its preferences and the bitmap that ScreenShadow keeps as the screen.
 */
package com.obrerel.jumpball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JumpBallProcessTest {
	/**
	 * Kept so that tests can resume, pause and stop the same activity after launch.
	 */
	ActivityController<JumpBallProcess> controller;
	JumpBallProcess game;
	JumpBallProcess.SquashCourtView court;

	/**
	 * The game reads best times from this file: play(3) after storing Level3High=42 gives hiScore
	 * 42.
	 */
	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("heha",
				Context.MODE_PRIVATE);
	}

	/** Launches the game with the given intent and pauses its loop, so frames are stepped by hand. */
	void launch(Intent intent) {
		controller = Robolectric.buildActivity(JumpBallProcess.class, intent)
				.setup().pause();
		game = controller.get();
		court = game.squashCourtView;
	}

	void play(int level) {
		Bundle levels = new Bundle();
		levels.putInt("Level", level);
		launch(new Intent().putExtra("LevelsBundle", levels));
	}

	/**
	 * A full touch at the screen centre, down then up, is what starts a jump.
	 */
	void tap() {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, 540, 960, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_UP, 540, 960, 0));
	}

	/** Steps frames until the jump ends and returns the highest point reached. */
	int jump() {
		int top = game.ballPosition.y;
		// The 200-frame cap ends the loop even if a jump never lands, so a test fails instead of
		// hanging.
		for (int frame = 0; game.isClicked && frame < 200; frame++) {
			court.updateCourt();
			// Screen y grows downward, so the peak is the smallest y seen.
			top = Math.min(top, game.ballPosition.y);
		}
		return top;
	}

	int pixel(int x, int y) {
		// Drops the alpha byte so that colours compare as plain RGB.
		return ScreenShadow.screen.getPixel(x, y) & 0xffffff;
	}

	@Test
	public void launcherStartsLevelOneAndTheCourtIsDrawn() {
		JumpBallLauncher launcher = Robolectric.buildActivity(
				JumpBallLauncher.class).setup().get();
		assertTrue(launcher.isFinishing());
		// The intent the launcher started must carry the level bundle, or launch would throw as in
		// the next test.
		launch(shadowOf(launcher).getNextStartedActivity());
		court.drawCourt();

		assertEquals(1, game.level);
		assertEquals(0x141e46, pixel(10, 1000)); // background
		assertEquals(0x3cc85a, pixel(10, 1820)); // ground
		assertEquals(0x3cc85a, pixel(game.barPosition2.x - 10, game.barPosition2.y));
		assertEquals(0xdc283c, pixel(540, 90)); // basket
		assertEquals(0xff8c00, pixel(540, 1760)); // ball on the ground
		boolean text = false; // the white time line
		for (int x = 20; x < 300; x++)
			text |= pixel(x, 30) == 0xffffff;
		assertTrue(text);
	}

	@Test(expected = NullPointerException.class)
	public void launchWithoutLevelsBundleThrows() {
		launch(new Intent());
	}

	@Test
	public void levelFromIntentLoadsItsBestTimeAndBarSpeeds() {
		prefs().edit().putInt("Level3High", 42).commit();
		play(3);
		int x1 = game.barPosition1.x, x2 = game.barPosition2.x;
		int x3 = game.barPosition3.x, x4 = game.barPosition4.x;
		court.updateCourt();

		assertEquals(42, game.hiScore);
		// At level 3 in one frame, bars 1 and 3 move right by 15 and 21, and bars 2 and 4 move
		// left by 18 and 24.
		assertEquals(x1 + 15, game.barPosition1.x);
		assertEquals(x2 - 18, game.barPosition2.x);
		assertEquals(x3 + 21, game.barPosition3.x);
		assertEquals(x4 - 24, game.barPosition4.x);
	}

	@Test
	public void barTurnsBackAtEachEdge() {
		play(1);
		Point bar = new Point(1080, 0);
		// From x=1080 the bar moves left by 5 and the call answers false even though true was
		// passed. From x=0 it moves right and answers true.
		assertFalse(court.updateBarPositions(bar, 5, true));
		assertEquals(1075, bar.x);
		assertFalse(court.updateBarPositions(bar, 5, false));
		assertEquals(1070, bar.x);
		bar.x = 0;
		assertTrue(court.updateBarPositions(bar, 5, false));
		assertEquals(5, bar.x);
		assertTrue(court.updateBarPositions(bar, 5, true));
		assertEquals(10, bar.x);
	}

	@Test
	public void tapLiftsBallOneGapAndItLandsOnTheBarBelowThePeak() {
		play(1);
		game.level = 0; // bar 1 stands still at speed 0
		game.barPosition1.x = 540;
		tap();

		// From the ground at y=1760 the tap lifts the ball to y=1400, and it then stays on bar 1.
		assertEquals(1400, jump());
		assertTrue(game.isOnBar1);
		game.barPosition1.x = 300;
		// The ball follows the moving bar: x goes to 300, and y is 1406 whatever the bar's x.
		court.updateCourt();
		assertEquals(new Point(300, 1466 - 60), game.ballPosition);
	}

	@Test
	public void jumpThatMissesEveryBarFallsToTheGroundAndResetsThePeak() {
		play(1);
		game.level = 0;
		game.barPosition1.x = 540;
		tap();
		jump();
		court.updateCourt(); // rides bar 1: the next peak is one gap above it
		assertEquals(1022, game.ballUpperLimit);

		tap();
		court.updateCourt();
		// Both bars are moved away to x=0, so this jump lands on no bar.
		game.barPosition1.x = 0;
		game.barPosition2.x = 0;
		jump();

		assertFalse(game.isOnBar1 || game.isOnBar2);
		assertTrue(game.ballPosition.y >= 1760);
		// After the fall the next peak is back to 1406 from 1022.
		assertEquals(1406, game.ballUpperLimit);
	}

	/** Drops the ball into the basket with the timer at the given seconds. */
	void reachBasket(int seconds) {
		// Adding 500 ms keeps the whole-second count at exactly seconds despite time passing
		// before the draw. For 7 it reads 7500 ms, which gives 7.
		game.startTime = System.currentTimeMillis() - seconds * 1000 - 500;
		court.drawCourt();
		game.ballPosition.set(540, 20);
		game.toUp = false;
		game.isClicked = true;
		// Two frames carry the ball from y=20 into the basket. Idling the main looper then runs
		// the dialog that this posts.
		court.updateCourt();
		court.updateCourt();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void basketKeepsBestTimeShowsDialogAndStartsNextLevel() {
		prefs().edit().putInt("Level3High", 4).commit();
		play(2);
		reachBasket(7);

		// The 7 s time is stored under level 2. The game is now at level 3 with that level's best
		// time of 4 and the ball back on the ground.
		assertEquals(7, prefs().getInt("Level2High", 0));
		assertEquals(3, game.level);
		assertEquals(4, game.hiScore);
		assertEquals(new Point(540, 1760), game.ballPosition);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Excelent...!", shadowOf(dialog).getTitle());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		court.drawCourt();
		assertEquals(0, game.score);
		assertFalse(game.isFinishing());
		// The positive button started a fresh round with time 0. The negative button closes the
		// game.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void bestTimeIsKeptOnlyWhenNoneOrLower() {
		play(1);
		court.setLevelHighScore(1, 9);
		assertEquals(9, prefs().getInt("Level1High", 0));
		// 12 does not replace 9 because only a lower time is kept. 5 does replace it.
		court.setLevelHighScore(1, 12);
		assertEquals(9, prefs().getInt("Level1High", 0));
		court.setLevelHighScore(1, 5);
		assertEquals(5, prefs().getInt("Level1High", 0));
	}

	@Test
	public void levelSixIsKeptUnderLevel6HighAndWrapsToOne() {
		prefs().edit().putInt("Level6High", 30).commit();
		play(6);
		assertEquals(30, game.hiScore);
		// Level 9 also reads the Level6High entry here.
		assertEquals(30, court.getLevelHighScore(9));
		reachBasket(20);

		assertEquals(20, prefs().getInt("Level6High", 0));
		// Finishing level 6 stores under Level6High and moves to level 1.
		assertEquals(1, game.level);
	}

	@Test
	public void timerCountsWholeSecondsSinceStart() {
		play(1);
		// 2900 ms counts as 2 whole seconds.
		game.startTime = System.currentTimeMillis() - 2900;
		court.drawCourt();
		assertEquals(2, game.score);
	}

	@Test
	public void pauseStopsTheLoopAndResumeStartsANewOne() {
		play(1);
		Thread stopped = court.ourThread;
		// launch pauses right after setup, so the first loop thread has already ended.
		assertFalse(stopped.isAlive());

		controller.resume();
		assertNotSame(stopped, court.ourThread);
		assertTrue(court.ourThread.isAlive());

		controller.pause().stop();
		assertFalse(court.ourThread.isAlive());
		assertTrue(game.isFinishing());
	}

	@Test
	public void backKeyStopsTheLoopAndClosesTheGame() {
		play(1);
		controller.resume();
		// An unhandled key answers false and leaves the game open.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertFalse(court.ourThread.isAlive());
		assertTrue(game.isFinishing());
	}
}
