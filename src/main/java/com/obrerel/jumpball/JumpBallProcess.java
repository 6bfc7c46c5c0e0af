/*
 * Runs a one-touch jumping game: a ball climbs four horizontally sweeping bars to a basket at the
 * top while a timer counts seconds, and the best (lowest) time per level is kept in shared
 * preferences. The activity sizes the court from the screen in onCreate, and the inner surface
 * view runs a loop on its own thread that moves the bars and ball, draws a frame and then sleeps
 * to hold the frame rate. Touches on the UI thread set flags that the game thread reads on its
 * next update. The activity's lifecycle and back-key handlers start and stop that loop.
 */
package com.obrerel.jumpball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;
import java.util.logging.Handler;

public class JumpBallProcess extends Activity {
	SquashCourtView squashCourtView;
	Display display;
	Point size;
	long lastFrameTime;
	int fps;
	int screenWidth;
	int screenHeight;
	int lives;
	int ballWidth;
	boolean up;
	boolean left;
	boolean right;
	boolean down;
	boolean r_left;
	boolean r_right;
	/**
	 * At most one of these flags, or isOnBarFinish, is set at a time; while one is set, the ball
	 * rides that bar each frame.
	 */
	boolean isOnBar1;
	boolean isOnBar2;
	boolean isOnBar3;
	boolean isOnBar4;
	int score;
	int barSpeed;
	Bitmap bmp_bar, bmp_ball, bmp_base, bmp_background, bmp_basket;
	Point ballPosition;
	int racketWidth;
	int racketHeight;
	Point racketPosition;
	Point clickPosition;
	int barWidth;
	int barHeight;
	int effectiveScreenHeight;
	int barSeperationDistance;
	Point barPosition1;
	Point barPosition2;
	Point barPosition3;
	Point barPosition4;
	Point finishBarPosition;
	int screenBaseHeight;
	private SoundPool soundPool;
	int sample1 = -1;
	int sample2 = -1;
	/**
	 * Current direction of each bar; updateBarPositions returns the new value, which is stored
	 * back here every frame.
	 */
	boolean toRight1;
	boolean toRight2;
	boolean toRight3;
	boolean toRight4 = false;
	boolean isOnBarFinish = false;
	boolean toUp = true;

	/**
	 * Makes putBallOnBar compute the jump ceiling once per landing instead of every frame; a new
	 * jump clears it.
	 */
	boolean upperLimitCalculated = false;

	/**
	 * Set once the bitmaps are decoded and scaled, so drawCourt loads them only on its first valid
	 * frame.
	 */
	boolean isBackgroundApplied = false;

	SharedPreferences.Editor editor;
	SharedPreferences prefs;

	String dataName = "heha";
	String intData = "huha";
	int defaultInt = 0;
	int hiScore = 0;

	Handler mHandler;

	double ballSpeed = 0;

	Canvas canvas;
	boolean isClicked;
	long startTime;
	int ballBounceCount = 0;
	int ballDownCount = 0;

	/**
	 * Smallest y the ball may reach while rising; screen y grows downward, so a smaller value is
	 * higher up.
	 */
	int ballUpperLimit = 0;

	int level = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		squashCourtView = new SquashCourtView(this);
		setContentView(squashCourtView);
		prefs = getSharedPreferences(dataName, MODE_PRIVATE);
		editor = prefs.edit();

		display = getWindowManager().getDefaultDisplay();
		size = new Point();

		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		racketHeight = 10;

		racketPosition = new Point();
		racketPosition.x = 0;
		racketPosition.y = screenHeight - 400;
		racketWidth = screenWidth / 9;
		lives = 3;
		clickPosition = new Point();
		clickPosition.x = 10;
		clickPosition.y = 20;

		// The court runs from a floor 100 px above the screen bottom and spans five equal gaps.
		// With a 1080x1920 screen: floor 1820, gap 1770/5 = 354, bars at y 1466, 1112, 758 and
		// 404, and the basket at 50.
		effectiveScreenHeight = screenHeight - 100 - 50;
		screenBaseHeight = screenHeight - 100;
		barSeperationDistance = effectiveScreenHeight / 5;
		barPosition1 = new Point();
		barPosition1.x = 0;
		barPosition1.y = screenBaseHeight - barSeperationDistance;

		barPosition2 = new Point();
		barPosition2.x = screenWidth;
		barPosition2.y = screenBaseHeight - (barSeperationDistance * 2);

		barPosition3 = new Point();
		barPosition3.x = 0;
		barPosition3.y = screenBaseHeight - (barSeperationDistance * 3);

