/*
 * Tests how the start screen handles the game data: what it sends to the game screen, what it
 * keeps from the result, what it reads back from its private file on the next start, and when it
 * shows the rate/share dialog. Each start() builds a new activity that loads from the same file,
 * so a second start shows what the first one saved. playAndReturn acts for the game screen by
 * delivering a RESULT_OK result that carries the data given.
 */
package com.quarilix.wordsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/**
	 * Each call creates a new activity, whose onCreate reads the saved file.
	 */
	static WordSquaresGameMainActivity start() {
		return Robolectric.buildActivity(WordSquaresGameMainActivity.class).setup().get();
	}

	/** Plays, and the game screen hands the data given back. */
	static ShadowActivity.IntentForResult playAndReturn(WordSquaresGameMainActivity main, WordSquaresGameData returned) {
		main.findViewById(R.id.play_Button).performClick();
		ShadowActivity.IntentForResult play = shadowOf(main).getNextStartedActivityForResult();
		// The result reaches onActivityResult as if the game screen had finished with RESULT_OK.
		shadowOf(main).receiveResult(play.intent, Activity.RESULT_OK, new Intent().putExtra("game_data", returned));
		// Idling lets the dialog fragment be added through the fragment manager before the caller
		// looks for it.
		ShadowLooper.idleMainLooper();
		return play;
	}

	static DialogFragment rateShareDialog(WordSquaresGameMainActivity main) {
		// Null when no fragment with that tag is attached.
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate_share");
	}

	@Test
	public void playHandsTheDataToTheGameAndSavesWhatComesBack() {
		WordSquaresGameMainActivity main = start();
		WordSquaresGameData sent = main.gameData;
		WordSquaresGameData returned = GameScreenTest.levelInProgress(GameScreenTest.SOLVED);
		returned.curScore = 77777;

		ShadowActivity.IntentForResult play = playAndReturn(main, returned);
		assertEquals(PlayWordSquaresGame.class.getName(), play.intent.getComponent().getClassName());
		// The same object goes out in the intent, and the returned one replaces it rather than
		// being merged into it.
		assertSame(sent, play.intent.getParcelableExtra("game_data"));
		assertSame(returned, main.gameData);
		assertNull(rateShareDialog(main));

		// A new start reads what onActivityResult saved.
		WordSquaresGameMainActivity next = start();
		assertEquals(77777, next.gameData.curScore);
		assertEquals(returned.words, next.gameData.words);

		// After game over, Play starts a new game.
		next.gameData.gameOver = true;
		next.findViewById(R.id.play_Button).performClick();
		// Play resets finished data before starting, so gameOver clears and the score goes back to
		// START_SCORE.
		assertFalse(next.gameData.gameOver);
		assertEquals(WordSquaresGameData.START_SCORE, next.gameData.curScore);
	}

	@Test
	public void newGameFilesTheUnfinishedScore() {
		WordSquaresGameMainActivity main = start();
		main.gameData.curScore = 64000;
		main.findViewById(R.id.new_game_Button).performClick();
		// 64000 is over 50000, so reset files it, and the empty table puts it first.
		assertEquals(64000, main.gameData.highScores[0]);
		assertEquals(WordSquaresGameData.START_SCORE, main.gameData.curScore);
		// New Game then opens the game screen with the reset data.
		assertSame(main.gameData, shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra("game_data"));
	}

	@Test
	public void damagedSavedFileGivesFreshData() throws Exception {
		// A save cut short after its version and score.
		Parcel parcel = Parcel.obtain();
		// Only a version int and a long are written, and the rest of the fields are missing.
		parcel.writeInt(31);
		parcel.writeLong(64000);
		FileOutputStream out = start().openFileOutput(WordSquaresGameMainActivity.DATA_FILE, 0);
		out.write(parcel.marshall());
		out.close();

		// The damaged file yields the defaults of new data: the start score instead of 64000, an
		// empty top score and end level 18, the pickers' maximum.
		WordSquaresGameData data = start().gameData;
		assertEquals(WordSquaresGameData.START_SCORE, data.curScore);
		assertEquals(0, data.highScores[0]);
		assertEquals(18, data.endLevel);
	}

	@Test
	public void rateShareDialogAtTheThresholdUntilDontAsk() {
		ActivityController<WordSquaresGameMainActivity> controller =
				Robolectric.buildActivity(WordSquaresGameMainActivity.class).setup();
		WordSquaresGameMainActivity main = controller.get();
		WordSquaresGameData returned = new WordSquaresGameData();
		// 50 completed levels are enough for the dialog to show when this result arrives.
		returned.allTimeLevelsCompleted = 50;
		playAndReturn(main, returned);

		// The first showing hides "don't ask".
		DialogFragment dialog = rateShareDialog(main);
		View box = dialog.requireView().findViewById(R.id.dont_ask_CheckBox);
		assertEquals(View.INVISIBLE, box.getVisibility());
		// Showing the dialog records the view in rateShareDialogViewed.
		assertEquals(1, returned.rateShareDialogViewed);
		dialog.requireView().findViewById(R.id.not_now_Button).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(rateShareDialog(main));
		// Not now dismisses the dialog and starts the count again from 0.
		assertEquals(0, returned.allTimeLevelsCompleted);

		returned.allTimeLevelsCompleted = 50;
		playAndReturn(main, returned);
		dialog = rateShareDialog(main);
		box = dialog.requireView().findViewById(R.id.dont_ask_CheckBox);
		// On the second showing the checkbox is visible, and checking it before Not now leaves the
		// count at -1.
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		dialog.requireView().findViewById(R.id.not_now_Button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(-1, returned.allTimeLevelsCompleted);

		// The choice outlives the start screen: Back, then the app opened again.
		controller.pause().stop().destroy();
		WordSquaresGameMainActivity next = start();
		assertEquals(-1, next.gameData.allTimeLevelsCompleted);
		assertEquals(1, next.gameData.rateShareDialogViewed);
		// A count of -60 is still below the threshold, so no dialog appears.
		next.gameData.allTimeLevelsCompleted = -60;
		playAndReturn(next, next.gameData);
		assertNull(rateShareDialog(next));
	}

	@Test
	public void rateAndShareOpenTheStorePage() {
		WordSquaresGameMainActivity main = start();
		WordSquaresGameData returned = new WordSquaresGameData();
		returned.allTimeLevelsCompleted = 50;
		playAndReturn(main, returned);
		rateShareDialog(main).requireView().findViewById(R.id.rate_Button).performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.quarilix.wordsquares", rate.getDataString());
		// Rate resets the count to 0, as Not now does.
		assertEquals(0, returned.allTimeLevelsCompleted);

		returned.allTimeLevelsCompleted = 50;
		playAndReturn(main, returned);
		rateShareDialog(main).requireView().findViewById(R.id.share_Button).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text ends with the store page address.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.quarilix.wordsquares"));
	}

	@Test
	public void optionsReachTheGameDataAndAreKept() {
		WordSquaresGameMainActivity main = start();
		// Each click reaches optionClicked, which reads every option widget back into the data and
		// saves it.
		main.findViewById(R.id.music_CheckBox).performClick();
		main.findViewById(R.id.mono_CheckBox).performClick();
		main.findViewById(R.id.preview_RadioButton).performClick();
		NumberPicker start = main.findViewById(R.id.start_level_NumberPicker);
		// The pickers' listeners are called directly with the new values, and each call stores one
		// level and saves.
		shadowOf(start).getOnValueChangeListener().onValueChange(start, 1, 5);
		NumberPicker end = main.findViewById(R.id.end_level_NumberPicker);
		shadowOf(end).getOnValueChangeListener().onValueChange(end, 18, 7);

		WordSquaresGameData data = main.gameData;
		assertFalse(data.playSound);
		assertTrue(data.playEffects);
		assertFalse(data.monoBlocks);
		assertFalse(data.showGrid);
		assertTrue(data.previewMode);
		assertEquals(5, data.startLevel);
		assertEquals(7, data.endLevel);

		WordSquaresGameMainActivity next = start();
		// The next start holds a different object, read back from the file, and its widgets are
		// set from it.
		assertNotSame(data, next.gameData);
		assertFalse(((CheckBox) next.findViewById(R.id.music_CheckBox)).isChecked());
		assertTrue(((CheckBox) next.findViewById(R.id.effects_CheckBox)).isChecked());
		assertTrue(((RadioButton) next.findViewById(R.id.preview_RadioButton)).isChecked());
		assertFalse(((RadioButton) next.findViewById(R.id.grid_RadioButton)).isChecked());
		assertEquals(5, ((NumberPicker) next.findViewById(R.id.start_level_NumberPicker)).getValue());
		assertEquals(7, ((NumberPicker) next.findViewById(R.id.end_level_NumberPicker)).getValue());
	}
}
