/*
 * Shows the saved high scores as a list, with a banner ad. onCreate uses the game data passed in
 * the intent, or a fresh default instance if there is none. It then sets the layout, starts
 * loading the ad and fills one TextView per score slot. Each row shows a zero-padded score and its
 * date in a monospace font. The font is sized so that an example score string fills about 80% of
 * the screen width.
 */
package com.quarilix.wordsquares;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class WordSquaresViewHighScores extends Activity {

    AdView adView;
    /**
     * Built by the constructor, then replaced in onCreate if the intent carries "game_data".
     */
    WordSquaresGameData gameData;

    public WordSquaresViewHighScores() {
        gameData = new WordSquaresGameData();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // if we are sent forward by activity transition extract Parcelable game data from bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gameData = extras.getParcelable("game_data");
        }

        setContentView(R.layout.activity_ws_view_high_scores);

        prepareAdViewBannerAds();

        populateList();


    }

    private void prepareAdViewBannerAds() {

        adView = findViewById(R.id.adView);

        // The test-device configuration is set inside the completion callback, so it is in place
        // before loadAd runs. The banner request waits until the SDK reports that initialization
        // is done.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                List<String> testDeviceIds = Arrays.asList("AdRequest.DEVICE_ID_EMULATOR", "304CC1B655C85B1C1428C3A723A150DF", "7E90B19225A6213052E63596E7256597", "56CEB87F04CB5CD97627D613A806A563");
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);

                if (adView != null) {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                }
            }
        });


    }


    private void populateList() {

        //the scores should take 80% of the screen width
        int scoresWidthPixels = (int)(getResources().getDisplayMetrics().widthPixels * 0.8F);
        TextView t = new TextView(this);
        //get a string with the longest high score example to get max size for scrollable view of high scores
        t.setTypeface(Typeface.MONOSPACE, 0);
        t.setText(getResources().getString(R.string.string_example_score));
        // Sizes are in sp, the default unit of setTextSize. measure(0,0) passes UNSPECIFIED specs,
        // so the measured width is the text's natural single-line width.
        float textSize = 2.0F;
        t.setTextSize(2.0F);
        t.measure(0,0);
        //grow the text size until the example score reaches the target width
        while (t.getMeasuredWidth() < scoresWidthPixels) {
            textSize += 1.0F;
            t.setTextSize(textSize);
            t.measure(0,0);
        }
        // The loop stops at the first size whose width reaches the target, so one less is the last
        // size that stayed below it. For example, if 20 is the first to reach it, the rows use 19.
        // If size 2 already reaches it, the rows use 1.
        float sizeNeeded = textSize-1.0F;


        long highScore = 0L;

        // highScores and highScoresTime each hold MAX_HIGH_SCORES entries.
        for(int i=0; i<WordSquaresGameData.MAX_HIGH_SCORES; i++) {

            if (gameData.highScores[i]>highScore) highScore = gameData.highScores[i];

        }

        String stringFormat;

        // The digit count comes from the largest score, so every row has the same width. If the
        // highest score is 1234567, seven digits are used and a score of 42 shows as 0000042.
        // Scores up to 99999 get five digits.
        if (highScore>9999999L) stringFormat = "00000000";
        else {
            if (highScore>999999L) stringFormat = "0000000";
            else {
                if (highScore>99999L) stringFormat = "000000";
                else stringFormat = "00000";
            }

        }


        //set the desired format of the displayed scores
        DecimalFormat formatter = new DecimalFormat(stringFormat);
        DecimalFormat wholeNumberFormatter = new DecimalFormat("#");



        for(int i=0; i<WordSquaresGameData.MAX_HIGH_SCORES; i++) {

            String ID = "ScoreTextView" + (i);
            // IDs are looked up by name as ScoreTextView0, ScoreTextView1 and so on, so the layout
            // needs one such TextView for each slot.
            int resID = getResources().getIdentifier(ID, "id", getPackageName());
            // The "#" pattern rounds the score to whole-number text, which is parsed back to an
            // int and then zero-padded by formatter.
            String highScoreToShow = formatter.format(Integer.valueOf(wholeNumberFormatter.format((gameData.highScores[i]))).intValue());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" );
            // Each highScoresTime value is read as milliseconds since the epoch and formatted in
            // the device's default time zone.
            String timeToShow = " " + getResources().getString(R.string.string_on) + " " + sdf.format(Long.valueOf(gameData.highScoresTime[i]));

            ((TextView) findViewById(resID)).setTypeface(Typeface.MONOSPACE, 0);
            ((TextView) findViewById(resID)).setTextSize(sizeNeeded);
            ((TextView) findViewById(resID)).setText(highScoreToShow + timeToShow);
        }


    }

    public void getScreenSizePixels(int x, int y) {

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height  = displayMetrics.heightPixels;

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Releases the banner's resources along with the activity.
        adView.destroy();

    }

}
