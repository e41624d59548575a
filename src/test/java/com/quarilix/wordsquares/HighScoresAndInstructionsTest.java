/*
 * Checks the two screens the start screen opens besides the game: the high-score list, which gets
 * the start screen's data through the game_data extra, and the instructions text. Each is reached
 * by pressing the real button and building the started activity from the captured intent.
 */
package com.quarilix.wordsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HighScoresAndInstructionsTest {

	@Test
	public void highScoresShowTheTenScoresPaddedAndDated() {
		// Fixes the default time zone so the dates shown do not depend on the machine running the
		// test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		WordSquaresGameMainActivity main = StartScreenTest.start();
		main.gameData.highScores[0] = 1234567;
		main.gameData.highScoresTime[0] = 1781524800000L; // 2026-06-15 12:00 UTC
		main.gameData.highScores[1] = 99999;
		main.gameData.highScoresTime[1] = 1767268800000L; // 2026-01-01 12:00 UTC
		main.gameData.highScores[2] = 42;
		main.findViewById(R.id.high_scores_Button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertSame(main.gameData, intent.getParcelableExtra("game_data"));

		WordSquaresViewHighScores screen = Robolectric.buildActivity(WordSquaresViewHighScores.class, intent).setup().get();
		TextView first = screen.findViewById(R.id.ScoreTextView0);
		// Scores are zero-padded to seven digits and followed by a date; a time of 0 gives the
		// epoch day, as on rows never set.
		assertEquals("1234567 on 2026-06-15", first.getText().toString());
		assertEquals("0099999 on 2026-01-01", ((TextView) screen.findViewById(R.id.ScoreTextView1)).getText().toString());
		assertEquals("0000042 on 1970-01-01", ((TextView) screen.findViewById(R.id.ScoreTextView2)).getText().toString());
		assertEquals("0000000 on 1970-01-01", ((TextView) screen.findViewById(R.id.ScoreTextView9)).getText().toString());
		assertEquals(Typeface.MONOSPACE, first.getTypeface());
		// The widest line fits 80 % of the width, one size step short of it.
		float width = first.getPaint().measureText(screen.getString(R.string.string_example_score));
		int screenWidth = screen.getResources().getDisplayMetrics().widthPixels;
		// The widest line, measured with the TextView's own paint on the sample score string, must
		// come out between 70 and 80 percent of the screen width.
		assertTrue(width < screenWidth * 0.8F && width > screenWidth * 0.7F);
		assertNotNull(screen.findViewById(R.id.adView).getBackground());
	}

	@Test
	public void instructionsScreenTellsHowToPlay() {
		WordSquaresGameMainActivity main = StartScreenTest.start();
		main.findViewById(R.id.instructions_Button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		WSInstructions screen = Robolectric.buildActivity(WSInstructions.class, intent).setup().get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The text is the first child of the content view's first child, so a change to the layout
		// nesting breaks this lookup.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(screen.getString(R.string.instructions_text), text.getText().toString());
		// The cost named here matches the 26 points that a slide takes off in GameScreenTest.
		assertTrue(text.getText().toString().contains("costs 26 points"));
	}
}
