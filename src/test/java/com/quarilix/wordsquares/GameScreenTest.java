/*
 * Drives the game screen end to end. play builds the start screen, puts the chosen game data in
 * it, presses Play and opens PlayWordSquaresGame from the intent this produces, so the test can
 * keep asserting on the same data object after each move. Moves are real touch events at cell
 * centres, worked out with the view's own board geometry. Results are read back from workGrid, the
 * score, the continue button, toasts, media player states and pixel counts in drawn frames. Both
 * boards are a 4 x 4 level one slide from solved, so scoring, completion and game over each take a
 * single gesture.
 */
package com.quarilix.wordsquares;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	// A 4 x 4 level: WATT and OUTS across, WHOM and TOTE down; its empty cell is the corner.
	static final String[] SOLVED = {"WATT", "H!O!", "OUTS", "M!E!"};
	// The solved board with S moved down into the empty corner: only OUTS is broken.
	static final String[] ONE_SLIDE_LEFT = {"WATT", "H!O!", "OUT ", "M!ES"};

	ActivityController<PlayWordSquaresGame> controller;
	PlayWordSquaresGame game;
	WordSquaresGameView view;

	@Before
	public void mediaInfo() {
		// Gives every MediaPlayer source a duration of 1000 ms and no preparation delay, so the
		// shadowed players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Game data for level 1 of a game in progress, on the board given. */
	static WordSquaresGameData levelInProgress(String[] board) {
		WordSquaresGameData data = new WordSquaresGameData();
		data.gridSize = 4;
		data.curScore = 60000;
		data.endRow = 3;
		data.endCol = 3;
		data.words.addAll(Arrays.asList("OUTS", "TOTE", "WATT", "WHOM"));
		// gameGrid0 holds the solution by rows and gameGrid1 the same solution transposed, so
		// column words read as rows; workGrid gets the board passed in, and the end cell (3, 3) is
		// a black '!' cell in the solution.
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				data.gameGrid0[row][col] = SOLVED[row].charAt(col);
				data.gameGrid1[col][row] = SOLVED[row].charAt(col);
				data.workGrid[row][col] = board[row].charAt(col);
			}
		}
		return data;
	}

	/** Opens the game screen as the start screen's Play does. */
	void play(WordSquaresGameData data) {
		// The real start screen is built so that its own Play handler makes the intent, with the
		// data under the game_data extra.
		WordSquaresGameMainActivity main = Robolectric.buildActivity(WordSquaresGameMainActivity.class).setup().get();
		main.gameData = data;
		main.findViewById(R.id.play_Button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// setup creates and resumes the game screen; idling the main looper then runs posted work,
		// such as the level toast, before any assertion.
		controller = Robolectric.buildActivity(PlayWordSquaresGame.class, intent).setup();
		game = controller.get();
		view = game.wordSquaresGameView;
		ShadowLooper.idleMainLooper();
	}

	Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// Board geometry as WordSquaresGameView computes it.
	int blockSize() {
		// A margin of width/2/7/3 comes off before dividing by the grid size: a width of 480 gives
		// 240/7 = 34, 34/3 = 11 and (480 - 11) / 4 = 117 for a 4 x 4 board. Each integer division
		// must match the view's, or touches land in the wrong cell.
		return (view.getWidth() - (view.getWidth() / 2) / 7 / 3) / game.gameData.gridSize;
	}

	int boardTop() {
		// The board sits at the bottom, raised by half that margin: with a height of 800 and the
		// numbers above, 800 - 468 - 5 = 327.
		return view.getHeight() - blockSize() * game.gameData.gridSize - (view.getWidth() / 2) / 7 / 3 / 2;
	}

	float[] cellCentre(int row, int col) {
		// The board is centred across, and each result is the middle of a cell, worked out in ints
		// before becoming floats.
		int gridStartX = (view.getWidth() - blockSize() * game.gameData.gridSize) / 2;
		return new float[] {gridStartX + col * blockSize() + blockSize() / 2, boardTop() + row * blockSize() + blockSize() / 2};
	}

	void touch(int action, int row, int col) {
		float[] xy = cellCentre(row, col);
		// One event with down time, event time and meta state all 0, sent straight to the view's
		// handler.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, xy[0], xy[1], 0));
	}

	/** Drags the block at row, col into the neighbouring cell, as a finger does. */
	void slide(int row, int col, int toRow, int toCol) {
		// A frame is drawn before the touches and another after them, so the gesture runs against
		// a drawn board and its effects reach a frame.
		draw();
		touch(MotionEvent.ACTION_DOWN, row, col);
		touch(MotionEvent.ACTION_MOVE, toRow, toCol);
		touch(MotionEvent.ACTION_UP, toRow, toCol);
		draw();
	}

	String board() {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < game.gameData.gridSize; row++) {
			// Each row of workGrid is cut to gridSize and ended with '/'; the blank shows as a
			// space.
			sb.append(new String(game.gameData.workGrid[row], 0, game.gameData.gridSize)).append('/');
		}
		return sb.toString();
	}

	static int count(Bitmap bitmap, int top, int bottom, int color) {
		// Counts exact pixel matches over the rows from top up to bottom, across the whole width,
		// so blended edge pixels are not counted.
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) n++;
			}
		}
		return n;
	}

	@Test
	public void freshGameOpensTheStartLevelScrambled() {
		WordSquaresGameData data = new WordSquaresGameData();
		// New data has no level in progress, so opening the screen loads level 1 as a 4 x 4 board
		// with a score of 50000.
		play(data);

		assertSame(data, game.gameData);
		assertEquals(4, data.gridSize);
		assertEquals(50000, data.curScore);
		assertEquals("Level 1", ShadowToast.getTextOfLatestToast());
		assertFalse(data.previewing);
		// The blank is left on the end cell, which is a black cell in the solution.
		assertEquals(' ', data.workGrid[data.endRow][data.endCol]);
		assertEquals('!', data.gameGrid0[data.endRow][data.endCol]);
		// The scramble only moves letters.
		StringBuilder solved = new StringBuilder(), scrambled = new StringBuilder();
		for (int row = 0; row < 4; row++) {
			solved.append(data.gameGrid0[row], 0, 4);
			scrambled.append(data.workGrid[row], 0, 4);
		}
		// Black cells are dropped from both sides, and the blank from the scramble, before the
		// letters are sorted and compared.
		char[] a = solved.toString().replace("!", "").toCharArray(), b = scrambled.toString().replace("!", "").replace(" ", "").toCharArray();
		Arrays.sort(a);
		Arrays.sort(b);
		assertEquals(new String(a), new String(b));
		// The level's words are the runs of letters across and down.
		assertEquals(4, data.words.size());
		assertEquals(View.GONE, game.continueButton.getVisibility());
	}

	@Test
	public void slidesScoreByTheWordsTheyFormAndBreak() {
		WordSquaresGameData data = levelInProgress(ONE_SLIDE_LEFT);
		data.curScore = 3000;
		play(data);
		// Height of the score band at the top, where digit colours are counted.
		int scoreBottom = (view.getWidth() / 2) / 7 * 4 / 3;

		// E has a letter above it all the way up, a black cell left and S then the edge right.
		slide(3, 2, 3, 3);
		assertEquals("WATT/H!O!/OUT /M!ES/", board());
		// Pushing E against S moves nothing, so the board and the score stay as they were.
		assertEquals(3000, data.curScore);

		// O pushes U and T right into the empty cell, breaking WHOM and TOTE.
		slide(2, 0, 2, 1);
		assertEquals("WATT/H!O!/ OUT/M!ES/", board());
		// O, U and T shift right and break WHOM and TOTE, so 3000 falls by 4000 to -1000: 2000 for
		// each word broken.
		assertEquals(-1000, data.curScore);
		// A negative score is drawn in red digits.
		assertTrue(count(draw(), 0, scoreBottom, Color.RED) > 0);

		slide(2, 1, 2, 0);
		assertEquals("WATT/H!O!/O UT/M!ES/", board());
		// O moving back re-forms WHOM alone, since U still breaks TOTE, and the score rises by
		// 2000 to 1000.
		assertEquals(1000, data.curScore);
		Bitmap score = draw();
		assertEquals(0, count(score, 0, scoreBottom, Color.RED));
		assertTrue(count(score, 0, scoreBottom, Color.BLACK) > 0);

		slide(2, 2, 2, 1);
		assertEquals("WATT/H!O!/OU T/M!ES/", board());
		// U moving into the blank makes and breaks no word, and the slide costs 26.
		assertEquals(1000 - 26, data.curScore);
		assertFalse(data.waitingForTap);
	}

	@Test
	public void hintIsTheSolutionGridOrTheWordListWithFoundWordsLighter() {
		WordSquaresGameData data = levelInProgress(ONE_SLIDE_LEFT);
		// With showGrid false the hint is the word list.
		data.showGrid = false;
		play(data);
		// T slides right: WATT and WHOM stay in place, TOTE and OUTS are out.
		slide(2, 2, 2, 3);
		Bitmap list = draw();
		// Pixels are counted from just below the score band down to the top of the board, where
		// the hint is drawn.
		int top = (view.getWidth() / 2) / 7 + 1, bottom = boardTop();
		// After the slide, WATT and WHOM are found and drawn lighter, TOTE and OUTS stay in the
		// normal colour, and nothing is white because the grid is hidden.
		assertTrue(count(list, top, bottom, WordSquaresGameView.LIGHTER_COLOR) > 0);
		assertTrue(count(list, top, bottom, WordSquaresGameView.NORMAL_COLOR) > 0);
		assertEquals(0, count(list, top, bottom, WordSquaresGameView.WHITE_COLOR));

		// Only the flag changes, and the next frame draws the solution grid, which has white
		// pixels.
		data.showGrid = true;
		Bitmap grid = draw();
		assertTrue(count(grid, top, bottom, WordSquaresGameView.WHITE_COLOR) > 0);
	}

	@Test
	public void lastWordCompletesTheLevelAndTheTapLoadsTheNextOne() {
		play(levelInProgress(ONE_SLIDE_LEFT));
		WordSquaresGameData data = game.gameData;
		// Kept so the test can show that the next level starts with a different player object.
		Object firstSong = game.wordSquaresGameView.mediaPlayer;

		// S moves up into the blank and completes OUTS, the last broken word.
		slide(3, 3, 2, 3);
		// 2000 for OUTS, plus the completion amount written here as 2000 * 5 * 5.
		assertEquals(60000 + 2000 + 2000 * 5 * 5, data.curScore);
		assertTrue(data.waitingForTap);
		assertEquals(1, data.levelsPlayed);
		assertEquals(1, data.allTimeLevelsCompleted);
		assertEquals(View.VISIBLE, game.continueButton.getVisibility());
		assertEquals("Tap to continue", game.continueButton.getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.sound_level_completed).getState());
		// Slides wait for the tap.
		slide(2, 3, 3, 3);
		// S stayed where it was: while waitingForTap is set, a slide changes nothing.
		assertEquals("WATT/H!O!/OUTS/M!E /", board());

		// The tap loads level 2, whose grid is 5 x 5.
		game.continueButton.performClick();
		assertEquals(5, data.gridSize);
		assertFalse(data.waitingForTap);
		assertEquals(View.GONE, game.continueButton.getVisibility());
		assertEquals("Level 2", ShadowToast.getTextOfLatestToast());
		assertNotSame(firstSong, view.mediaPlayer);
		assertTrue(view.mediaPlayer.isPlaying());
	}

	@Test
	public void gameOverAfterTheEndLevelFilesTheScoreAndReturnsTheData() {
		WordSquaresGameData data = levelInProgress(ONE_SLIDE_LEFT);
		// With endLevel 1, completing level 1 ends the game.
		data.endLevel = 1;
		data.highScores[0] = 70000;
		play(data);

		slide(3, 3, 2, 3);
		assertTrue(data.gameOver);
		// 112000 is 60000 + 2000 + 50000, the same total as in the completion test; it takes the
		// top slot and 70000 moves down one.
		assertEquals(112000, data.highScores[0]);
		assertEquals(70000, data.highScores[1]);
		assertEquals("Game over - Tap to continue", game.continueButton.getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.sound_game_over).getState());
		// The music player reference is null after game over, while the game-over effect plays.
		assertEquals(null, view.mediaPlayer);
		// The icon is drawn between the score and the board.
		Bitmap frame = draw();
		// Counted in the band between the score and the board, the same band the hint uses.
		assertTrue(count(frame, (view.getWidth() / 2) / 7 + 1, boardTop(), 0xFF0066FF) > 0);

		game.continueButton.performClick();
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		// The result carries the same object the test made, so every change made during the game
		// reaches the start screen.
		assertSame(data, shadowOf(game).getResultIntent().getParcelableExtra("game_data"));
	}

	@Test
	public void previewShowsTheSolvedBoardUntilTheTap() {
		WordSquaresGameData data = new WordSquaresGameData();
		// previewMode is set without showGrid, because showGrid would win.
		data.previewMode = true;
		data.showGrid = false;
		play(data);

		assertTrue(data.previewing);
		for (int row = 0; row < 4; row++) {
			// While previewing, the work grid is the solution, row for row.
			assertArrayEquals(data.gameGrid0[row], data.workGrid[row]);
		}
		draw();
		assertEquals("Preview - Tap to continue", game.continueButton.getText().toString());
		assertEquals(View.VISIBLE, game.continueButton.getVisibility());
		String solved = board();
		// A slide during the preview leaves the board as it was, and the solved board has no
		// blank.
		slide(1, 0, 0, 0);
		assertEquals(solved, board());
		assertFalse(solved.contains(" "));

		game.continueButton.performClick();
		assertFalse(data.previewing);
		// The tap scrambles the board and leaves the blank on the end cell.
		assertEquals(' ', data.workGrid[data.endRow][data.endCol]);
		assertEquals(View.GONE, game.continueButton.getVisibility());
	}

	@Test
	public void gameInProgressReopensWhereItWas() {
		WordSquaresGameData data = levelInProgress(ONE_SLIDE_LEFT);
		data.levelsPlayed = 2;
		play(data);
		// With levelsPlayed 2 and no tap pending, the toast names level 3 as in progress, and the
		// board and score are left as they were.
		assertEquals("Level 3 - in progress", ShadowToast.getTextOfLatestToast());
		assertEquals("WATT/H!O!/OUT /M!ES/", board());
		assertEquals(60000, data.curScore);

		data.waitingForTap = true;
		// play builds a new start screen and game screen around the same data; with waitingForTap
		// set, the toast names level 2 as completed.
		play(data);
		assertEquals("Level 2 - completed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stateRestoredAfterRecreationIsPlayedAndReturned() {
		play(levelInProgress(ONE_SLIDE_LEFT));
		Bundle saved = new Bundle();
		// Saves and destroys the screen, as happens before a process is killed.
		controller.saveInstanceState(saved);
		controller.pause().stop().destroy();
		// A restored process gets the saved state back as a copy.
		WordSquaresGameData restored = GameDataTest.throughParcel(game.gameData, game.gameData.currentVersion);
		saved.putParcelable("game_data", restored);
		// The recreated screen gets the copy through the saved Bundle, and the asserts below show
		// that this copy is the object that is played and returned.
		controller = Robolectric.buildActivity(PlayWordSquaresGame.class, game.getIntent()).setup(saved);
		game = controller.get();
		view = game.wordSquaresGameView;

		slide(3, 3, 2, 3);
		assertSame(restored, game.gameData);
		assertTrue(restored.waitingForTap);
		// Back also sets the result, carrying the restored data.
		game.onBackPressed();
		assertSame(restored, shadowOf(game).getResultIntent().getParcelableExtra("game_data"));
	}

	@Test
	public void musicAvoidsTheLastTwentyTracksAndFollowsCallsAndTheScreen() {
		WordSquaresGameData data = levelInProgress(ONE_SLIDE_LEFT);
		// The first 20 entries of songsPlayed hold tracks 10 to 29, and curSong is 29.
		for (int i = 0; i < 20; i++) {
			data.songsPlayed.set(i, 10 + i);
		}
		data.curSong = 29;
		play(data);
		// The new track is outside those, within 30 to 71, and is put first in songsPlayed.
		assertTrue(data.curSong >= 30 && data.curSong <= 71);
		assertEquals(Integer.valueOf(data.curSong), data.songsPlayed.get(0));
		assertTrue(view.mediaPlayer.isPlaying());

		slide(2, 2, 2, 3);
		// Sliding T right breaks TOTE and plays both the placed and the word-out effects; sliding
		// it back re-forms TOTE and plays word-in.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.sound_block_placed).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.sound_word_out).getState());
		slide(2, 3, 2, 2);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.sound_word_in).getState());

		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Setting the shadowed call state to ringing pauses the music, and setting it back to idle
		// resumes it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(view.mediaPlayer.isPlaying());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(view.mediaPlayer.isPlaying());

		// Pausing and resuming the activity does the same.
		controller.pause();
		assertFalse(view.mediaPlayer.isPlaying());
		controller.resume();
		assertTrue(view.mediaPlayer.isPlaying());
	}
}
