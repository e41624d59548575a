package com.quarilix.wordsquares;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Start screen. It owns the game data, keeps it in a private file, hands it to the other screens
 * under the "game_data" extra and takes it back from the game screen.
 */
public class WordSquaresGameMainActivity extends FragmentActivity {

	static final String DATA_FILE = "game_data_" + WordSquaresGameData.FILE_CODE;
	static final int PLAY_REQUEST = 1;
	static final String STORE_PAGE = "market://details?id=";

	WordSquaresGameData gameData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		gameData = loadGameData();

		((CheckBox) findViewById(R.id.music_CheckBox)).setChecked(gameData.playSound);
		((CheckBox) findViewById(R.id.effects_CheckBox)).setChecked(gameData.playEffects);
		((CheckBox) findViewById(R.id.mono_CheckBox)).setChecked(gameData.monoBlocks);
		// showGrid wins over previewMode, as in WordSquaresGameData.writeToParcel.
		if (gameData.showGrid) {
			((RadioButton) findViewById(R.id.grid_RadioButton)).setChecked(true);
		} else if (gameData.previewMode) {
			((RadioButton) findViewById(R.id.preview_RadioButton)).setChecked(true);
		} else {
			((RadioButton) findViewById(R.id.words_RadioButton)).setChecked(true);
		}
		prepareLevelPicker(R.id.start_level_NumberPicker, gameData.startLevel);
		prepareLevelPicker(R.id.end_level_NumberPicker, gameData.endLevel);
	}

	// Levels 1 to 18 are the ones loadGrid knows.
	private void prepareLevelPicker(int id, int value) {
		NumberPicker picker = findViewById(id);
		picker.setMinValue(1);
		picker.setMaxValue(18);
		picker.setValue(value);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (picker.getId() == R.id.start_level_NumberPicker) {
					gameData.startLevel = newVal;
				} else {
					gameData.endLevel = newVal;
				}
				saveGameData();
			}
		});
	}

	public void optionClicked(View v) {
		gameData.playSound = ((CheckBox) findViewById(R.id.music_CheckBox)).isChecked();
		gameData.playEffects = ((CheckBox) findViewById(R.id.effects_CheckBox)).isChecked();
		gameData.monoBlocks = ((CheckBox) findViewById(R.id.mono_CheckBox)).isChecked();
		gameData.showGrid = ((RadioButton) findViewById(R.id.grid_RadioButton)).isChecked();
		gameData.previewMode = ((RadioButton) findViewById(R.id.preview_RadioButton)).isChecked();
		saveGameData();
	}

	// A game in progress continues; after game over a new one starts.
	public void playClicked(View v) {
		if (gameData.gameOver) {
			gameData.reset();
		}
		startGame();
	}

	// reset files an unfinished game over 50000 in the high scores.
	public void newGameClicked(View v) {
		gameData.reset();
		startGame();
	}

	private void startGame() {
		Intent intent = new Intent(this, PlayWordSquaresGame.class);
		intent.putExtra("game_data", gameData);
		startActivityForResult(intent, PLAY_REQUEST);
	}

	public void highScoresClicked(View v) {
		Intent intent = new Intent(this, WordSquaresViewHighScores.class);
		intent.putExtra("game_data", gameData);
		startActivity(intent);
	}

	public void instructionsClicked(View v) {
		startActivity(new Intent(this, WSInstructions.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PLAY_REQUEST && resultCode == RESULT_OK && data != null) {
			gameData = data.getParcelableExtra("game_data");
			saveGameData();
			// "Don't ask" leaves the count negative, so the dialog never shows again.
			if (gameData.allTimeLevelsCompleted >= gameData.askForRateShareOnOrAfter) {
				RateShareDialog.newInstance().show(getSupportFragmentManager(), "rate_share");
			}
		}
	}

	// Whatever changed the data since the last save, such as the rate/share choice, is kept.
	@Override
	protected void onPause() {
		super.onPause();
		saveGameData();
	}

	public void rate() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + getPackageName())));
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + STORE_PAGE + getPackageName());
		startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
	}

	// The file holds the parcel that WordSquaresGameData writes, whose first int is its version.
	void saveGameData() {
		Parcel parcel = Parcel.obtain();
		gameData.writeToParcel(parcel, 0);
		try {
			FileOutputStream out = openFileOutput(DATA_FILE, MODE_PRIVATE);
			out.write(parcel.marshall());
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		parcel.recycle();
	}

	// No file, or one that cannot be read, gives fresh data.
	private WordSquaresGameData loadGameData() {
		Parcel parcel = Parcel.obtain();
		try {
			FileInputStream in = openFileInput(DATA_FILE);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			parcel.setDataPosition(0);
			return WordSquaresGameData.CREATOR.createFromParcel(parcel);
		} catch (Exception ex) {
			return new WordSquaresGameData();
		} finally {
			parcel.recycle();
		}
	}
}
