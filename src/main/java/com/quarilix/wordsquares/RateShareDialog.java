/*
 * Shows a dialog inviting the player to rate or share the game, working directly on the host
 * activity's game data. On first display it hides the "don't ask" checkbox and marks the dialog as
 * viewed, so the checkbox only appears on later displays. Each of the three buttons stores -1 in
 * allTimeLevelsCompleted if the box is ticked and 0 otherwise, then dismisses. Rate and share then
 * call the host's rate() or share().
 */
package com.quarilix.wordsquares;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class RateShareDialog extends DialogFragment {
    
    /**
     * Host activity, cast in onCreateView; its gameData fields are changed directly by the button
     * handlers.
     */
    private WordSquaresGameMainActivity game = null;
    
    public static RateShareDialog newInstance() {
        return new RateShareDialog();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rate_share_dialog, container);
        // The cast requires the dialog to be shown from WordSquaresGameMainActivity.
        game = (WordSquaresGameMainActivity)this.getActivity();

        FragmentActivity act = this.getActivity();
        
        String title = null;
        if(act != null) {
            title = act.getString(R.string.string_rate_or_share_title);
        }
        
		if(title != null) {
            // A failure to set the title is caught and shown as a short toast instead of stopping
            // view creation.
            try {
                getDialog().setTitle(title);
            } catch (Exception ex) {
                Toast.makeText(game, "Title Not Set", Toast.LENGTH_SHORT).show();
            }
        }
		

		// A value of 0 means never shown: the opt-out box is hidden on that first showing, and the
		// flag is then set to 1 so later showings display it.
		if (game.gameData.rateShareDialogViewed == 0) {
			CheckBox dont_ask_CheckBox = rootView.findViewById(R.id.dont_ask_CheckBox);
			dont_ask_CheckBox.setVisibility(View.INVISIBLE);
		}
		game.gameData.rateShareDialogViewed = 1;
		
		
		Button b = rootView.findViewById(R.id.rate_Button);
		b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
            	// The checkbox is found through the button's parent, so the layout must keep it
            	// under the same parent as the buttons.
            	CheckBox dont_ask_CheckBox = ((View)v.getParent()).findViewById(R.id.dont_ask_CheckBox);			
				if (dont_ask_CheckBox.isChecked()) {
					// Opting out stores -1; otherwise the counter is reset to 0, and all three
					// buttons apply the same rule.
					game.gameData.allTimeLevelsCompleted = -1;
				} else {
					game.gameData.allTimeLevelsCompleted = 0;
				}
		    	// The dialog is dismissed before the host starts rating.
		    	dismiss(); 
		    	game.rate(); 
		    }
		});
		
		b = rootView.findViewById(R.id.share_Button);
		b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
            	CheckBox dont_ask_CheckBox = ((View)v.getParent()).findViewById(R.id.dont_ask_CheckBox);			
				if (dont_ask_CheckBox.isChecked()) {
					game.gameData.allTimeLevelsCompleted = -1;
				} else {
					game.gameData.allTimeLevelsCompleted = 0;
				}
		    	dismiss(); 
		    	game.share(); 
		    }
		});
		
		b = rootView.findViewById(R.id.not_now_Button);
		b.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
            	CheckBox dont_ask_CheckBox = ((View)v.getParent()).findViewById(R.id.dont_ask_CheckBox);			
				if (dont_ask_CheckBox.isChecked()) {
					game.gameData.allTimeLevelsCompleted = -1;
				} else {
					game.gameData.allTimeLevelsCompleted = 0;
				}
		    	// "Not now" only records the checkbox choice and dismisses.
		    	dismiss(); 
		    }
		});
	    

		
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