		barPosition4 = new Point();
		barPosition4.x = screenWidth;
		barPosition4.y = screenBaseHeight - (barSeperationDistance * 4);

		finishBarPosition = new Point();
		finishBarPosition.x = screenWidth / 2;
		finishBarPosition.y = screenBaseHeight - (barSeperationDistance * 5);

		// For a 1080-wide screen: ballWidth 30 (a radius, since the ball bitmap is 60 square),
		// ball rest y 1820 - 60 = 1760, bars 120 by 30, and a first ceiling of 1760 - 354 = 1406,
		// one gap above the floor.
		ballWidth = (screenWidth / 35);
		ballPosition = new Point();
		ballPosition.x = (screenWidth / 2);
		ballPosition.y = screenBaseHeight - (ballWidth * 2);
		barWidth = ballWidth * 4;
		barHeight = ballWidth;
		ballUpperLimit = screenBaseHeight - (ballWidth * 2)
				- (barSeperationDistance * 1);
		isBackgroundApplied = false;
		startTime = System.currentTimeMillis();

	}

	class SquashCourtView extends SurfaceView implements Runnable {
		Thread ourThread = null;
		SurfaceHolder ourHolder;
		volatile boolean playing;
		Paint paint;

		public SquashCourtView(Context context) {
			super(context);
			ourHolder = getHolder();
			paint = new Paint();

			// The view is built before onCreate assigns prefs, so the constructor opens the
			// preferences itself to read the level's best time. The level comes from the launching
			// intent's bundle.
			prefs = getSharedPreferences(dataName, MODE_PRIVATE);

			level = getIntent().getBundleExtra("LevelsBundle").getInt("Level");
			hiScore = getLevelHighScore(level);

			down = true;

			Random rand = new Random();
			int rand_int1 = rand.nextInt(3);
			switch (rand_int1) {

			case 0:
				left = true;
				right = false;
				break;

			case 1:
				left = false;
				right = true;
				break;

			case 2:
				left = false;
				right = false;
				break;

			}

		}

		@Override
		public void run() {
			while (playing) {
				updateCourt();

				drawCourt();

				controlFPS();
			}
		}

		/**
		 * Moves one bar by speed and bounces it between the screen edges. At or past an edge the
		 * bar is pushed back inward and its direction is forced. For example, x = 0 with speed 5
		 * gives x = 5 and true, and later moves keep adding until x reaches screenWidth.
		 */
		public boolean updateBarPositions(Point barPos, int speed, boolean right) {
			boolean toRight = right;
			if (barPos.x <= 0) {
				barPos.x = barPos.x + speed;
				toRight = true;
			} else if (barPos.x >= screenWidth) {
				barPos.x = barPos.x - speed;
				toRight = false;
			} else {
				if (toRight)
					barPos.x = barPos.x + speed;
				else
					barPos.x = barPos.x - speed;
			}
			return toRight;
		}

		/**
		 * Keeps the ball on a bar, so the ball follows the bar sideways. The ceiling is one gap
		 * plus a ball radius above the resting height. With the bar at y 1466: rest y 1466 - 30 -
		 * 30 = 1406, ceiling 1466 - 60 - 354 - 30 = 1022.
		 */
		public void putBallOnBar(Point barPos) {
			ballPosition.x = barPos.x;
			ballPosition.y = barPos.y - barHeight - ballWidth;
			if (!upperLimitCalculated) {
				ballUpperLimit = barPos.y - (ballWidth * 2)
						- (barSeperationDistance * 1) - barHeight;

				upperLimitCalculated = true;
			}
		}

		// Clears pixels close to the top-left pixel's colour, scanning each
		// row inwards from both edges until another colour is met.
		public Bitmap createTransparentBitmapFromBitmap(Bitmap bmp, int color) {
			final int picw = bmp.getWidth();
			final int pich = bmp.getHeight();
			int[] pix = new int[picw * pich];
			if (bmp != null) {
				bmp.getPixels(pix, 0, picw, 0, 0, picw, pich);

				int firstColor = pix[0];
				// Pixels are compared as whole packed ARGB ints against the top-left pixel, within
				// 10 from the left and 30 from the right. Only the edge runs are cleared, so
				// matching colours inside the shape stay.
				for (int y = 0; y < pich; ++y) { // From Left to Right

					for (int x = 0; x < picw; ++x) {
						int index = y * picw + x;
						if (((firstColor - 10) < pix[index])
								&& (pix[index] < (firstColor + 10))) {
							pix[index] = 0;
						} else
							break;
					}

					for (int x = picw - 1; x >= 0; --x) { // From right to left

						int index = y * picw + x;
						if (((firstColor - 30) < pix[index])
								&& (pix[index] < (firstColor + 30))) {
							pix[index] = 0;
						} else
							break;
					}
				}
			}
			return Bitmap.createBitmap(pix, picw, pich,
					Bitmap.Config.ARGB_4444);
		}

		/**
		 * Keeps the lowest time for each level, with 0 meaning none yet. A time of 12 replaces 0
		 * or 15 but not 9. Levels 1 to 5 have their own keys, and any other level uses the
		 * Level6High key.
		 */
		public void setLevelHighScore(int level, int score) {

			if (level == 1) {
				if (hiScore == 0)
					hiScore = score;
				else if (hiScore > score)
					hiScore = score;
				editor.putInt("Level1High", hiScore);
				editor.commit();

			} else if (level == 2) {
				if (hiScore == 0)
					hiScore = score;
				else if (hiScore > score)
					hiScore = score;
				editor.putInt("Level2High", hiScore);
				editor.commit();

			} else if (level == 3) {
				if (hiScore == 0)
					hiScore = score;
				else if (hiScore > score)
					hiScore = score;
				editor.putInt("Level3High", hiScore);
				editor.commit();

			} else if (level == 4) {
				if (hiScore == 0)
					hiScore = score;
				else if (hiScore > score)
					hiScore = score;
				editor.putInt("Level4High", hiScore);
				editor.commit();

			} else if (level == 5) {
				if (hiScore == 0)
					hiScore = score;
				else if (hiScore > score)
					hiScore = score;
				editor.putInt("Level5High", hiScore);
				editor.commit();
			} else {
				if (hiScore == 0)
					hiScore = score;
				else if (hiScore > score)
					hiScore = score;
				editor.putInt("Level6High", hiScore);
				editor.commit();
			}

		}

		public int getLevelHighScore(int level) {
			if (level == 1) {
				return prefs.getInt("Level1High", defaultInt);
			} else if (level == 2) {
				return prefs.getInt("Level2High", defaultInt);
			} else if (level == 3) {
				return prefs.getInt("Level3High", defaultInt);
			} else if (level == 4) {
				return prefs.getInt("Level4High", defaultInt);
			} else if (level == 5) {
				return prefs.getInt("Level5High", defaultInt);
			} else
				return prefs.getInt("Level6High", defaultInt);

		}

		public void updateCourt() {

			// Bar speeds rise with the level and differ per bar. At level 2 the four bars move 10,
			// 13, 16 and 19 px per frame.
			barSpeed = 5 * level;

			toRight1 = updateBarPositions(barPosition1, barSpeed, toRight1);
			toRight2 = updateBarPositions(barPosition2, barSpeed + 3, toRight2);
			toRight3 = updateBarPositions(barPosition3, barSpeed + 6, toRight3);
			toRight4 = updateBarPositions(barPosition4, barSpeed + 9, toRight4);

			// Bars move first, so the ball's position here is taken from the bar's new position in
			// this frame.
			if (isOnBar1) {
				putBallOnBar(barPosition1);
			} else if (isOnBar2) {
				putBallOnBar(barPosition2);
			} else if (isOnBar3) {
				putBallOnBar(barPosition3);
			} else if (isOnBar4) {
				putBallOnBar(barPosition4);
			} else if (isOnBarFinish) {
				putBallOnBar(finishBarPosition);
				setLevelHighScore(level, score);
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder adb;
						adb = new AlertDialog.Builder(JumpBallProcess.this);
						adb.setTitle("Excelent...!");
						adb.setMessage("Do you want to play next level?");
						adb.setPositiveButton("Next",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Restarts the timer, so the next level's time counts from
										// this press.
										startTime = System.currentTimeMillis();
									}
								});

						adb.setNegativeButton("Exit",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										finish();

									}

								});

						adb.show();
					}

				});

				if (level < 6)
					level = level + 1;
				else
					level = 1;
				isOnBarFinish = false;

				ballPosition.x = (screenWidth / 2);
				ballPosition.y = screenBaseHeight - (ballWidth * 2);
				ballUpperLimit = screenBaseHeight - (ballWidth * 2)
						- (barSeperationDistance * 1);
				hiScore = getLevelHighScore(level);
			}

			// A touch starts a jump from wherever the ball is, so it leaves any bar it rode.
			if (isClicked) {
				isOnBar1 = isOnBar2 = isOnBar3 = isOnBar4 = isOnBarFinish = false;
				upperLimitCalculated = false;

				// The rise moves ballWidth/2 px per frame until the ball passes the ceiling. From
				// 1760 with ceiling 1406 and 15 px steps, it takes 24 frames to reach 1400. The
				// next frame finds the ball above the ceiling and turns it downward.
				if (ballUpperLimit <= ballPosition.y && toUp) {
					ballPosition.y = ballPosition.y - ballWidth / 2;
					ballBounceCount = ballBounceCount + 1;
					toUp = true;
				} else
					toUp = false;

				if (!toUp) {

					if (ballPosition.y <= screenBaseHeight)
						ballPosition.y += (ballWidth / 2);
					else
						isClicked = false;

					// The distances run from the ball centre to each bar's centre point, measured
					// only while falling. The first one within two radii (60 px here) catches the
					// ball, in order: bar 1 to 4, then the basket.
					double dist1 = Math.sqrt(Math.pow(
							(ballPosition.x - barPosition1.x), 2)
							+ Math.pow((ballPosition.y - barPosition1.y), 2));

					double dist2 = Math.sqrt(Math.pow(
							(ballPosition.x - barPosition2.x), 2)
							+ Math.pow((ballPosition.y - barPosition2.y), 2));

					double dist3 = Math.sqrt(Math.pow(
							(ballPosition.x - barPosition3.x), 2)
							+ Math.pow((ballPosition.y - barPosition3.y), 2));

					double dist4 = Math.sqrt(Math.pow(
							(ballPosition.x - barPosition4.x), 2)
							+ Math.pow((ballPosition.y - barPosition4.y), 2));

					double distFinish = Math
							.sqrt(Math.pow(
									(ballPosition.x - finishBarPosition.x), 2)
									+ Math.pow(
											(ballPosition.y - finishBarPosition.y),
											2));

					if (dist1 <= (ballWidth * 2) && !toUp) {

						isOnBar1 = true;
						isClicked = false;
						toUp = true;
					} else if (dist2 <= (ballWidth * 2) && !toUp) {

						isOnBar2 = true;
						isClicked = false;
						toUp = true;
					}

					else if (dist3 <= (ballWidth * 2) && !toUp) {

						isOnBar3 = true;
						isClicked = false;
						toUp = true;
					}

					else if (dist4 <= (ballWidth * 2) && !toUp) {

						isOnBar4 = true;
						isClicked = false;
						toUp = true;
					}

					else if (distFinish <= (ballWidth * 2) && !toUp) {
						isOnBarFinish = true;

						isClicked = false;
						toUp = true;

					}
					// Reaching the floor ends the jump and sets the ceiling back to one gap above
					// the floor, so the next jump from there aims at bar 1.
					if (ballPosition.y >= (screenBaseHeight - ballWidth - barHeight)) {

						isClicked = false;
						toUp = true;
						ballUpperLimit = (screenBaseHeight - (ballWidth * 2) - barSeperationDistance);
					}
				}
			}

		}

		public void drawCourt() {

			if (ourHolder.getSurface().isValid()) {
				// Every lockCanvas is paired with the unlockCanvasAndPost below, which posts the
				// frame. The whole draw is skipped while the surface is not yet valid.
				canvas = ourHolder.lockCanvas();

				if (!isBackgroundApplied) {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.background);

					// scale the bitmap to the size of the screen
					bmp_background = Bitmap.createScaledBitmap(bmp, size.x,
							size.y, true);

					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.ball);

					bmp_ball = Bitmap.createScaledBitmap(bmp, ballWidth * 2,
							ballWidth * 2, true);

					bmp_ball = createTransparentBitmapFromBitmap(bmp_ball,
							Color.alpha(255));

					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.bar);

					bmp_bar = Bitmap.createScaledBitmap(bmp, barWidth,
							barHeight * 2, true);

					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.basket);

					bmp_basket = Bitmap.createScaledBitmap(bmp, barWidth,
							barWidth, true);

					bmp_basket = createTransparentBitmapFromBitmap(bmp_basket,
							Color.alpha(255));

					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.bar);

					bmp_base = Bitmap.createScaledBitmap(bmp, screenWidth,
							barHeight * 2, true);

					isBackgroundApplied = true;
				}
				canvas.drawBitmap(bmp_background, 0, 0, null);

				paint.setColor(Color.argb(255, 255, 255, 255));
				paint.setTextSize(30);
				// The score is whole seconds since startTime, so 12,500 ms shows 12. It is the
				// value saved when the basket is reached.
				long millis = System.currentTimeMillis() - startTime;
				score = (int) (millis / 1000);

				canvas.drawText("Time:" + score + " Best Time:" + hiScore
						+ "Level :" + level, 20, 40, paint);

				canvas.drawBitmap(bmp_base, 0, screenBaseHeight - barHeight,
						null);

				// Bars and the basket are drawn centred on their x, with the top at y - barHeight.
				// The bar bitmap is two barHeights tall.
				canvas.drawBitmap(bmp_bar, barPosition1.x - barWidth / 2,
						barPosition1.y - barHeight, null);
				canvas.drawBitmap(bmp_bar, barPosition2.x - barWidth / 2,
						barPosition2.y - barHeight, null);
				canvas.drawBitmap(bmp_bar, barPosition3.x - barWidth / 2,
						barPosition3.y - barHeight, null);
				canvas.drawBitmap(bmp_bar, barPosition4.x - barWidth / 2,
						barPosition4.y - barHeight, null);
				canvas.drawBitmap(bmp_basket, finishBarPosition.x - barWidth
						/ 2, finishBarPosition.y - barHeight, null);

				paint.setColor(Color.argb(255, 255, 255, 255));

				paint.setColor(Color.argb(255, 255, 255, 255));

				// The ball is drawn last so it sits on top, with its 2*ballWidth bitmap centred on
				// ballPosition.
				canvas.drawBitmap(bmp_ball, ballPosition.x - ballWidth,
						ballPosition.y - ballWidth, null);

				ourHolder.unlockCanvasAndPost(canvas);
			}

		}

		public void controlFPS() {

			// lastFrameTime is set after the sleep, so this measures only update and draw time.
			// The frame is padded to 15 ms: a 5 ms frame sleeps 10. The first call finds
			// lastFrameTime 0, so it never sleeps. The > 0 test keeps fps from dividing by zero.
			long timeThisFrame = (System.currentTimeMillis() - lastFrameTime);
			long timeToSleep = 15 - timeThisFrame;

			if (timeThisFrame > 0) {
				fps = (int) (1000 / timeThisFrame);
			}
			if (timeToSleep > 0) {

				try {
					Thread.sleep(timeToSleep);
				} catch (InterruptedException e) {

				}

			}

			lastFrameTime = System.currentTimeMillis();
		}

		// When the player quits
		public void pause() {

			// playing is volatile, so the loop thread sees the change. join then waits for its
			// current frame to finish. A second pause, as onPause then onStop, joins a thread that
			// has already ended and returns at once.
			playing = false;

			try {
				ourThread.join();
			} catch (InterruptedException e) {
			}
		}

		// When the player starts the game
		public void resume() {

			playing = true;

			// A thread can start only once, so each resume makes a new one over the same view.
			ourThread = new Thread(this);

			ourThread.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		if (racketPosition.x <= (screenWidth - racketWidth / 2)
				|| (racketPosition.x >= racketWidth / 2)) {
			switch (motionEvent.getAction()) {

			// Player has touched the screen
			case MotionEvent.ACTION_DOWN:

				// The half of the screen touched sets a direction flag, while the jump itself is
				// only flagged for the game thread's next update.
				if (motionEvent.getX() >= screenWidth / 2) {
					r_left = false;
					r_right = true;
				} else {
					r_left = true;
					r_right = false;
				}
				ballBounceCount = 0;
				ballDownCount = 0;
				isClicked = true;

				break;

			// Player has removed finger from screen
			case MotionEvent.ACTION_UP:
				r_right = false;
				r_left = false;

				clickPosition.x = (int) motionEvent.getX();
				clickPosition.y = (int) motionEvent.getY();
				break;
			}

		}
		// Returning true takes the whole gesture, so the ACTION_UP that follows a down also
		// arrives here.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping ends the loop and closes the activity, so the game does not come back from the
		// background.
		squashCourtView.pause();
		finish();
	}

	// This method executes when the player quits the game
	@Override
	protected void onPause() {
		super.onPause();

		// Tell the squashCourtView object to pause
		squashCourtView.pause();
	}

	// This method executes when the player starts the game
	@Override
	protected void onResume() {
		super.onResume();

		// Tell the squashCourtView object to resume
		squashCourtView.resume();
	}

	// Override will change back button functionality on normal phone.
	@Override
	public boolean onKeyDown(int Keycode, KeyEvent event) {
		boolean Result = false;

		// Only the back key is handled: it stops the loop before closing and returns true to
		// consume the key. Every other key returns false.
		switch (Keycode) {
		// The ANDROID phones BACK(return) key has been pressed
		case KeyEvent.KEYCODE_BACK:
			squashCourtView.pause();
			finish();

			Result = true;
			break;
		}
		return Result;
	}

}
