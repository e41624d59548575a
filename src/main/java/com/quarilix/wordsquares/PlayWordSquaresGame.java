/*
 * Hosts the game screen: it receives the game data under "game_data", builds the game view, and
 * hands the same data back as its result when the player leaves. When banner ads are enabled, the
 * ad view is prepared and hidden; otherwise it is removed from the layout. The lifecycle callbacks
 * and a call-state listener pause, resume and release the view's music player and sound effects,
 * so the activity and view share both the data object and the media players. The continue button's
 * handler chooses among leaving, exiting preview or loading the next level, based on the game
 * state.
 */
package com.quarilix.wordsquares;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.List;

public class PlayWordSquaresGame extends Activity {

	/**
	 * Default state used when the launching intent carries no extras; onCreate replaces it when
	 * the caller supplies one.
	 */
	WordSquaresGameData gameData = new WordSquaresGameData();
	
	AdView adView;
	WordSquaresGameView wordSquaresGameView;
	TelephonyManager mTelephonyMgr;
	public Button continueButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	// The caller passes its data under "game_data", and onBackPressed returns it under the
	    	// same key.
	    	gameData = extras.getParcelable("game_data");
	    }
	    
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		wordSquaresGameView = new WordSquaresGameView(this, gameData, this);
		// Call-state changes pause and resume music through the view, so the listener is
		// registered once the view exists; onDestroy stops it with LISTEN_NONE.
		mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// requestWindowFeature has to run before setContentView, so the title bar is removed
		// before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_play_wordsquares);
		
		// With ads enabled the banner is loaded but starts as GONE, taking no space; with ads
		// disabled the ad view is taken out of the layout entirely.
		if (gameData.showAdsOnGameScreen){
			prepareAdViewBannerAds();
			adView.setVisibility(View.GONE);
		} else {
			LinearLayout gameViewLayout = this.findViewById(R.id.game_view_layout);
			gameViewLayout.removeView(this.findViewById(R.id.adView));
		}

		// The continue button starts hidden.
		continueButton = findViewById(R.id.next_level_button);
		continueButton.setVisibility(View.GONE);

		// The game view is added after the ad view has been handled, so it follows any remaining
		// ad view in the layout.
		LinearLayout gameViewLayout = this.findViewById(R.id.game_view_layout);
		gameViewLayout.addView(wordSquaresGameView);
	}
	
	/**
	 * Looks up the banner view, then initializes the ads SDK asynchronously; only in the
	 * completion callback are test devices registered and a banner request loaded, so the request
	 * carries that configuration.
	 */
	private void prepareAdViewBannerAds(){
		adView = this.findViewById(R.id.adView);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

				// The emulator and the listed device IDs receive test ads instead of live ones.
				List<String> testDeviceIds = Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "304CC1B655C85B1C1428C3A723A150DF", "7E90B19225A6213052E63596E7256597", "56CEB87F04CB5CD97627D613A806A563");
				RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
				MobileAds.setRequestConfiguration(configuration);

				if (adView != null) {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
			}
		});


	}
	
	@Override
	public void onBackPressed() {
		// Returns the possibly updated game data to the launching activity with RESULT_OK, so
		// progress made here carries back.
		Intent returnIntent = new Intent();
	    returnIntent.putExtra("game_data",gameData);
	    setResult(RESULT_OK, returnIntent);
	    finish();
	}
	
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	    
	    // Saves the data under the same key that onRestoreInstanceState reads, and pauses the
	    // music player directly.
	    savedInstanceState.putParcelable("game_data", gameData);
	    if (wordSquaresGameView.mediaPlayer != null) {
	    	wordSquaresGameView.mediaPlayer.pause();
	    }
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if(savedInstanceState != null) {
			// Both the activity and the view are pointed at the restored object, so they keep
			// sharing one data instance.
			gameData = savedInstanceState.getParcelable("game_data");
			wordSquaresGameView.gameData = gameData;
		}

		// Music resumes whether or not a bundle was present.
		wordSquaresGameView.resumeBackgroundMusic();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		wordSquaresGameView.pauseBackgroundMusic();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (wordSquaresGameView.mediaPlayer != null) {
			wordSquaresGameView.mediaPlayer.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops call-state callbacks so the listener no longer drives the view's music after
		// destruction.
		mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		// adView is only looked up when ads are enabled, so it is destroyed under the same
		// condition.
		if (gameData.showAdsOnGameScreen) {
			adView.destroy();
		}
		if (wordSquaresGameView.mediaPlayer != null) {
			wordSquaresGameView.mediaPlayer.stop();
			wordSquaresGameView.mediaPlayer.release();
			if (wordSquaresGameView.sound_game_over !=null) {wordSquaresGameView.sound_game_over.release();}
			if (wordSquaresGameView.sound_block_placed !=null) {wordSquaresGameView.sound_block_placed.release();}
			if (wordSquaresGameView.sound_word_in !=null) {wordSquaresGameView.sound_word_in.release();}
			if (wordSquaresGameView.sound_word_out !=null) {wordSquaresGameView.sound_word_out.release();}
		}
	}
	
	/**
	 * Game over returns to the caller as if back were pressed, a preview is ended, and otherwise
	 * the next level is loaded.
	 */
	public void nextLevelClicked(View v){
		if (gameData.gameOver) {
			onBackPressed();
		} else if (gameData.previewing) {
			wordSquaresGameView.exitPreview();
		} else {
			wordSquaresGameView.loadNextLevel();
		}
	}
	
	/**
	 * Ringing or off-hook pauses music; every other state, such as idle, resumes it.
	 */
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        switch (state) {
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	            case TelephonyManager.CALL_STATE_RINGING:
	            	wordSquaresGameView.pauseBackgroundMusic();
	                break;
	             default:
	            	wordSquaresGameView.resumeBackgroundMusic();
	                break;
	        }
	        super.onCallStateChanged(state, incomingNumber);
	    }
	};
	
}
