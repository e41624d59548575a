/*
 * Carries the whole game state between activities as a Parcelable: grids, score, high scores,
 * settings, song history and ad timing. Both constructors run init to allocate fixed-size storage
 * and reset to start a fresh score. The parcel constructor then reads fields in the same order
 * writeToParcel writes them, starting with the version number. Later fields fall back to defaults
 * when reading them throws. Data saved by older versions is adjusted by updateToCurrentVersion
 * after it is read.
 */
package com.quarilix.wordsquares;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WordSquaresGameData implements Parcelable {

	/**
	 * All three grids are always allocated at MAX_GRID by MAX_GRID, whatever gridSize holds.
	 */
	public static final int MIN_GRID = 4;
	public static final int MAX_GRID = 13;
	public static final int START_SCORE = 49000;
	public static final int MOVE_POINTS = -26;
	public static final int GOOD_POINTS = 2000;
	public static final int BAD_POINTS = -2000;
	public static final int FREE_POINTS = 1000;
	public static final int MAX_HIGH_SCORES = 10;
	
	/**
	 * Written first to every parcel and compared with savedDataVersion after reading, to decide
	 * whether migration is needed.
	 */
	public final int currentVersion = 31;
	public final String versionName = "3.08";
	public int savedDataVersion;
	
	public char[][] gameGrid0;
	public char[][] gameGrid1;
	public char[][] workGrid;
	public int gridSize;
	public List<String> words = new ArrayList<String>();
	public long curScore;
	public long[] highScores;
	public long[] highScoresTime;
	public boolean gameOver=true;
	public boolean playSound = true;
	public boolean playEffects = true;
	public List<String> foundWords = new ArrayList<String>();
	public boolean showGrid = true;
	public boolean previewMode = false;
	public int endRow = 0;
	public int endCol = 0;
	public int allTimeLevelsCompleted = 0;
	public int askForRateShareOnOrAfter = 50;
	public int rateShareDialogViewed = 0;
	public int curSong = 0;
	public int songsPlayedIndex = 0;
	/**
	 * init pre-fills songsPlayed with this many zeros, so the parcel constructor can fill slots
	 * with set(i, ...) without changing the list size.
	 */
	public int songsPlayedCapacity = 20;
	public ArrayList<Integer> songsPlayed = new ArrayList<Integer>(songsPlayedCapacity);
	public boolean waitingForTap = false;
	public int startLevel = 1;
	public int endLevel = 18;
	public int levelsPlayed = 0;
	public boolean monoBlocks = true;
	public int monoBlocksDefaultColor = 0xFF629685;
	public int monoBlocksColor = 0xFF629685;
	public static final char FILE_CODE = 'v';
	public char appendChar = ' ';
	public boolean previewing = false;
	public boolean showAdsOnStartScreen = true;
	public boolean showAdsOnGameScreen = true;
	public boolean showInterstitialAds = true;
	public long millisSinceLastInterstitialAd = 0;
	/**
	 * 1000 * 60 * 30 = 1,800,000 milliseconds, which is 30 minutes.
	 */
	public long millisBetweenInterstitialAds = 1000 * 60 * 30;
	
	public WordSquaresGameData(){
		init();
		reset();
	}
	
	public WordSquaresGameData(Parcel in) {
		// Defaults are set before reading, so any field that is not read keeps its fresh-game
		// value.
		init();
		reset();


		
		savedDataVersion = in.readInt();
		
		for (int row = 0; row < MAX_GRID; row++) {
			try {
				in.readCharArray(gameGrid0[row]);
				in.readCharArray(gameGrid1[row]);
				in.readCharArray(workGrid[row]);
			} catch(Exception ex) {
				reset();
				return;
			}
		}
		gridSize = in.readInt();
		curScore = in.readLong();
		
		int gameOverInt;
		gameOverInt = in.readInt();
		// Booleans travel as ints, and only 1 counts as true here; waitingForTap and previewing
		// instead treat any non-zero value as true.
		if (gameOverInt == 1) {
			gameOver = true;
		} else {
			gameOver = false;
		}
		
		int playSoundInt;
		playSoundInt = in.readInt();
		if (playSoundInt == 1) {
			playSound = true;
		} else {
			playSound = false;
		}
		
		int playEffectsInt;
		playEffectsInt = in.readInt();
		if (playEffectsInt == 1) {
			playEffects = true;
		} else {
			playEffects = false;
		}
		in.readList(words, null);
		for (int i = 0; i< MAX_HIGH_SCORES; i++) {
			highScores[i] = in.readLong();
			highScoresTime[i] = in.readLong();
		}
		in.readList(foundWords, null);
		// One int encodes two flags: 1 means the grid is shown, 2 means preview mode, 0 means
		// neither; writeToParcel emits 1 whenever showGrid is set, even if previewMode is also
		// true.
		int showGridInt = in.readInt();
		if (showGridInt == 0) {
			showGrid = false;
			previewMode = false;
		}
		if (showGridInt == 1) {
			showGrid = true;
			previewMode = false;
		}else if (showGridInt == 2) {
			showGrid = false;
			previewMode = true;
		}
		endRow = in.readInt();
		endCol = in.readInt();
		allTimeLevelsCompleted = in.readInt();
		rateShareDialogViewed = in.readInt();
		// The count comes from songsPlayed.size() in writeToParcel.
		int songCount = in.readInt();
		for (int i = 0; i<songCount; i++) {
			songsPlayed.set(i,in.readInt());
		}
		
		int waitingForTapInt;
		waitingForTapInt = in.readInt();
		if (waitingForTapInt == 0) {
			waitingForTap = false;
		} else {
			waitingForTap = true;
		}
		
		endLevel = in.readInt();
		levelsPlayed = in.readInt();
		startLevel = in.readInt();
		int monoBlocksInt;
		monoBlocksInt = in.readInt();
		if (monoBlocksInt == 1) {
			monoBlocks = true;
		} else {
			monoBlocks = false;
		}
		monoBlocksColor = in.readInt();
		// Trailing fields are each wrapped so that an exception while reading them leaves a
		// default value.
		try {
			appendChar = (char)in.readInt();
		} catch (Exception ex) {
			appendChar = ' ';
		}
		
		try {
			int previewingInt = in.readInt();
			if (previewingInt == 0) {
				previewing = false;
			} else {
				previewing = true;
			}
		} catch (Exception ex) {
			previewing = false;
		}
		try{
			millisSinceLastInterstitialAd = in.readLong();
			millisBetweenInterstitialAds = in.readLong();
		} catch (Exception ex) {
			millisSinceLastInterstitialAd = 0;
			millisBetweenInterstitialAds = 1000 * 60 * 30;
		}
		
		// Migration runs only when the stored version differs from currentVersion.
		if (savedDataVersion!=currentVersion) updateToCurrentVersion();
		
		return;
	}
	
	public static final Parcelable.Creator<WordSquaresGameData> CREATOR = new Parcelable.Creator<WordSquaresGameData>() {
	   public WordSquaresGameData createFromParcel(Parcel in) {
	     return new WordSquaresGameData(in);
	   }
	
	   public WordSquaresGameData[] newArray(int size) {
	     return new WordSquaresGameData[size];
	   }
	};
	
	/**
	 * Bubble sort into descending order, repeated until a pass makes no swap; each timestamp is
	 * swapped with its score so the pairs stay aligned, e.g. [5, 9] becomes [9, 5].
	 */
	public void sortHighScores() {
	    boolean notDone = true;
	    
	    while(notDone) {
	        notDone = false;
	        for(int i = 0; i < MAX_HIGH_SCORES-1; i++) {
	            if(highScores[i] < highScores[i + 1]) {
	            	long temp = highScores[i];
	                highScores[i] = highScores[i+1];
	                highScores[i+1] = temp;
	            	temp = highScoresTime[i];
	                highScoresTime[i] = highScoresTime[i+1];
	                highScoresTime[i+1] = temp;
	                notDone = true;
	            }
	        }
	    }
	}
	
	/**
	 * Allocates the grids and score tables and fills the grids with spaces; highScoresTime keeps
	 * Java's default of 0.
	 */
	private void init() {
		gameGrid0 = new char[MAX_GRID][MAX_GRID];
		gameGrid1 = new char[MAX_GRID][MAX_GRID];
		workGrid = new char[MAX_GRID][MAX_GRID];
		highScores = new long[MAX_HIGH_SCORES];
		highScoresTime = new long[MAX_HIGH_SCORES];
		for (int i = 0; i< MAX_HIGH_SCORES; i++) {
			highScores[i] = 0;
		}
		for (int row = 0; row < MAX_GRID; row++) {
		for (int col = 0; col < MAX_GRID; col++) {
			gameGrid0[row][col] = ' ';
			gameGrid1[row][col] = ' ';
			workGrid[row][col] = ' ';
		}
		}	
		
		for (int i = 0; i < songsPlayedCapacity; i++) {
			songsPlayed.add(0);
		}
	}
	
	public void reset() {	
		// A game still in progress with more than 50000 points is recorded before the score drops
		// to START_SCORE (49000); since gameOver starts true, the reset called in the constructors
		// never records a score.
		if (gameOver == false && curScore > 50000) {
			addToHighScores();
		}
		curScore = START_SCORE;
		gameOver = false;
		waitingForTap = false;
		levelsPlayed = 0;	
	}
	
	// Returns 1 for a new top score, 2 for another high score, 0 otherwise.
	public int addToHighScores(){
		// Finds the lowest slot (first on ties) and the top score, and marks a high score if
		// curScore beats any entry; e.g. table [60000, 0, ...] with curScore 55000 replaces index
		// 1 and returns 2.
		long lowestScore = highScores[0];
		long maxScore = highScores[0];
		int lowestIndex = 0;
		boolean newHighScore = false;
	
		for (int i = 0; i < MAX_HIGH_SCORES; i++) {
			if (curScore > highScores[i]) {
				newHighScore = true;
			}
			if (lowestScore > highScores[i]) {
				lowestScore = highScores[i];
				lowestIndex = i;
			}
			if (maxScore < highScores[i]) {
				maxScore = highScores[i];
			}
		}
		if (newHighScore) {
			highScores[lowestIndex] = curScore;
			highScoresTime[lowestIndex] = System.currentTimeMillis();
			sortHighScores();
			
			if (curScore > maxScore) {
				return 1;
			}
			return 2;
		}
		return 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order of writes here defines the format the parcel constructor reads; new fields can
		// only be appended at the end.
		out.writeInt(currentVersion);
		for (int row = 0; row < MAX_GRID; row++) {
			out.writeCharArray(gameGrid0[row]);
			out.writeCharArray(gameGrid1[row]);
			out.writeCharArray(workGrid[row]);
		}
		out.writeInt(gridSize);
		out.writeLong(curScore);
		if (gameOver == true) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		if (playSound == true) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}		
		if (playEffects == true) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		out.writeList(words);
		for (int i = 0; i< MAX_HIGH_SCORES; i++) {
			out.writeLong(highScores[i]);
			out.writeLong(highScoresTime[i]);
		}
		out.writeList(foundWords);
		if (showGrid == true) {
			out.writeInt(1);
		} else if (previewMode == true){
			out.writeInt(2);
		} else {
			out.writeInt(0);
		}
		out.writeInt(endRow);
		out.writeInt(endCol);
		out.writeInt(allTimeLevelsCompleted);
		out.writeInt(rateShareDialogViewed);
		// The size is written before the entries so the reader knows how many to read.
		out.writeInt(songsPlayed.size());
		for (int i = 0; i<songsPlayed.size(); i++) {
			out.writeInt(songsPlayed.get(i));
		}
		if (waitingForTap) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		out.writeInt(endLevel);
		out.writeInt(levelsPlayed);
		out.writeInt(startLevel);
		if (monoBlocks == true) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		out.writeInt(monoBlocksColor);
		// The char is written as an int and cast back when read.
		out.writeInt(appendChar);
		if (previewing) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		out.writeLong(millisSinceLastInterstitialAd);
		out.writeLong(millisBetweenInterstitialAds);
	}
	
	//Update to current version if necessary
	public void updateToCurrentVersion(){
		// Data newer than 23 is kept as it is; 23 and older lose the current game through reset,
		// and only 23 has its level numbers remapped.
		if (savedDataVersion > 23 ) return;
		reset();
		if (savedDataVersion == 23) {
			// Old level numbers 4 to 9 map to new ones, e.g. endLevel 6 becomes 9 and endLevel 9
			// becomes 18; values outside 4 to 9 are left unchanged.
			switch (endLevel) {
			case 4:
				endLevel = 5;
				break;
			case 5:
				endLevel = 7;
				break;
			case 6:
				endLevel = 9;
				break;
			case 7:
				endLevel = 11;
				break;
			case 8:
				endLevel = 13;
				break;
			case 9:
				endLevel = 18;
				break;
			}
			switch (startLevel) {
			// startLevel uses the same mapping as endLevel except that 9 becomes 15, not 18.
			case 4:
				startLevel = 5;
				break;
			case 5:
				startLevel = 7;
				break;
			case 6:
				startLevel = 9;
				break;
			case 7:
				startLevel = 11;
				break;
			case 8:
				startLevel = 13;
				break;
			case 9:
				startLevel = 15;
				break;
			}
		}
	}
}
