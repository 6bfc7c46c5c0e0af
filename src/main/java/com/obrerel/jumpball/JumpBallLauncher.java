package com.obrerel.jumpball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry: starts the game at level 1 with the "LevelsBundle" extra that
 * JumpBallProcess reads, then finishes, so the game's Exit closes the app.
 */
public class JumpBallLauncher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle levels = new Bundle();
		levels.putInt("Level", 1);
		startActivity(new Intent(this, JumpBallProcess.class).putExtra(
				"LevelsBundle", levels));
		finish();
	}
}
