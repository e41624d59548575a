/*
 * Checks WordSquaresGameData on its own, under Robolectric so that real Parcel objects can be
 * used. A full write and read must keep every field, and a parcel stamped with an older version
 * number must be read by the older rules. The high-score table must take in new scores in order.
 * throughParcel is the shared path, and GameScreenTest also uses it to make the copy that a
 * restored process would get.
 */
package com.quarilix.wordsquares;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

	/**
	 * Writes the data, overwrites the parcel's first int (its version), then reads a new object
	 * back; currentVersion gives a plain copy, and a smaller number makes the reader treat the
	 * rest as a save of that version. The position must go back to 0 before the overwrite and
	 * again before the read.
	 */
	static WordSquaresGameData throughParcel(WordSquaresGameData data, int version) {
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		parcel.writeInt(version);
		parcel.setDataPosition(0);
		WordSquaresGameData copy = WordSquaresGameData.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void parcelRoundTripKeepsTheWholeState() {
		// The GameScreenTest fixture fills the grids, words, end cell and a score of 60000; each
		// line below moves one more field off its default, so a field the writer or reader drops
		// shows up as a failed assertion.
		WordSquaresGameData data = GameScreenTest.levelInProgress(GameScreenTest.ONE_SLIDE_LEFT);
		data.foundWords.add("WATT");
		data.highScores[3] = 123456;
		data.highScoresTime[3] = 1700000000000L;
		data.playEffects = false;
		data.showGrid = false;
		data.previewMode = true;
		data.songsPlayed.set(4, 33);
		data.waitingForTap = true;
		data.startLevel = 3;
		data.endLevel = 9;
		data.levelsPlayed = 2;
		data.monoBlocks = false;
		data.monoBlocksColor = 0xFF123456;
		data.appendChar = 'b';
		data.allTimeLevelsCompleted = -4;
		data.rateShareDialogViewed = 1;

		WordSquaresGameData copy = throughParcel(data, data.currentVersion);
		for (int row = 0; row < WordSquaresGameData.MAX_GRID; row++) {
			assertArrayEquals(data.gameGrid0[row], copy.gameGrid0[row]);
			assertArrayEquals(data.gameGrid1[row], copy.gameGrid1[row]);
			assertArrayEquals(data.workGrid[row], copy.workGrid[row]);
		}
		assertEquals(4, copy.gridSize);
		assertEquals(60000, copy.curScore);
		assertFalse(copy.gameOver);
		assertTrue(copy.playSound);
		assertFalse(copy.playEffects);
		assertEquals(data.words, copy.words);
		assertEquals(data.foundWords, copy.foundWords);
		assertArrayEquals(data.highScores, copy.highScores);
		assertArrayEquals(data.highScoresTime, copy.highScoresTime);
		assertFalse(copy.showGrid);
		assertTrue(copy.previewMode);
		assertEquals(3, copy.endRow);
		assertEquals(3, copy.endCol);
		assertEquals(-4, copy.allTimeLevelsCompleted);
		assertEquals(1, copy.rateShareDialogViewed);
		assertEquals(data.songsPlayed, copy.songsPlayed);
		assertTrue(copy.waitingForTap);
		assertEquals(3, copy.startLevel);
		assertEquals(9, copy.endLevel);
		assertEquals(2, copy.levelsPlayed);
		assertFalse(copy.monoBlocks);
		assertEquals(0xFF123456, copy.monoBlocksColor);
		assertEquals('b', copy.appendChar);

		// The hint is one of three: the grid wins over the preview, and neither gives the word list.
		data.showGrid = true;
		// previewMode is still true here, yet the copy has it false, because the writer keeps only
		// the grid when both are set.
		copy = throughParcel(data, data.currentVersion);
		assertTrue(copy.showGrid);
		assertFalse(copy.previewMode);
		data.showGrid = false;
		data.previewMode = false;
		copy = throughParcel(data, data.currentVersion);
		assertFalse(copy.showGrid);
		assertFalse(copy.previewMode);
	}

	@Test
	public void dataOfVersion23AndOlderEndsTheGameInProgress() {
		WordSquaresGameData data = GameScreenTest.levelInProgress(GameScreenTest.SOLVED);
		data.startLevel = 9;
		data.endLevel = 6;

		// Version 24 reads back unchanged, so the old-format handling stops below it.
		WordSquaresGameData v24 = throughParcel(data, 24);
		assertEquals(60000, v24.curScore);
		assertEquals(9, v24.startLevel);
		assertEquals(6, v24.endLevel);

		// The unfinished score over 50000 is filed, and the old level numbers are remapped.
		WordSquaresGameData v23 = throughParcel(data, 23);
		assertEquals(WordSquaresGameData.START_SCORE, v23.curScore);
		assertEquals(60000, v23.highScores[0]);
		assertEquals(15, v23.startLevel);
		assertEquals(9, v23.endLevel);

		// Version 22 also loses the game in progress but keeps 9 and 6, so among these three
		// versions the level remapping happens at 23 alone.
		WordSquaresGameData v22 = throughParcel(data, 22);
		assertEquals(WordSquaresGameData.START_SCORE, v22.curScore);
		assertEquals(9, v22.startLevel);
		assertEquals(6, v22.endLevel);
	}

	@Test
	public void addToHighScoresReplacesTheLowestAndRanksTheScore() {
		WordSquaresGameData data = new WordSquaresGameData();
		// Ten scores in falling order with every time left at 0, so only entries written by
		// addToHighScores get a time.
		long[] scores = {90000, 80000, 70000, 60000, 50000, 40000, 30000, 20000, 10000, 5000};
		System.arraycopy(scores, 0, data.highScores, 0, 10);

		data.curScore = 95000;
		// Two equal scores of 95000 return 1 and then 2, and the entries 10000 and 5000 fall off
		// the end.
		assertEquals(1, data.addToHighScores());
		data.curScore = 95000;
		assertEquals(2, data.addToHighScores());
		data.curScore = 45000;
		assertEquals(2, data.addToHighScores());
		// After the three inserts, 45000 sits at index 7 and 20000 has dropped off as well.
		assertEquals(Arrays.toString(new long[] {95000, 95000, 90000, 80000, 70000, 60000, 50000, 45000, 40000, 30000}), Arrays.toString(data.highScores));
		// Times move with their scores: indexes 0 and 7 hold new entries, and index 9 holds the
		// old 30000, whose time was never set.
		assertTrue(data.highScoresTime[0] > 0 && data.highScoresTime[7] > 0 && data.highScoresTime[9] == 0);

		data.curScore = 30000;
		// A score equal to the lowest entry is not filed: 0 comes back and the table still ends
		// with 30000.
		assertEquals(0, data.addToHighScores());
		assertEquals(30000, data.highScores[9]);
	}
}
