/*
 * Runs a sliding-tile word puzzle as a custom Android view: it reads a square grid of letters and
 * '!' blocker cells from a raw resource and lists every across and down run of two or more letters
 * as the words to rebuild. It then scrambles a working copy by walking one empty cell through it.
 * Touch events let the player drag a tile that has the empty cell in line with it; reaching the
 * adjacent cell shifts the run, rescans the words and changes the score. onDraw paints the board,
 * the score digits and a word list or reference grid, and applies level completion. All game state
 * lives in the shared gameData object, and onSizeChanged must run before drawing or touching,
 * since it sets the block sizes and bitmaps.
 */
package com.quarilix.wordsquares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class WordSquaresGameView extends View {
   /**
    * Opaque ARGB colours: LIGHTER_COLOR greys out found words, BOARD_COLOR fills the board and the
    * cell a dragged tile left, WHITE_SHADE_COLOR marks the end cell until the level is solved, and
    * NORMAL_COLOR is the default text and outline colour.
    */
   public static final int WHITE_COLOR = 0xFFFFFFFF;
   public static final int LIGHTER_COLOR = 0xFF999999;
   public static final int BOARD_COLOR = 0xFF0066FF;
   public static final int WHITE_SHADE_COLOR = 0xFFEAEAEA;
   public static final int NORMAL_COLOR = 0xFF222222;
   private final Context context;
   final Paint imageAlphaPaint = new Paint();
   /**
    * Letter tile bitmaps indexed by the same scheme onDraw uses: 0 to 25 for a to z, then 26 to 51
    * for the accented letters in the order loadGameBlocks appends them. Letters absent from the
    * current grid share one unscaled default bitmap, so the list holds 52 entries after a load.
    */
   private final List<WordSquaresGameBlock> wordSquaresGameBlocks = new ArrayList<WordSquaresGameBlock>();
   /**
    * Digit bitmaps for the score, indexed by digit value 0 to 9 and loaded once, since
    * loadNumberBlocks returns early when the list is non-empty.
    */
   private final List<WordSquaresGameBlock> wordSquaresNumberBlocks = new ArrayList<WordSquaresGameBlock>();
   private int screenWidth;
   private int screenHeight;
   /**
    * Side of one board cell in pixels, set by loadGameBlocks from the view width and grid size;
    * layout, hit testing and drag offsets all depend on it.
    */
   private int blockSize;
   /**
    * Pixel origin of the board's top-left cell, refreshed on every onDraw; isSlidableBlock
    * hit-tests against it, so a touch before the first draw sees zeros.
    */
   private int gridStartX;
   private int gridStartY;
   /**
    * Top-left corner where the dragged tile is painted; movingNextBlock is true only between a
    * touch on a slidable tile and the commit, cancel or release of that drag.
    */
   private int movingNextBlockX;
   private int movingNextBlockY;
   private boolean movingNextBlock = false;
   /**
    * Set on finger release after a committed slide and cleared at the end of onDraw, so the
    * level-completion scoring in onDraw runs at most once per placed tile.
    */
   private boolean blockPlaced = false;
   /**
    * Side of one score digit, the view width divided by 14; numBlockThird is a third of it and
    * serves as a margin throughout the layout.
    */
   private int numBlockSize;
   /**
    * Background music player and one-shot effect players. The effect players stay null unless
    * playEffects was set when the view was built, and each start call on them in this class checks
    * playEffects first.
    */
   public MediaPlayer mediaPlayer = null;
   public MediaPlayer sound_block_placed = null;
   public MediaPlayer sound_game_over = null;
   public MediaPlayer sound_level_completed = null;
   public MediaPlayer sound_word_in = null;
   public MediaPlayer sound_word_out = null;
   /**
    * Shared game state; the three-argument constructor replaces this default with the caller's
    * instance.
    */
   WordSquaresGameData gameData = new WordSquaresGameData();
   /**
    * Checked first in onDraw: when true, drawing is skipped and the host's back action runs
    * instead.
    */
   private boolean tappedToRestart = false;
   /**
    * Screen rectangles of the dragged tile's own cell and of the adjacent cell in the slide
    * direction; the drag commits when the finger enters slideToRect and is cancelled when it
    * leaves both.
    */
   private final Rect slideBlockRect = new Rect();
   private final Rect slideToRect = new Rect();
   /**
    * True from a committed slide until the finger lifts, where it becomes blockPlaced.
    */
   private boolean blockMoved = false;
   /**
    * One-character buffer for easy-mode letters: each use deletes the first character and appends
    * the new one, so it keeps length one without a new builder per cell.
    */
   private final StringBuilder easyModeString = new StringBuilder(" ");
   private final StringBuilder sb = new StringBuilder();
   /**
    * Colour currently baked into the digit bitmaps; comparing against it lets onDraw recolour them
    * only when the score changes sign.
    */
   private int numeralColor = Color.BLACK;
   private final Rect bounds = new Rect();
   /**
    * Stays -1 until the game-over branch records a high score, which stops addToHighScores being
    * called again on later redraws; the values 1 and 2 select the top-score and top-ten messages.
    */
   private int scoreRank = -1;
   private int numBlockThird = 0;
   private Bitmap iconBitmap = null;
   /**
    * Host object supplying the continue button, the ad view and the back action used by onDraw and
    * the level methods.
    */
   PlayWordSquaresGame game;
   private Paint textPaint;
   /**
    * Grid position of the tile being dragged and the direction chosen by isSlidableBlock, one of
    * the SLIDE_ constants below.
    */
   private int slideBlockRow, slideBlockCol;
   private int slideDirection;
   private static final int SLIDE_NO_SLIDE = -1;
   private static final int SLIDE_LEFT = 0;
   private static final int SLIDE_RIGHT = 1;
   private static final int SLIDE_UP = 2;
   private static final int SLIDE_DOWN = 3;
   /**
    * Vertical toast offset: minus a quarter of the screen height, which lifts level toasts above
    * the centre, e.g. -480 on a 1920-pixel-high screen.
    */
   private int yOffset;

   /**
    * Sets only the context; textPaint and game stay null and gameData keeps its fresh default
    * instance, so this form does none of the game set-up of the three-argument constructor.
    */
   public WordSquaresGameView(Context context) {
      super(context);
      this.context = context;
   }

   // constructor
   public WordSquaresGameView(Context context, WordSquaresGameData wordSquaresGameData, PlayWordSquaresGame gameParam) {
      // Wires the shared game data and host, then either starts a new game or resumes a saved one,
      // treating a score equal to START_SCORE as the new-game marker. Resuming toasts the level
      // number and its status. Sound players and music are created last, after gameData has been
      // assigned, because both read its flags.
      super(context);
      game = gameParam;
      this.context = context;
      // Configure the main paint
      textPaint = new Paint();
      textPaint.setAntiAlias(true);
      textPaint.setColor(NORMAL_COLOR);
      gameData = wordSquaresGameData;

      // Single-element arrays act as out-parameters for getScreenSizePixels.
      int[] x = new int[1];
      int[] y = new int[1];
      getScreenSizePixels(x, y);
      yOffset = y[0] / 4;
      yOffset *= -1;

      if (gameData.curScore == WordSquaresGameData.START_SCORE) {
         loadGrid(gameData.levelsPlayed + gameData.startLevel);
         // Free points are added after loading, so the score no longer equals START_SCORE and a
         // view rebuilt from the same data takes the resume path instead of loading a new grid.
         gameData.curScore += WordSquaresGameData.FREE_POINTS;
      }
      else {
         // A saved grid still flagged as previewing while preview mode is now off is scrambled
         // here, as exitPreview would have done.
         if (!gameData.previewMode && gameData.previewing) {

            gameData.previewing = false;
            scrambleWorkGrid();
         }

         int lvl = gameData.levelsPlayed + gameData.startLevel;
         String completed_status;
         // While waitingForTap, the finished level has already bumped levelsPlayed, so the shown
         // number is stepped back: with startLevel 1 and levelsPlayed 3 the toast reads level 3
         // completed, not 4.
         if (gameData.waitingForTap) {
            completed_status = getResources().getString(R.string.string_completed);
            lvl--;
         }
         else {
            completed_status = getResources().getString(R.string.string_in_progress);
         }
         Toast toast = Toast.makeText(context, getResources().getString(R.string.string_level) + " " + lvl + " - " + completed_status, Toast.LENGTH_LONG);
         toast.setGravity(Gravity.CENTER, 0, yOffset);
         toast.show();
      }

      initSoundEffects();
      startBackgroundMusic();

      this.setKeepScreenOn(true);
   }

   /**
    * Copies the display's pixel width and height into element 0 of the two arrays; callers pass
    * one-element arrays.
    */
   public void getScreenSizePixels(int[] x, int[] y) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      x[0] = metrics.widthPixels;
      y[0] = metrics.heightPixels;
   }

   /**
    * Starts a looping random track unless one is already playing; nothing happens when playSound
    * is off. The chosen number is written into the songsPlayed history at songsPlayedIndex, which
    * wraps to 0 after the last slot, so the history works as a ring. The raw resource is looked up
    * by the name s followed by that number.
    */
   public void startBackgroundMusic() {
      if (mediaPlayer != null)
         if (mediaPlayer.isPlaying())
            return;

      int curSong = gameData.curSong;
      if (gameData.playSound) {
         Random rand = new Random();
         // Candidates run from 10 to 71, and the stored curSong is kept when it is not in the
         // history. The loop ends only once a number outside the history is drawn, so the history
         // must hold fewer than 62 distinct values in that range.
         while (gameData.songsPlayed.contains(curSong))
            curSong = rand.nextInt(62) + 10;
         gameData.curSong = curSong;
         gameData.songsPlayed.set(gameData.songsPlayedIndex, curSong);
         if (gameData.songsPlayedIndex < gameData.songsPlayed.size() - 1) {
            gameData.songsPlayedIndex++;
         }
         else {
            gameData.songsPlayedIndex = 0;
         }
         String fileName = "s" + curSong;
         int id = getResources().getIdentifier(fileName, "raw", context.getPackageName());
         mediaPlayer = MediaPlayer.create(context, id);
         mediaPlayer.setLooping(true);
         mediaPlayer.start();
      }
   }

   /**
    * Creates the five effect players only when playEffects is on; otherwise the fields stay null.
    * Each is found by raw resource name and set not to loop, so start plays it once.
    */
   private void initSoundEffects() {

      if (gameData.playEffects) {
         int id;
         id = getResources().getIdentifier("block_placed", "raw", context.getPackageName());
         sound_block_placed = MediaPlayer.create(context, id);
         sound_block_placed.setLooping(false);

         id = getResources().getIdentifier("word_in", "raw", context.getPackageName());
         sound_word_in = MediaPlayer.create(context, id);
         sound_word_in.setLooping(false);

         id = getResources().getIdentifier("word_out", "raw", context.getPackageName());
         sound_word_out = MediaPlayer.create(context, id);
         sound_word_out.setLooping(false);

         id = getResources().getIdentifier("game_over", "raw", context.getPackageName());
         sound_game_over = MediaPlayer.create(context, id);
         sound_game_over.setLooping(false);

         id = getResources().getIdentifier("level_completed", "raw", context.getPackageName());
         sound_level_completed = MediaPlayer.create(context, id);
         sound_level_completed.setLooping(false);
      }
   }

   public void stopBackgroundMusic() {
      // Releasing the player and dropping the reference makes the next startBackgroundMusic pick
      // and create a new track instead of resuming this one.
      if (mediaPlayer != null) {
         mediaPlayer.stop();
         mediaPlayer.release();
         mediaPlayer = null;
      }
   }

   /**
    * Pause and resume act only when music is enabled and a player exists; after
    * stopBackgroundMusic the field is null and resume does nothing.
    */
   public void pauseBackgroundMusic() {
      if (mediaPlayer != null && gameData.playSound)
         mediaPlayer.pause();
   }

   public void resumeBackgroundMusic() {
      if (mediaPlayer != null && gameData.playSound) {
         mediaPlayer.start();
      }
   }

   /**
    * Splits one row into runs of characters separated by ' ' or '!' and adds each run that is one
    * of the level's words to foundWords. A gap breaks a word: "CAT!" yields CAT, but "CA T!"
    * yields CA and T, which count only if listed.
    */
   private void addRowToFoundWords(int row, char[][] word_grid) {
      StringBuilder word = new StringBuilder();
      for (int i = 0; i < gameData.gridSize; i++) {
         if (word_grid[row][i] == ' ' || word_grid[row][i] == '!') {
            if (word.length() != 0) {
               if (gameData.words.contains(word.toString())) {
                  gameData.foundWords.add(word.toString());
               }
               word = new StringBuilder();
            }
         }
         else {
            word.append(word_grid[row][i]);
         }
      }
      // Flushes the run that reaches the row's end, which no separator closes.
      if (word.length() != 0) {
         if (gameData.words.contains(word.toString())) {
            gameData.foundWords.add(word.toString());
         }
      }
   }

   /**
    * Same scan as addRowToFoundWords, down one column: runs end at ' ' or '!' and listed words are
    * added.
    */
   private void addColToFoundWords(int col, char[][] word_grid) {
      StringBuilder word = new StringBuilder();
      for (int i = 0; i < gameData.gridSize; i++) {
         if (word_grid[i][col] == ' ' || word_grid[i][col] == '!') {
            if (word.length() != 0) {
               if (gameData.words.contains(word.toString())) {
                  gameData.foundWords.add(word.toString());
               }
               word = new StringBuilder();
            }
         }
         else {
            word.append(word_grid[i][col]);
         }
      }
      if (word.length() != 0) {
         if (gameData.words.contains(word.toString())) {
            gameData.foundWords.add(word.toString());
         }
      }
   }

   /**
    * Rebuilds foundWords from the work grid by scanning every column and row. onTouchEvent calls
    * it before and after a slide and compares the sizes, so the list must reflect only the current
    * grid.
    */
   private void refreshFoundWords() {
      // void out list of found words
      gameData.foundWords.clear();

      for (int i = 0; i < gameData.gridSize; i++) {
         addColToFoundWords(i, gameData.workGrid);
         addRowToFoundWords(i, gameData.workGrid);
      }
   }

   /**
    * True when every level word is in foundWords. The size comparison is only a quick rejection;
    * the containment loop decides. foundWords is rebuilt only when a slide commits, so the result
    * reflects the grid as of the last committed move.
    */
   private boolean allWordsInGrid() {
      if (gameData.foundWords.size() < gameData.words.size())
         return false;

      int sz = gameData.words.size();
      for (int i = 0; i < sz; i++) {
         if (!gameData.foundWords.contains(gameData.words.get(i))) {
            return false;
         }
      }

      return true;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // When a restart was requested, drawing is abandoned and the host's back action runs
      // instead.
      if (tappedToRestart) {
         game.onBackPressed();
         return;
      }

      // Computed once per frame and used for the end cell's colour, the completion scoring and the
      // choice of overlay.
      boolean completedLevel = allWordsInGrid();

      int gridStartX, gridStartY;
      // The board is centred horizontally and sits at the bottom with half a margin below.
      // Example: width 1080 gives numBlockSize 77, numBlockThird 25 and, for a 4 by 4 grid,
      // blockSize 263, so the board starts at x = (1080 - 1052) / 2 = 14 and y = height - 1052 -
      // 12.
      gridStartX = (screenWidth - blockSize * gameData.gridSize) / 2;
      gridStartY = screenHeight - (blockSize) * gameData.gridSize - numBlockThird / 2;
      // The fields keep the board origin for hit testing and later layout, while the locals are
      // advanced cell by cell in the loop below.
      this.gridStartX = gridStartX;
      this.gridStartY = gridStartY;

      // In preview the unscrambled grid is shown, and the host's continue button is shown with
      // preview text.
      if (gameData.previewing) {
         if (gameData.showAdsOnGameScreen)
            game.adView.setVisibility(View.VISIBLE);
         game.continueButton.setText(getResources().getString(R.string.preview) + " - " + getResources().getString(R.string.tap_to_continue));
         game.continueButton.setVisibility(View.VISIBLE);
      }

      int _gridStartX, _gridStartY;

      this.textPaint.setColor(WordSquaresGameView.BOARD_COLOR);
      this.textPaint.setStyle(Paint.Style.FILL);
      // Fills the whole board with the board colour first, so plain empty cells need no drawing of
      // their own.
      canvas.drawRect(gridStartX, gridStartY, gridStartX + blockSize * gameData.gridSize, gridStartY + blockSize * gameData.gridSize, this.textPaint);

      this.textPaint.setColor(WordSquaresGameView.NORMAL_COLOR);

      for (int row = 0; row < gameData.gridSize; row++) {
         for (int col = 0; col < gameData.gridSize; col++) {

            // The dragged tile's home cell is painted as empty board, since the tile itself is
            // drawn later at the drag position.
            if (movingNextBlock && row == slideBlockRow && col == slideBlockCol) {
               this.textPaint.setColor(WordSquaresGameView.BOARD_COLOR);
               canvas.drawRect(gridStartX, gridStartY, gridStartX + blockSize, gridStartY + blockSize, this.textPaint);
               this.textPaint.setColor(WordSquaresGameView.NORMAL_COLOR);
            }
            else {
               // Blocker cells are drawn black. Empty cells show the board background, except the
               // end cell: the scramble started from a blocker there, so once the level is solved
               // it is painted black to match, and light grey before that.
               if (gameData.workGrid[row][col] == '!' || gameData.workGrid[row][col] == ' ') {
                  if (gameData.workGrid[row][col] == '!') {
                     this.textPaint.setColor(Color.BLACK);
                     canvas.drawRect(gridStartX, gridStartY, gridStartX + blockSize, gridStartY + blockSize, this.textPaint);
                     this.textPaint.setColor(WordSquaresGameView.NORMAL_COLOR);
                  }
                  else {
                     if (row == gameData.endRow && col == gameData.endCol) {
                        if (completedLevel)
                           this.textPaint.setColor(Color.BLACK);
                        else
                           this.textPaint.setColor(WordSquaresGameView.WHITE_SHADE_COLOR);
                        canvas.drawRect(gridStartX, gridStartY, gridStartX + blockSize, gridStartY + blockSize, this.textPaint);
                        this.textPaint.setColor(WordSquaresGameView.NORMAL_COLOR);
                     }
                  }
               }
               else {
                  // Maps a letter to its bitmap index: the 26 accented letters take 26 to 51 in
                  // loadGameBlocks' order, and other letters use their lower-case offset from 'a',
                  // e.g. 'C' gives 2.
                  int char_index;
                  // Ñ Á É Í Ó Ú À È Ì Ò Ù Ü Ä Ö ß Â Æ Ç Ë Ê Ï Î Ô Œ Û Ã
                  if (gameData.workGrid[row][col] == 'Ñ')
                     char_index = 26;
                  else if (gameData.workGrid[row][col] == 'Á')
                     char_index = 27;
                  else if (gameData.workGrid[row][col] == 'É')
                     char_index = 28;
                  else if (gameData.workGrid[row][col] == 'Í')
                     char_index = 29;
                  else if (gameData.workGrid[row][col] == 'Ó')
                     char_index = 30;
                  else if (gameData.workGrid[row][col] == 'Ú')
                     char_index = 31;
                  else if (gameData.workGrid[row][col] == 'À')
                     char_index = 32;
                  else if (gameData.workGrid[row][col] == 'È')
                     char_index = 33;
                  else if (gameData.workGrid[row][col] == 'Ì')
                     char_index = 34;
                  else if (gameData.workGrid[row][col] == 'Ò')
                     char_index = 35;
                  else if (gameData.workGrid[row][col] == 'Ù')
                     char_index = 36;
                  else if (gameData.workGrid[row][col] == 'Ü')
                     char_index = 37;
                  else if (gameData.workGrid[row][col] == 'Ä')
                     char_index = 38;
                  else if (gameData.workGrid[row][col] == 'Ö')
                     char_index = 39;
                  else if (gameData.workGrid[row][col] == 'ß')
                     char_index = 40;
                  else if (gameData.workGrid[row][col] == 'Â')
                     char_index = 41;
                  else if (gameData.workGrid[row][col] == 'Æ')
                     char_index = 42;
                  else if (gameData.workGrid[row][col] == 'Ç')
                     char_index = 43;
                  else if (gameData.workGrid[row][col] == 'Ë')
                     char_index = 44;
                  else if (gameData.workGrid[row][col] == 'Ê')
                     char_index = 45;
                  else if (gameData.workGrid[row][col] == 'Ï')
                     char_index = 46;
                  else if (gameData.workGrid[row][col] == 'Î')
                     char_index = 47;
                  else if (gameData.workGrid[row][col] == 'Ô')
                     char_index = 48;
                  else if (gameData.workGrid[row][col] == 'Œ')
                     char_index = 49;
                  else if (gameData.workGrid[row][col] == 'Û')
                     char_index = 50;
                  else if (gameData.workGrid[row][col] == 'Ã')
                     char_index = 51;
                  else
                     char_index = Character.toLowerCase(gameData.workGrid[row][col]) - 'a';

                  // Letter bitmaps are pre-scaled to blockSize, so they are drawn at the cell
                  // corner without a destination rectangle.
                  canvas.drawBitmap(wordSquaresGameBlocks.get(char_index).bitmap, gridStartX, gridStartY, null);
               }
            }
            gridStartX += blockSize;
         }
         // Reset to the left edge after each row, which leaves the local x at the board origin
         // once the loop ends; the word-list layout below uses that value.
         gridStartX = (screenWidth - blockSize * gameData.gridSize) / 2;
         gridStartY += blockSize;
      }

      // Runs only on the frame after a tile is released with a committed slide and all words in
      // place. allTimeLevelsCompleted grows in magnitude while keeping its sign. The bonus scales
      // with the grid: a 4 by 4 grid adds GOOD_POINTS * 25.
      if (blockPlaced && completedLevel) {
         if (gameData.allTimeLevelsCompleted >= 0)
            gameData.allTimeLevelsCompleted++;
         else
            gameData.allTimeLevelsCompleted--;
         gameData.curScore += (WordSquaresGameData.GOOD_POINTS * (gameData.gridSize + 1) * (gameData.gridSize + 1));
         gameData.levelsPlayed++;

         // levelsPlayed was just incremented, so levelsPlayed + startLevel - 1 is the level just
         // finished. With startLevel 1 and endLevel 3, the third completion gives 3 + 1 - 1 = 3
         // and ends the game.
         if (gameData.levelsPlayed + gameData.startLevel - 1 >= gameData.endLevel) {
            // the game has ended
            stopBackgroundMusic();
            if (gameData.playEffects)
               sound_game_over.start();
            gameData.gameOver = true;

            // Records the score once; later redraws find scoreRank set and skip the call.
            if (scoreRank == -1)
               scoreRank = gameData.addToHighScores();
         }
         else {
            // level passed
            stopBackgroundMusic();

            if (gameData.playEffects)
               sound_level_completed.start();
         }

         // Freezes touch handling until loadNextLevel clears it; after game over it stays set
         // along with gameOver.
         gameData.waitingForTap = true;
      }

      // The score field shows at least five digits and grows to six, seven or eight as the
      // magnitude passes 99,999, 999,999 and 9,999,999; e.g. 123456 takes six. The row is centred
      // on the view.
      int numDigits = 5, i, x, y;
      if (gameData.curScore > 99999 || gameData.curScore < -99999)
         numDigits++;
      if (gameData.curScore > 999999 || gameData.curScore < -999999)
         numDigits++;
      if (gameData.curScore > 9999999 || gameData.curScore < -9999999)
         numDigits++;
      x = screenWidth / 2 - numBlockSize * numDigits / 2;
      y = numBlockThird;

      // Digit bitmaps are recoloured in place: black for a zero or positive score and red for a
      // negative one. numeralColor remembers the current colour so the pixel swap runs only when
      // the sign flips.
      if (gameData.curScore >= 0) {
         if (numeralColor == Color.RED) {
            numeralColor = Color.BLACK;
            for (i = 0; i < 10; i++)
               swapColors(Color.RED, numeralColor, wordSquaresNumberBlocks.get(i).bitmap, numBlockSize, numBlockSize);
         }
      }
      else {
         if (numeralColor == Color.BLACK) {
            numeralColor = Color.RED;
            for (i = 0; i < 10; i++)
               swapColors(Color.BLACK, numeralColor, wordSquaresNumberBlocks.get(i).bitmap, numBlockSize, numBlockSize);
         }
      }

      String scoreText = "" + gameData.curScore;

      // right justify
      if (gameData.curScore < 0) {
         // Copies every character after the leading minus sign, since the red digits already mark
         // a negative score.
         sb.setLength(0);
         for (i = 1; i < scoreText.length(); i++) {
            sb.append(scoreText.charAt(i));
         }
         scoreText = sb.toString();
      }
      // Leading zeros pad the score to numDigits: -42 becomes "42" and is drawn as 000 then 42,
      // all in red.
      for (i = 0; i < numDigits - scoreText.length(); i++) {
         canvas.drawBitmap(wordSquaresNumberBlocks.get(0).bitmap, x, y, null);
         x += numBlockSize;
      }

      for (i = 0; i < scoreText.length(); i++) {
         // Each remaining character is a decimal digit, so Character.digit gives the bitmap index
         // directly.
         int cur_i = Character.digit(scoreText.charAt(i), 10);
         canvas.drawBitmap(wordSquaresNumberBlocks.get(cur_i).bitmap, x, y, null);
         x += numBlockSize;
      }

      // only need to do the following if not in preview mode and not game over
      if (gameData.previewing == false && gameData.gameOver == false) {
         // Draws the dragged tile last so it sits above the board, using the letter still stored
         // at its home cell and the same index mapping as the board loop.
         if (movingNextBlock) {
            int char_index;
            x = movingNextBlockX;
            y = movingNextBlockY;

            // Ñ Á É Í Ó Ú À È Ì Ò Ù Ü Ä Ö ß Â Æ Ç Ë Ê Ï Î Ô Œ Û Ã
            if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ñ')
               char_index = 26;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Á')
               char_index = 27;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'É')
               char_index = 28;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Í')
               char_index = 29;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ó')
               char_index = 30;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ú')
               char_index = 31;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'À')
               char_index = 32;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'È')
               char_index = 33;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ì')
               char_index = 34;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ò')
               char_index = 35;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ù')
               char_index = 36;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ü')
               char_index = 37;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ä')
               char_index = 38;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ö')
               char_index = 39;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'ß')
               char_index = 40;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Â')
               char_index = 41;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Æ')
               char_index = 42;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ç')
               char_index = 43;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ë')
               char_index = 44;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ê')
               char_index = 45;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ï')
               char_index = 46;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Î')
               char_index = 47;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ô')
               char_index = 48;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Œ')
               char_index = 49;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Û')
               char_index = 50;
            else if (gameData.workGrid[slideBlockRow][slideBlockCol] == 'Ã')
               char_index = 51;
            else
               char_index = Character.toLowerCase(gameData.workGrid[slideBlockRow][slideBlockCol]) - 'a';

            canvas.drawBitmap(wordSquaresGameBlocks.get(char_index).bitmap, x, y, null);
         }

         // The word list or reference grid fills the band between the score row and the board;
         // easyModePaneTop and easyModePaneHeight bound that band for the reference grid.
         if (!completedLevel) {
            int easyFactor = numBlockSize;
            int easyModePaneTop = easyFactor + 10 + easyFactor / 2;
            int easyModePaneHeight = this.gridStartY - easyModePaneTop - easyFactor;

            // Without the reference grid, words are listed in three columns. The text size starts
            // at blockSize and shrinks until the last word, the longest after loadGrid's length
            // sort, fits a width of a third of the screen less margins.
            if (gameData.showGrid == false) {
               int sz;
               sz = blockSize; // assume will fit (default)
               this.textPaint.setTextSize(sz);
               this.textPaint.setTypeface(Typeface.MONOSPACE);
               int t = screenWidth / 3 - gridStartX * 2 - numBlockSize / 3;
               float wordWidth = this.textPaint.measureText(gameData.words.get(gameData.words.size() - 1));
               while ((int) wordWidth > t) {
                  sz--;
                  this.textPaint.setTextSize(sz);
                  wordWidth = this.textPaint.measureText(gameData.words.get(gameData.words.size() - 1));
               }
               int max;
               // Rows per column is the word count divided by three, rounded up: 10 words give 4
               // rows, filling the columns with words 0-3, 4-7 and 8-9.
               max = gameData.words.size() / 3;
               int moreRows = gameData.words.size() % 3;
               if (moreRows != 0)
                  max++;

               // y is the first baseline, one line below the score row. The size keeps shrinking
               // until max lines fit between it and the board top; ascent is negative, so descent
               // minus ascent is the line height.
               y = numBlockThird + numBlockSize + (int) (this.textPaint.descent() - this.textPaint.ascent());
               t = this.gridStartY - y; // this.gridStartY is the top of the main board grid
               int totalHeight = (int) ((this.textPaint.descent() - this.textPaint.ascent()) * max);
               while (totalHeight > t) {
                  sz--;
                  this.textPaint.setTextSize(sz);
                  y = numBlockThird + numBlockSize + (int) (this.textPaint.descent() - this.textPaint.ascent());
                  t = this.gridStartY - y;
                  totalHeight = (int) ((this.textPaint.descent() - this.textPaint.ascent()) * max);
               }

               // center the list of words vertically
               int centerOffset = (t - totalHeight) / 2;
               y += centerOffset;

               this.textPaint.setTextAlign(Paint.Align.CENTER);

               // get the center of column 1 then determine how to adjust x (in the draw) to get the column centered
               x = gridStartX + blockSize * gameData.gridSize / 6;

               // get the length of the longest word in column 1 and compute the offset to center the longest word (which will be centered around x)
               int offset1 = blockSize * gameData.gridSize / 3 - (int) this.textPaint.measureText(gameData.words.get(max - 1));
               int offset2 = blockSize * gameData.gridSize / 3 - (int) this.textPaint.measureText(gameData.words.get(gameData.words.size() - 1));
               // x moves left by a quarter of the summed leftover widths. Example: a 1052-pixel
               // board gives thirds of 350; words 200 and 300 wide leave 150 and 50, so x moves
               // left by (75 + 25) / 2 = 50.
               x -= ((offset1 / 2 + offset2 / 2) / 2);

               for (i = 0; i < max; i++) {
                  // Words already formed in the grid are greyed, and the colour is restored for
                  // the next word.
                  if (gameData.foundWords.contains(gameData.words.get(i)))
                     this.textPaint.setColor(LIGHTER_COLOR);
                  canvas.drawText(gameData.words.get(i), x, y, this.textPaint);
                  if (gameData.foundWords.contains(gameData.words.get(i)))
                     this.textPaint.setColor(NORMAL_COLOR);
                  y += (int) (this.textPaint.descent() - this.textPaint.ascent());
               }
               // The second column restarts at the first baseline one board-third to the right,
               // nudged right by half the earlier shift, and lists words max to 2 * max - 1.
               y = numBlockThird + numBlockSize + (int) (this.textPaint.descent() - this.textPaint.ascent()) + centerOffset;
               x += blockSize * gameData.gridSize / 3;
               x += ((offset1 / 2 + offset2 / 2) / 2) / 2;
               for (int j = max; j < max * 2; j++) {
                  if (gameData.foundWords.contains(gameData.words.get(j)))
                     this.textPaint.setColor(LIGHTER_COLOR);
                  canvas.drawText(gameData.words.get(j), x, y, this.textPaint);
                  if (gameData.foundWords.contains(gameData.words.get(j)))
                     this.textPaint.setColor(NORMAL_COLOR);
                  y += (int) (this.textPaint.descent() - this.textPaint.ascent());
               }
               x += blockSize * gameData.gridSize / 3;
               x += ((offset1 / 2 + offset2 / 2) / 2) / 2;
               y = numBlockThird + numBlockSize + (int) (this.textPaint.descent() - this.textPaint.ascent()) + centerOffset;
               // The third column takes the remaining words from 2 * max to the end, after the
               // same shift.
               for (int j = max * 2; j < gameData.words.size(); j++) {
                  if (gameData.foundWords.contains(gameData.words.get(j)))
                     this.textPaint.setColor(LIGHTER_COLOR);
                  canvas.drawText(gameData.words.get(j), x, y, this.textPaint);
                  if (gameData.foundWords.contains(gameData.words.get(j)))
                     this.textPaint.setColor(NORMAL_COLOR);
                  y += (int) (this.textPaint.descent() - this.textPaint.ascent());
               }
            }
            else {
               // Reference grid: shows gameGrid0, the unscrambled solution, in cells 90% of
               // blockSize, capped so the whole grid fits the pane height. Example: blockSize 263
               // gives 237; with a 700-pixel pane and a 4 by 4 grid the cap 700 / 4 = 175 applies.
               int myBlockSize = blockSize;

               // adjustment
               myBlockSize -= (blockSize / 10);
               if (myBlockSize > (easyModePaneHeight / gameData.gridSize))
                  myBlockSize = easyModePaneHeight / gameData.gridSize;

               int sz = myBlockSize - 2;
               this.textPaint.setTextSize(sz);
               this.textPaint.setTypeface(Typeface.MONOSPACE);

               this.textPaint.setTextAlign(Paint.Align.CENTER);

               x = (screenWidth - myBlockSize * gameData.gridSize) / 2;
               // Centres the grid horizontally and vertically between easyModePaneTop and half a
               // digit height above the board.
               y = easyModePaneTop + ((this.gridStartY - numBlockSize / 2) - easyModePaneTop - myBlockSize * gameData.gridSize) / 2;
               _gridStartY = y;
               for (int row = 0; row < gameData.gridSize; row++) {
                  _gridStartX = x;
                  for (int col = 0; col < gameData.gridSize; col++) {
                     // Blocker cells are filled with the paint's current colour and style. Letter
                     // cells get a white fill, a NORMAL_COLOR outline in STROKE style, and the
                     // letter centred 5 pixels above the cell bottom; the style returns to FILL
                     // before the text so later fills are not outlines.
                     if (gameData.gameGrid0[row][col] == '!') {
                        canvas.drawRect(_gridStartX, _gridStartY, _gridStartX + myBlockSize, _gridStartY + myBlockSize, this.textPaint);
                     }
                     else {
                        this.textPaint.setColor(Color.WHITE);
                        canvas.drawRect(_gridStartX, _gridStartY, _gridStartX + myBlockSize, _gridStartY + myBlockSize, this.textPaint);
                        this.textPaint.setStyle(Paint.Style.STROKE);
                        this.textPaint.setColor(NORMAL_COLOR);
                        canvas.drawRect(_gridStartX, _gridStartY, _gridStartX + myBlockSize, _gridStartY + myBlockSize, this.textPaint);
                        easyModeString.deleteCharAt(0);
                        easyModeString.append(gameData.gameGrid0[row][col]);
                        this.textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawText(easyModeString.toString(), _gridStartX + myBlockSize / 2, _gridStartY + myBlockSize - 5, this.textPaint);
                     }
                     _gridStartX += myBlockSize;
                  }
                  _gridStartY += myBlockSize;
               }
            }
         }
      }

      // Cleared on every frame so the completion block above fires only on the frame right after a
      // placement.
      blockPlaced = false;

      // Overlay for a finished level or game; the host's continue button is shown with the
      // matching text, and the ad view too when showAdsOnGameScreen is set.
      if (gameData.waitingForTap || gameData.gameOver) {
         int centerX = screenWidth / 2;
         this.textPaint.setTextAlign(Paint.Align.CENTER);
         if (gameData.gameOver) {
            String msg;
            if (gameData.showAdsOnGameScreen)
               game.adView.setVisibility(View.VISIBLE);

            game.continueButton.setText(getResources().getString(R.string.game_over) + " - " + getResources().getString(R.string.tap_to_continue));
            game.continueButton.setVisibility(View.VISIBLE);

            float sz;
            sz = blockSize;
            // The text size is fitted to a sample string, the top-ten text plus "WW" for slack:
            // grown until it reaches 60% of the width and then stepped back one size, or shrunk
            // until it is no wider. The same size then serves whichever rank message is drawn.
            msg = getResources().getString(R.string.top_ten) + "WW";
            this.textPaint.setTextSize(sz);
            this.textPaint.getTextBounds(msg, 0, msg.length(), bounds);
            if (bounds.width() < screenWidth * 0.60) {
               while (bounds.width() < screenWidth * 0.60) {
                  sz++;
                  this.textPaint.setTextSize(sz);
                  this.textPaint.getTextBounds(msg, 0, msg.length(), bounds);
               }
               sz--;
               this.textPaint.setTextSize(sz);
            }
            else {
               while (bounds.width() > screenWidth * 0.60) {
                  sz--;
                  this.textPaint.setTextSize(sz);
                  this.textPaint.getTextBounds(msg, 0, msg.length(), bounds);
               }
            }

            this.textPaint.setColor(Color.DKGRAY);

            float thisLineHeight;
            Paint.FontMetrics fm = this.textPaint.getFontMetrics();
            thisLineHeight = fm.descent - fm.ascent;

            // The rank message's baseline sits just above the board; the icon fills the space from
            // below the score row to above the board, less one line when a rank message is shown.
            y = this.gridStartY - (int) fm.descent - numBlockThird / 2;
            int iconTop = numBlockThird / 2 + numBlockThird + numBlockSize;
            int iconBottom = this.gridStartY - numBlockThird / 2;

            if (scoreRank == 1) {
               msg = getResources().getString(R.string.top_score);
               canvas.drawText(msg, centerX, y, this.textPaint);
               iconBottom -= (int) thisLineHeight;
            }
            else if (scoreRank == 2) {
               msg = getResources().getString(R.string.top_ten);
               canvas.drawText(msg, centerX, y, this.textPaint);
               iconBottom -= (int) thisLineHeight;
            }

            // The icon is decoded and rescaled on each such frame; nothing is drawn when the space
            // has no height.
            if (scaleIconBitmap(iconTop, iconBottom)) {
               x = (screenWidth - iconBitmap.getWidth()) / 2;
               canvas.drawBitmap(iconBitmap, x, iconTop, null);
            }
         }
         else {
            if (completedLevel) {
               String msg;
               if (gameData.showAdsOnGameScreen)
                  game.adView.setVisibility(View.VISIBLE);
               game.continueButton.setText(getResources().getString(R.string.tap_to_continue));
               game.continueButton.setVisibility(View.VISIBLE);

               float sz;
               sz = blockSize;
               // The finished level number is levelsPlayed + startLevel - 1 because levelsPlayed
               // was already incremented. The size is fitted to 80% of the width using the message
               // plus "WW", while the message without that padding is drawn.
               msg = getResources().getString(R.string.string_level) + " " + (gameData.levelsPlayed + gameData.startLevel - 1) + " " + getResources().getString(R.string.of_string) + " " + gameData.endLevel + " " + getResources().getString(R.string.completed);
               String levelMessage = msg;
               msg += "WW";
               this.textPaint.setTextSize(sz);
               this.textPaint.getTextBounds(msg, 0, msg.length(), bounds);
               if (bounds.width() < screenWidth * 0.80) {
                  while (bounds.width() < screenWidth * 0.80) {
                     sz++;
                     this.textPaint.setTextSize(sz);
                     this.textPaint.getTextBounds(msg, 0, msg.length(), bounds);
                  }
                  sz--;
                  this.textPaint.setTextSize(sz);
               }
               else {
                  while (bounds.width() > screenWidth * 0.80) {
                     sz--;
                     this.textPaint.setTextSize(sz);
                     this.textPaint.getTextBounds(msg, 0, msg.length(), bounds);
                  }
               }

               this.textPaint.setColor(Color.DKGRAY);

               // The baseline sits one text size below the score row.
               y = this.numBlockThird + this.numBlockSize + ((int) this.textPaint.getTextSize());
               canvas.drawText(levelMessage, centerX, y, this.textPaint);
            }
         }
      }
   }

   // called when the size of the view changes
   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Stores the new size and loads the digit bitmaps before the letter bitmaps, since the
      // letter size uses numBlockThird. Both loaders return early once their lists are filled, so
      // later size changes keep the first sizes.
      super.onSizeChanged(w, h, oldw, oldh);

      // after layout with this new width and height
      screenWidth = w;
      screenHeight = h;
      loadNumberBlocks();
      loadGameBlocks(false);
   }

   /**
    * Finds the tile under the point and, if it can move, records it and its target. Cells are
    * hit-tested by sliding a cell rectangle from the board origin saved by onDraw. A tile can move
    * when an empty cell lies in its row or column with only letters between; directions are tried
    * up, down, left, right and the first hit wins. Returns false for misses, blockers, empty
    * cells, stuck tiles and after game over.
    */
   private boolean isSlidableBlock(int x, int y) {
      if (gameData.gameOver)
         return false;

      boolean movable_block_found = false;
      int tmp_row, tmp_col;
      Rect tmp = new Rect();
      Point point = new Point(x, y);
      tmp.left = gridStartX;
      tmp.right = tmp.left + blockSize;
      tmp.top = gridStartY;
      tmp.bottom = tmp.top + blockSize;

      int row, col;
      for (row = 0; row < gameData.gridSize; row++) {
         for (col = 0; col < gameData.gridSize; col++) {
            if (tmp.contains(point.x, point.y)) {
               if (gameData.workGrid[row][col] != '!' && gameData.workGrid[row][col] != ' ') {
                  // found block, now look in each direction to find space to move it to
                  slideDirection = SLIDE_NO_SLIDE;
                  if (row != 0) {
                     tmp_row = row - 1; // look up
                     // Scans upward until an empty cell or a blocker; setting tmp_row to 0 before
                     // the decrement ends the loop on a blocker. Example: a column holding ' ',
                     // 'A', 'B' in rows 0 to 2 with the touch on B finds a letter at row 1 and the
                     // empty cell at row 0, so B can slide up.
                     while (movable_block_found == false && tmp_row >= 0) {
                        if (gameData.workGrid[tmp_row][col] == ' ') {
                           movable_block_found = true;
                           slideDirection = SLIDE_UP;
                        }
                        else if (gameData.workGrid[tmp_row][col] == '!') {
                           tmp_row = 0; // break out of while loop
                        }
                        tmp_row--;
                     }
                  }
                  if (movable_block_found == false && row < gameData.gridSize - 1) {
                     tmp_row = row + 1; // look down
                     while (movable_block_found == false && tmp_row < gameData.gridSize) {
                        if (gameData.workGrid[tmp_row][col] == ' ') {
                           movable_block_found = true;
                           slideDirection = SLIDE_DOWN;
                        }
                        else if (gameData.workGrid[tmp_row][col] == '!') {
                           tmp_row = gameData.gridSize; // break out of while loop
                        }
                        tmp_row++;
                     }
                  }
                  if (movable_block_found == false && col != 0) {
                     tmp_col = col - 1; // look left
                     while (movable_block_found == false && tmp_col >= 0) {
                        if (gameData.workGrid[row][tmp_col] == ' ') {
                           movable_block_found = true;
                           slideDirection = SLIDE_LEFT;
                        }
                        else if (gameData.workGrid[row][tmp_col] == '!') {
                           tmp_col = 0; // break out of while loop
                        }
                        tmp_col--;
                     }
                  }
                  if (movable_block_found == false && col < gameData.gridSize - 1) {
                     tmp_col = col + 1; // look right
                     while (movable_block_found == false && tmp_col < gameData.gridSize) {
                        if (gameData.workGrid[row][tmp_col] == ' ') {
                           movable_block_found = true;
                           slideDirection = SLIDE_RIGHT;
                        }
                        else if (gameData.workGrid[row][tmp_col] == '!') {
                           tmp_col = gameData.gridSize; // break out of while loop
                        }
                        tmp_col++;
                     }
                  }

                  // slideToRect is the cell right next to the tile in the chosen direction, not
                  // the empty cell; the drag commits as soon as the finger reaches it, and
                  // completeSlide shifts every tile in between.
                  if (slideDirection == SLIDE_UP) {
                     slideToRect.left = tmp.left;
                     slideToRect.right = tmp.right;
                     slideToRect.top = tmp.top - blockSize;
                     slideToRect.bottom = tmp.bottom - blockSize;
                  }
                  else if (slideDirection == SLIDE_DOWN) {
                     slideToRect.left = tmp.left;
                     slideToRect.right = tmp.right;
                     slideToRect.top = tmp.top + blockSize;
                     slideToRect.bottom = tmp.bottom + blockSize;
                  }
                  else if (slideDirection == SLIDE_LEFT) {
                     slideToRect.left = tmp.left - blockSize;
                     slideToRect.right = tmp.right - blockSize;
                     slideToRect.top = tmp.top;
                     slideToRect.bottom = tmp.bottom;
                  }
                  else if (slideDirection == SLIDE_RIGHT) {
                     slideToRect.left = tmp.left + blockSize;
                     slideToRect.right = tmp.right + blockSize;
                     slideToRect.top = tmp.top;
                     slideToRect.bottom = tmp.bottom;
                  }

                  // Only a movable tile is recorded; with no direction found the loop carries on
                  // and the method ends up returning false, leaving slideToRect unchanged.
                  if (movable_block_found) {
                     slideBlockRow = row;
                     slideBlockCol = col;
                     slideBlockRect.left = tmp.left;
                     slideBlockRect.right = tmp.right;
                     slideBlockRect.top = tmp.top;
                     slideBlockRect.bottom = tmp.bottom;
                     return true;
                  }
               }
            }
            // check next square over
            tmp.left += blockSize;
            tmp.right += blockSize;
         }
         // check next square down
         tmp.top += blockSize;
         tmp.bottom += blockSize;
         // reset "left" and "right" edges
         tmp.left = gridStartX;
         tmp.right = tmp.left + blockSize;
      }
      return false;
   }

   // to process touch events
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // getAction is compared directly with the down, move and up constants, and any other action
      // falls through with no redraw. The method returns true so the view keeps receiving the rest
      // of the gesture.
      int action = event.getAction();
      boolean redraw_view = false;
      int x = (int) event.getX();
      int y = (int) event.getY();

      switch (action) {
         case MotionEvent.ACTION_DOWN: {
            // New drags are refused while a level is finished, the grid is in preview or the game
            // is over.
            if (gameData.waitingForTap || gameData.previewing || gameData.gameOver) {
               // do nothing
               break;
            }

            // if a block here, mark it and move it until the screen is released
            if (isSlidableBlock(x, y)) {
               movingNextBlock = true;
               // Centres the lifted tile on the finger at first touch.
               movingNextBlockX = x - blockSize / 2;
               movingNextBlockY = y - blockSize / 2;
               redraw_view = true;
            }
            else {
               redraw_view = false;
            }
            break;
         }
         case MotionEvent.ACTION_MOVE: {
            // Move events matter only during a drag; game over needs no check here because a drag
            // cannot start then.
            if (gameData.waitingForTap || gameData.previewing) {
               // do nothing
               break;
            }
            if (movingNextBlock) {
               // Keeps the tile on its slide axis: vertical slides pin x to the target cell's left
               // edge and follow the finger's y, while horizontal slides pin y to the target's top
               // and follow x.
               switch (slideDirection) {
                  case SLIDE_DOWN: {
                     movingNextBlockX = slideToRect.left + (slideToRect.right - slideToRect.right) / 2;
                     movingNextBlockY = y - blockSize / 2;
                     break;
                  }
                  case SLIDE_LEFT: {
                     movingNextBlockX = x - blockSize / 2;
                     movingNextBlockY = slideToRect.top;
                     break;
                  }
                  case SLIDE_RIGHT: {
                     movingNextBlockX = x - blockSize / 2;
                     movingNextBlockY = slideToRect.top;
                     break;
                  }
                  case SLIDE_UP: {
                     movingNextBlockX = slideToRect.left + (slideToRect.right - slideToRect.right) / 2;
                     movingNextBlockY = y - blockSize / 2;
                     break;
                  }
               }
               blockMoved = false;
               // check to see if user slid block into "slide to rect" to place it
               if (slideToRect.contains(x, y)) {
                  refreshFoundWords();
                  int wsCountBeforeMove = gameData.foundWords.size();
                  completeSlide();
                  refreshFoundWords();
                  int wsCountAfterMove = gameData.foundWords.size();
                  movingNextBlock = false; // slide done
                  blockMoved = true;

                  if (gameData.playEffects)
                     sound_block_placed.start();

                  if (wsCountBeforeMove == wsCountAfterMove) {
                     gameData.curScore += WordSquaresGameData.MOVE_POINTS;
                  }
                  else if (wsCountBeforeMove < wsCountAfterMove) {
                     gameData.curScore += (WordSquaresGameData.GOOD_POINTS * (wsCountAfterMove - wsCountBeforeMove));
                     if (gameData.playEffects)
                        sound_word_in.start();
                  }
                  else if (wsCountBeforeMove > wsCountAfterMove) {
                     gameData.curScore += WordSquaresGameData.BAD_POINTS * (wsCountBeforeMove - wsCountAfterMove);
                     if (gameData.playEffects)
                        sound_word_out.start();
                  }
               }
               // Moving off both the home cell and the target cancels the drag, and the tile
               // reappears in its cell on the next draw.
               if (slideBlockRect.contains(x, y) == false && slideToRect.contains(x, y) == false) {
                  movingNextBlock = false; // don't allow movement off the slide path
               }

               redraw_view = true;
            }
            break;
         }
         // On release after a committed slide, blockPlaced hands the completion check to onDraw.
         // Releasing mid-drag just drops the tile back in its cell.
         case MotionEvent.ACTION_UP: {
            if (!gameData.previewing) {
               if (blockMoved) {
                  blockMoved = false;
                  blockPlaced = true;
                  redraw_view = true;
               }
               else
                  redraw_view = false;
               if (movingNextBlock) {
                  movingNextBlock = false;
                  redraw_view = true;
               }
            }
            break;
         }
      }
      if (redraw_view)
         invalidate();
      return true;
   }

   // shift the blocks between the slid block and the empty space, then empty the slid block's cell
   private void completeSlide() {
      int row, col;

      row = slideBlockRow;
      col = slideBlockCol;

      // Each branch walks from the tile to the empty cell isSlidableBlock found, copies each cell
      // from its neighbour on the tile's side back toward the tile, and finally blanks the tile's
      // cell. Example for up: rows holding ' ', 'A', 'B' with B dragged become 'A', 'B', ' '. The
      // walk relies on that empty cell lying before any blocker or edge.
      if (slideDirection == SLIDE_UP) {
         while (gameData.workGrid[row][col] != ' ') {
            row--;
         }
         while (row != slideBlockRow) {
            gameData.workGrid[row][col] = gameData.workGrid[row + 1][col];
            row++;
         }
      }
      else if (slideDirection == SLIDE_DOWN) {
         while (gameData.workGrid[row][col] != ' ') {
            row++;
         }
         while (row != slideBlockRow) {
            gameData.workGrid[row][col] = gameData.workGrid[row - 1][col];
            row--;
         }
      }
      else if (slideDirection == SLIDE_LEFT) {
         while (gameData.workGrid[row][col] != ' ') {
            col--;
         }
         while (col != slideBlockCol) {
            gameData.workGrid[row][col] = gameData.workGrid[row][col + 1];
            col++;
         }
      }
      else if (slideDirection == SLIDE_RIGHT) {
         while (gameData.workGrid[row][col] != ' ') {
            col++;
         }
         while (col != slideBlockCol) {
            gameData.workGrid[row][col] = gameData.workGrid[row][col - 1];
            col--;
         }
      }
      gameData.workGrid[slideBlockRow][slideBlockCol] = ' ';
   }

   // get a scaled image for icon (used when game is over)
   private boolean scaleIconBitmap(int top, int bottom) {
      int id = 0;
      id = getResources().getIdentifier("big_icon", "drawable", context.getPackageName());
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
      int sz = bottom - top;
      if (sz > screenWidth)
         sz = screenWidth - numBlockThird;
      if (sz <= 0) {
         bitmap.recycle();
         return false;
      }
      iconBitmap = Bitmap.createScaledBitmap(bitmap, sz, sz, false);
      bitmap.recycle();
      return iconBitmap != null;
   }

   /**
    * Searches the solution grid gameGrid0 for the character. Scrambling only moves letters around,
    * so the work grid holds the same letters; loadGameBlocks uses this to decode only letters that
    * can appear.
    */
   private boolean letterInCurGrid(char letter) {
      int row, col;

      for (row = 0; row < gameData.gridSize; row++) {
         for (col = 0; col < gameData.gridSize; col++) {
            if (gameData.gameGrid0[row][col] == letter)
               return true;
         }
      }
      return false;
   }

   /**
    * Replaces each pixel exactly equal to fromColor with toColor, in place, over width by height
    * pixels from the top-left corner. The bitmap must be mutable and at least that large; pixels
    * of any other shade are left alone.
    */
   public static void swapColors(int fromColor, int toColor, Bitmap bitmap, int width, int height) {
      for (int x = 0; x < width; x++) {
         for (int y = 0; y < height; y++) {
            if (bitmap.getPixel(x, y) == fromColor)
               bitmap.setPixel(x, y, toColor);
         }
      }
   }

   /**
    * Loads the ten digit bitmaps, named black_0 to black_9, once. Example: a 1080-pixel width
    * gives 77-pixel digits and a 25-pixel numBlockThird.
    */
   private void loadNumberBlocks() {
      String resourceName;
      int resID;

      if (wordSquaresNumberBlocks.size() > 0)
         return;

      numBlockSize = (screenWidth / 2) / 7;
      numBlockThird = numBlockSize / 3;
      String pkg = this.context.getPackageName();
      wordSquaresNumberBlocks.clear();

      for (char c = '0'; c <= '9'; c++) {
         resourceName = "black_" + c;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         // Each digit is scaled to a numBlockSize square, the size that onDraw's advance and the
         // swapColors calls assume.
         bitmap = Bitmap.createScaledBitmap(bitmap, numBlockSize, numBlockSize, false);
         wordSquaresNumberBlocks.add(new WordSquaresGameBlock(c, bitmap));
      }
   }

   // load the letter block images; letters not in the current grid get the default block
   private void loadGameBlocks(boolean forceReload) {
      // A reload is forced when a new level starts, because the grid size and letter set change;
      // otherwise the existing bitmaps are kept.
      if (forceReload == false) {
         if (wordSquaresGameBlocks.size() > 0)
            return;
      }

      String resourceName, suffix;

      // Mono blocks use the "_m" resource variants, and pixels of one fixed colour in them are
      // replaced by monoBlocksColor.
      if (gameData.monoBlocks)
         suffix = "_m";
      else
         suffix = "";

      wordSquaresGameBlocks.clear();
      // blockSize is the view width less one margin, split evenly across the grid, e.g. (1080 -
      // 25) / 4 = 263; it is updated only here.
      blockSize = (screenWidth - numBlockThird) / gameData.gridSize;

      String pkg = this.context.getPackageName();
      // One shared default entry, left at its decoded size, stands in for each letter absent from
      // the grid so that every index keeps its place.
      int resID = getResources().getIdentifier("def_block", "drawable", pkg);
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
      WordSquaresGameBlock defaultBlock = new WordSquaresGameBlock('!', bitmap);

      // Indices 0 to 25 cover a to z, each decoded and scaled only when its upper-case form occurs
      // in the solution grid; resources are named by the lower-case letter plus the suffix.
      for (char c = 'a'; c <= 'z'; c++) {
         if (letterInCurGrid(Character.toUpperCase(c))) {
            resourceName = "" + c + suffix;
            resID = getResources().getIdentifier(resourceName, "drawable", pkg);
            bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
            bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
            if (gameData.monoBlocks)
               swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
            wordSquaresGameBlocks.add(new WordSquaresGameBlock(c, bitmap));
         }
         else
            wordSquaresGameBlocks.add(defaultBlock);
      }

      // Indices 26 to 51 follow, one entry per accented letter, in exactly the order onDraw's
      // mapping expects; each block adds its scaled bitmap or the default, so reordering these
      // blocks would make onDraw show the wrong letter.
      if (letterInCurGrid('Ñ')) { // n2
         resourceName = "n2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ñ', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Á')) { // a2
         resourceName = "a2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('á', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('É')) { // e2
         resourceName = "e2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('é', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Í')) { // i2
         resourceName = "i2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('í', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ó')) { // o2
         resourceName = "o2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ó', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ú')) { // u2
         resourceName = "u2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ú', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('À')) { // a3
         resourceName = "a3" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('à', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('È')) { // e3
         resourceName = "e3" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('è', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ì')) { // i3
         resourceName = "i3" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ì', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ò')) { // o3
         resourceName = "o3" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ò', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ù')) { // u3
         resourceName = "u3" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ù', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ü')) { // u4
         resourceName = "u4" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ü', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ä')) { // a4
         resourceName = "a4" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ä', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ö')) { // o4
         resourceName = "o4" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ö', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      // Index 40, tagged with the same character it tests for.
      if (letterInCurGrid('ß')) { // b2
         resourceName = "b2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ß', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Â')) { // a5
         resourceName = "a5" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('â', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Æ')) { // ae
         resourceName = "ae" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('æ', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ç')) { // c2
         resourceName = "c2" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ç', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ë')) { // e4
         resourceName = "e4" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ë', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ê')) { // e5
         resourceName = "e5" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ê', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ï')) { // i4
         resourceName = "i4" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ï', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Î')) { // i5
         resourceName = "i5" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('î', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Ô')) { // o5
         resourceName = "o5" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ô', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Œ')) { // oe
         resourceName = "oe" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('œ', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      if (letterInCurGrid('Û')) { // u5
         resourceName = "u5" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('û', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);

      // Last slot, index 51, so the list ends with 52 entries.
      if (letterInCurGrid('Ã')) { // a6
         resourceName = "a6" + suffix;
         resID = getResources().getIdentifier(resourceName, "drawable", pkg);
         bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
         bitmap = Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, false);
         if (gameData.monoBlocks)
            swapColors(0xFF0A0A0A, gameData.monoBlocksColor, bitmap, blockSize, blockSize);
         wordSquaresGameBlocks.add(new WordSquaresGameBlock('ã', bitmap));
      }
      else
         wordSquaresGameBlocks.add(defaultBlock);


   }

   /**
    * Loads one random grid for a level. Levels 1 and 2 use sizes 4 and 5; from 3 on, each odd
    * level uses the plain file and the next even level the "b" file of the same size, up to 13 at
    * levels 17 and 18. Unlisted levels fall back to a 4 by 4 grid and keep the current appendChar.
    * Words are runs of at least two letters between '!' cells across rows and columns.
    */
   private void loadGrid(int level) {
      gameData.words.clear();
      gameData.foundWords.clear();

      InputStream ins;
      int words_list_resource_id;
      switch (level) {
         default:
            gameData.gridSize = 4;
            words_list_resource_id = R.raw.grids4;
            break;
         case 1:
            gameData.gridSize = 4;
            words_list_resource_id = R.raw.grids4;
            gameData.appendChar = ' ';
            break;
         case 3:
            gameData.gridSize = 6;
            words_list_resource_id = R.raw.grids6;
            gameData.appendChar = ' ';
            break;
         case 5:
            gameData.gridSize = 7;
            words_list_resource_id = R.raw.grids7;
            gameData.appendChar = ' ';
            break;
         case 7:
            gameData.gridSize = 8;
            words_list_resource_id = R.raw.grids8;
            gameData.appendChar = ' ';
            break;
         case 9:
            gameData.gridSize = 9;
            words_list_resource_id = R.raw.grids9;
            gameData.appendChar = ' ';
            break;
         case 11:
            gameData.gridSize = 10;
            words_list_resource_id = R.raw.grids10;
            gameData.appendChar = ' ';
            break;
         case 13:
            gameData.gridSize = 11;
            words_list_resource_id = R.raw.grids11;
            gameData.appendChar = ' ';
            break;
         case 15:
            gameData.gridSize = 12;
            words_list_resource_id = R.raw.grids12;
            gameData.appendChar = ' ';
            break;
         case 17:
            gameData.gridSize = 13;
            words_list_resource_id = R.raw.grids13;
            gameData.appendChar = ' ';
            break;
         case 2:
            gameData.gridSize = 5;
            words_list_resource_id = R.raw.grids5;
            gameData.appendChar = ' ';
            break;
         case 4:
            gameData.gridSize = 6;
            words_list_resource_id = R.raw.grids6b;
            gameData.appendChar = 'b';
            break;
         case 6:
            gameData.gridSize = 7;
            words_list_resource_id = R.raw.grids7b;
            gameData.appendChar = 'b';
            break;
         case 8:
            gameData.gridSize = 8;
            words_list_resource_id = R.raw.grids8b;
            gameData.appendChar = 'b';
            break;
         case 10:
            gameData.gridSize = 9;
            words_list_resource_id = R.raw.grids9b;
            gameData.appendChar = 'b';
            break;
         case 12:
            gameData.gridSize = 10;
            words_list_resource_id = R.raw.grids10b;
            gameData.appendChar = 'b';
            break;
         case 14:
            gameData.gridSize = 11;
            words_list_resource_id = R.raw.grids11b;
            gameData.appendChar = 'b';
            break;
         case 16:
            gameData.gridSize = 12;
            words_list_resource_id = R.raw.grids12b;
            gameData.appendChar = 'b';
            break;
         case 18:
            gameData.gridSize = 13;
            words_list_resource_id = R.raw.grids13b;
            gameData.appendChar = 'b';
            break;
      }

      ins = getResources().openRawResource(words_list_resource_id);

      int count, available;
      try {
         available = ins.available();
      }
      catch (IOException e2) {
         available = 0;
      }
      // Each grid is gridSize * gridSize bytes with no separators, so the count is the available
      // bytes over that, e.g. 1600 bytes of 4 by 4 grids hold 100. A read error counts as zero
      // bytes.
      if (available != 0)
         count = (available / gameData.gridSize) / gameData.gridSize;
      else
         count = 0;

      Random rand = new Random();
      // Picks a grid and converts its index to the byte offset to skip.
      int choice = rand.nextInt(count);
      choice *= (gameData.gridSize * gameData.gridSize);
      if (ins != null) {
         try {
            // After skipping the earlier grids, exactly gridSize * gridSize bytes are read row by
            // row.
            ins.skip(choice);
            for (int Y = 0; Y < gameData.gridSize; Y++) {
               StringBuilder word = new StringBuilder("");
               for (int X = 0; X < gameData.gridSize; X++) {
                  char c;
                  int b = ins.read();
                  // Each byte is XORed with a fixed key before being used as a character.
                  b ^= 118;
                  c = (char) b;

                  // A '!' ends the current across run; runs of one letter are not words.
                  if (c != '!') {
                     word.append(c);
                  }
                  else {
                     if (word.length() > 1) {
                        gameData.words.add(word.toString());
                     }
                     word = new StringBuilder("");
                  }

                  // The cell is stored in the solution grid, in its transpose gameGrid1 and in the
                  // work grid, which starts unscrambled.
                  gameData.gameGrid0[Y][X] = c;
                  gameData.gameGrid1[X][Y] = gameData.gameGrid0[Y][X];
                  gameData.workGrid[Y][X] = gameData.gameGrid0[Y][X];
               }
               // Flushes the run that reaches the row's end.
               if (word.length() > 1) {
                  gameData.words.add(word.toString());
               }
            }
         }
         catch (IOException e1) {
            e1.printStackTrace();
         }
         finally {
            try {
               ins.close();
            }
            catch (IOException e1) {
               e1.printStackTrace();
            }
         }
         // Down words come from the same run splitting over each column of the solution grid.
         StringBuilder word;
         for (int X = 0; X < gameData.gridSize; X++) {
            word = new StringBuilder("");

            for (int Y = 0; Y < gameData.gridSize; Y++) {
               if (gameData.gameGrid0[Y][X] != '!') {
                  word.append(gameData.gameGrid0[Y][X]);
               }
               else {
                  if (word.length() > 1) {
                     gameData.words.add(word.toString());
                  }
                  word = new StringBuilder("");
               }
            }

            if (word.length() > 1) {
               gameData.words.add(word.toString());
            }
         }

         // Alphabetical sort, then a length-only sort; Collections.sort is stable, so equal
         // lengths stay alphabetical. Example: TEA, CAT, TO becomes TO, CAT, TEA. onDraw relies on
         // the last word being the longest.
         Collections.sort(gameData.words);
         Collections.sort(gameData.words, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
               if (lhs.length() > rhs.length()) {
                  return 1;
               }
               else if (lhs.length() < rhs.length()) {
                  return -1;
               }
               else {
                  return 0;
               }
            }
         });
      }

      Toast toast = Toast.makeText(context, getResources().getString(R.string.string_level) + " " + level, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, yOffset);
      toast.show();

      // set workGrid on preview mode or real start
      if (gameData.previewMode == false) {
         gameData.previewing = false;
         scrambleWorkGrid();
      }
      else {
         // starts in preview mode
         gameData.previewing = true;
      }
   }


   /**
    * Scrambles the work grid by a random walk of the empty cell. The walk starts at a blocker
    * chosen by setWorkGridStartingBlock, which becomes the empty cell and is saved as endRow and
    * endCol. Each step moves a non-blocker neighbour into the empty cell, so one slide undoes it.
    * After gridSize^5 steps (1024 for 4, 371293 for 13) the walk goes on until the empty cell is
    * back at the end cell.
    */
   public void scrambleWorkGrid() {
      Point endSpot;

      Random rand = new Random();

      endSpot = setWorkGridStartingBlock();
      // The Point carries the row in x and the column in y.
      gameData.endRow = endSpot.x;
      gameData.endCol = endSpot.y;

      int curRow, curCol;
      curRow = gameData.endRow;
      curCol = gameData.endCol;

      int maxMoves = (int) Math.pow(gameData.gridSize, 5);

      // shuffle grid once
      for (int i = 0; i < maxMoves; i++) {

         // first, randomly choose an axis to move on
         int axis = rand.nextInt(2); // 0 == x or 1 == y
         // axis: 0 == x
         if (axis == 0) {
            // move right or left
            int direction = rand.nextInt(2); // 0 == right or 1 == left

            // At an edge the direction is forced inward: column 0 always steps right, and a right
            // choice at the last column steps left. A blocker neighbour makes the step a no-op
            // that still counts toward maxMoves.
            if ((direction == 0 && curCol != gameData.gridSize - 1) || curCol == 0) {
               // ************** RIGHT ****************
               if (gameData.workGrid[curRow][curCol + 1] != '!') {
                  // The neighbour's letter moves into the empty cell and the empty cell moves to
                  // the neighbour.
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow][curCol + 1];
                  gameData.workGrid[curRow][curCol + 1] = ' ';
                  curCol++;
               }
            }
            else {
               // ************** LEFT ****************
               if (gameData.workGrid[curRow][curCol - 1] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow][curCol - 1];
                  gameData.workGrid[curRow][curCol - 1] = ' ';
                  curCol--;
               }
            }
         }
         else {
            // axis: y
            int direction = rand.nextInt(2); // 0 == down or 1 == up
            // Same rule vertically: row 0 always steps down, and a down choice on the last row
            // steps up.
            if ((direction == 0 && curRow != gameData.gridSize - 1) || curRow == 0) {
               // **********  DOWN ************
               if (gameData.workGrid[curRow + 1][curCol] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow + 1][curCol];
                  gameData.workGrid[curRow + 1][curCol] = ' ';
                  curRow++;
               }
            }
            else {
               // ************** UP ****************
               if (gameData.workGrid[curRow - 1][curCol] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow - 1][curCol];
                  gameData.workGrid[curRow - 1][curCol] = ' ';
                  curRow--;
               }
            }
         }
      }

      // now go back to prize spot, but make random moves on the way back
      while (curRow != gameData.endRow || curCol != gameData.endCol) {
         // first, randomly choose an axis to move on
         int axis = rand.nextInt(2); // 0 == x or 1 == y
         // axis: 0 == x
         if (axis == 0) {
            // move right or left
            int direction = rand.nextInt(2); // 0 == right or 1 == left
            if ((direction == 0 && curCol != gameData.gridSize - 1) || curCol == 0) {
               // ************** RIGHT ****************
               if (gameData.workGrid[curRow][curCol + 1] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow][curCol + 1];
                  gameData.workGrid[curRow][curCol + 1] = ' ';
                  curCol++;
               }
            }
            else {
               // ************** LEFT ****************
               if (gameData.workGrid[curRow][curCol - 1] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow][curCol - 1];
                  gameData.workGrid[curRow][curCol - 1] = ' ';
                  curCol--;
               }
            }
         }
         else {
            // axis: y
            int direction = rand.nextInt(2); // 0 == down or 1 == up
            if ((direction == 0 && curRow != gameData.gridSize - 1) || curRow == 0) {
               // **********  DOWN ************
               if (gameData.workGrid[curRow + 1][curCol] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow + 1][curCol];
                  gameData.workGrid[curRow + 1][curCol] = ' ';
                  curRow++;
               }
            }
            else {
               // ************** UP ****************
               if (gameData.workGrid[curRow - 1][curCol] != '!') {
                  gameData.workGrid[curRow][curCol] = gameData.workGrid[curRow - 1][curCol];
                  gameData.workGrid[curRow - 1][curCol] = ' ';
                  curRow--;
               }
            }
         }
      }
   }

   private Point setWorkGridStartingBlock() {
      /* Choose a '!' cell with no '!' neighbours to become the empty starting space:
         the center cell if it qualifies, otherwise a random corner, then a random edge,
         then any qualifying cell.
       */

      ArrayList<Point> possibles = new ArrayList<Point>();
      ArrayList<Point> corners = new ArrayList<Point>();
      ArrayList<Point> edges = new ArrayList<Point>();
      int center = -1;

      // Only odd sizes have a centre cell; for even sizes center stays -1 and no cell matches it.
      if ((gameData.gridSize % 2) != 0) { // odd
         center = gameData.gridSize / 2;
      }

      Point cur, first = new Point(0, 0);

      Random rand = new Random();

      for (int row = 0; row < gameData.gridSize; row++) {
         for (int col = 0; col < gameData.gridSize; col++) {
            // A candidate must be a blocker whose eight neighbours, where they exist, are all
            // non-blockers. The checks run on the row above, the row below, then right and left,
            // each skipped once isolation has failed.
            boolean isolated = true;
            if (gameData.workGrid[row][col] == '!') {
               // remember the first candidate cell
               if (possibles.size() == 0 && first.x == 0 && first.y == 0) {
                  first.x = row;
                  first.y = col;
               }

               // check the spots surrounding this current spot
               if (row > 0) {
                  // The cell above sets the flag either way, so the result depends only on this
                  // cell's own neighbours.
                  cur = new Point(row - 1, col);
                  if (gameData.workGrid[cur.x][cur.y] != '!') {
                     isolated = true;
                  }
                  else {
                     isolated = false;
                  }
                  if (col > 0) {
                     cur = new Point(row - 1, col - 1);
                     if (gameData.workGrid[cur.x][cur.y] == '!') {
                        isolated = false;
                     }
                  }
                  if (col < gameData.gridSize - 1) {
                     cur = new Point(row - 1, col + 1);
                     if (gameData.workGrid[cur.x][cur.y] == '!') {
                        isolated = false;
                     }
                  }
               }
               if (isolated) {
                  if (row < gameData.gridSize - 1) {
                     cur = new Point(row + 1, col);
                     if (gameData.workGrid[cur.x][cur.y] != '!') {
                        isolated = true;
                     }
                     else {
                        isolated = false;
                     }
                     if (isolated) {
                        if (col > 0) {
                           cur = new Point(row + 1, col - 1);
                           if (gameData.workGrid[cur.x][cur.y] == '!') {
                              isolated = false;
                           }
                        }
                        if (col < gameData.gridSize - 1) {
                           cur = new Point(row + 1, col + 1);
                           if (gameData.workGrid[cur.x][cur.y] == '!') {
                              isolated = false;
                           }
                        }
                     }
                  }
               }
               // check left and right
               if (isolated) {
                  if (col < gameData.gridSize - 1) { // check right
                     cur = new Point(row, col + 1);
                     if (gameData.workGrid[cur.x][cur.y] == '!') {
                        isolated = false;
                     }
                  }
               }
               if (isolated) {
                  if (col > 0) {
                     cur = new Point(row, col - 1);
                     if (gameData.workGrid[cur.x][cur.y] == '!') {
                        isolated = false;
                     }
                  }
               }

               if (isolated) {
                  // An isolated centre is returned at once, before corners and edges are
                  // considered.
                  if (row == center && col == center) {
                     // center, use it
                     return new Point(center, center);
                  }

                  // Corner cells are also added to edges, and each isolated cell to possibles, but
                  // the lists are consulted in priority order: corners, then edges, then all.
                  if (row == 0 && col == 0) {
                     corners.add(new Point(row, col));
                  }
                  else if (row == 0 && col == gameData.gridSize - 1) {
                     corners.add(new Point(row, col));
                  }
                  else if (row == gameData.gridSize - 1 && col == 0) {
                     corners.add(new Point(row, col));
                  }
                  else if (row == gameData.gridSize - 1 && col == gameData.gridSize - 1) {
                     corners.add(new Point(row, col));
                  }
                  if (row == 0 || col == 0) {
                     edges.add(new Point(row, col));
                  }
                  else if (row == gameData.gridSize - 1 || col == gameData.gridSize - 1) {
                     edges.add(new Point(row, col));
                  }
                  possibles.add(new Point(row, col));
               }
            }
         }
      }


      // If a corner, use it.
      if (corners.size() != 0) {
         return corners.get(rand.nextInt(corners.size())); // choose random corner
      }
      else if (edges.size() != 0) { // if available, return an edge block
         return edges.get(rand.nextInt(edges.size())); // choose random edge
      }

      return possibles.get(rand.nextInt(possibles.size())); // choose random possible
   }

   /**
    * Starts the next level after a completion: hides the overlay, loads the next grid, restarts
    * music stopped at completion and force-reloads bitmaps because the letters and size changed.
    * loadGrid must run before loadGameBlocks, which reads the new gridSize and solution grid;
    * clearing waitingForTap then re-enables touches.
    */
   public void loadNextLevel() {
      if (gameData.showAdsOnGameScreen)
         game.adView.setVisibility(View.GONE);
      game.continueButton.setVisibility(View.GONE);
      loadGrid(gameData.levelsPlayed + gameData.startLevel);
      startBackgroundMusic();
      loadGameBlocks(true);
      gameData.waitingForTap = false;
      invalidate();
   }

   /**
    * Leaves preview: hides the overlay, clears previewing so touches are accepted, scrambles the
    * shown solution and redraws.
    */
   public void exitPreview() {
      if (gameData.showAdsOnGameScreen)
         game.adView.setVisibility(View.GONE);
      game.continueButton.setVisibility(View.GONE);
      gameData.previewing = false;
      scrambleWorkGrid();
      invalidate();
   }
}
