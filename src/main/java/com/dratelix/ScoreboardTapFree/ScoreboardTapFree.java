/*
 * Runs a two-player scoreboard: tapping a score adds one, long-pressing a score opens a dialog to
 * type a new value, and tapping a name opens a dialog to rename that player. Scores live only as
 * text in their TextViews and are parsed again on every tap, so no numeric state is kept. The
 * options menu resets names or scores and flips keep_screen_on, which is applied to the root view.
 * onSaveInstanceState and onRestoreInstanceState carry the four texts across activity recreation.
 */
package com.dratelix.ScoreboardTapFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;

public class ScoreboardTapFree extends Activity {
	
	/**
	 * Starts true; toggle_wake_lock flips it and onPrepareOptionsMenu reads it to pick the toggle
	 * item's title.
	 */
	private boolean keep_screen_on = true;
	private final static int RESET_SCORES = Menu.NONE;
	private final static int RESET_NAMES = Menu.NONE + 1;
	private final static int TOGGLE_WAKE_LOCK = Menu.NONE + 2;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Applies the initial flag so the screen stays on from launch.
        findViewById(R.id.root_view).setKeepScreenOn(keep_screen_on);
        
        TextView tv = findViewById(R.id.player_one_name);
        tv.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				getPlayerName("Enter A Name For Player 1", R.id.player_one_name);
			}
		});
        
        tv = findViewById(R.id.player_two_name);
        tv.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				getPlayerName("Enter A Name For Player 2", R.id.player_two_name);
			}
		});
        
        tv = findViewById(R.id.player_one_score);
        tv.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				incrementTextView((TextView) v,"1");
			}
		});
    	// Lets the view handle the touch itself first, then calls performClick if that touch newly
    	// gave it focus, so a tap that only moves focus still adds a point; returning true
    	// consumes the event.
    	tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                boolean wasFocused = v.isFocused();
                v.onTouchEvent(event);
                if ((!wasFocused) && v.isFocused()) {
                    v.performClick();
                }
                return true;
			}
    	});
		// Takes focus back whenever it is lost to anything but the other score, so a score view
		// keeps focus.
		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && !findViewById(R.id.player_two_score).isFocused())
					v.requestFocus();
			}
		});
		// Returning true consumes the long press, so lifting the finger afterwards does not also
		// add a point.
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				editScore("Modify " + 
						((TextView)findViewById(R.id.player_one_name)).getText() + 
						"'s Score", 
						R.id.player_one_score);
				return true;
			}
		});
        
        // Same wiring as player one, with the two score views swapped in the focus check.
        tv = findViewById(R.id.player_two_score);
        tv.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				incrementTextView((TextView)v,"1");
			}
		});
    	tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                boolean wasFocused = v.isFocused();
                v.onTouchEvent(event);
                if ((!wasFocused) && v.isFocused()) {
                    v.performClick();
                }
                return true;
			}
    	});
		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && !findViewById(R.id.player_one_score).isFocused())
					v.requestFocus();
			}
		});
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				editScore("Modify " + 
						((TextView)findViewById(R.id.player_two_name)).getText() + 
						"'s Score", 
						R.id.player_two_score);
				return true;
			}
		});
        
        AdView adView = this.findViewById(R.id.ad);
		// Marks the emulator as a test device, so requests from it get test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Items share one order value, so their positions follow insertion order: names at 0,
    	// scores at 1, toggle at 2.
    	menu.add(Menu.NONE, RESET_NAMES, 
    			Menu.NONE, "Reset Player Names");
    	menu.add(Menu.NONE, RESET_SCORES, 
    			Menu.NONE, "Reset Scores");
    	menu.add(Menu.NONE, TOGGLE_WAKE_LOCK, 
    			Menu.NONE, "");
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The title names the action the item will take, so it is the opposite of the current
    	// state: while the screen is kept on, it offers to turn the timeout back on.
    	String wake_lock_action = "Turn Off Screen Timeout";
    	if(keep_screen_on) {
    		wake_lock_action = "Turn On Screen Timeout";
    	}
    	// getItem takes a position, not an item ID; the toggle item was added third (position 2),
    	// which happens to equal TOGGLE_WAKE_LOCK, so reordering the add calls changes which item
    	// gets this title.
    	menu.getItem(TOGGLE_WAKE_LOCK).setTitle(wake_lock_action);
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case RESET_SCORES:
    		reset_scores();
    		break;
    	case RESET_NAMES:
    		reset_names();
    		break;
    	case TOGGLE_WAKE_LOCK:
    		toggle_wake_lock();
    		break;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    public void reset_names() {
    	((TextView)findViewById(R.id.player_one_name)).setText("Player 1");
    	((TextView)findViewById(R.id.player_two_name)).setText("Player 2");
    }

    public void reset_scores() {
    	((TextView)findViewById(R.id.player_one_score)).setText("0");
    	((TextView)findViewById(R.id.player_two_score)).setText("0");
    }
    
    public void toggle_wake_lock() {
    	// Flips the flag and applies it right away, so the next menu opening shows the new title.
    	keep_screen_on = !keep_screen_on;
    	findViewById(R.id.root_view).setKeepScreenOn(keep_screen_on); 
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      
      // These keys must match the ones read in onRestoreInstanceState; the texts are stored as
      // CharSequence.
      outState.putCharSequence("pone_name", ((TextView)findViewById(R.id.player_one_name)).getText());
      outState.putCharSequence("pone_score", ((TextView)findViewById(R.id.player_one_score)).getText());
      outState.putCharSequence("ptwo_name", ((TextView)findViewById(R.id.player_two_name)).getText());
      outState.putCharSequence("ptwo_score", ((TextView)findViewById(R.id.player_two_score)).getText());
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

      // A missing key yields null, and that view then keeps its layout default.
      CharSequence tmp = savedInstanceState.getCharSequence("pone_name");
      if(tmp != null) {
    	  ((TextView)findViewById(R.id.player_one_name)).setText(tmp);
      }
      tmp = savedInstanceState.getCharSequence("pone_score");
      if(tmp != null) {
    	  ((TextView)findViewById(R.id.player_one_score)).setText(tmp);
      }
      tmp = savedInstanceState.getCharSequence("ptwo_name");
      if(tmp != null) {
    	  ((TextView)findViewById(R.id.player_two_name)).setText(tmp);
      }
      tmp = savedInstanceState.getCharSequence("ptwo_score");
      if(tmp != null) {
    	  ((TextView)findViewById(R.id.player_two_score)).setText(tmp);
      }
    }
    
    /**
     * Prefills the dialog with the current text; Ok writes the trimmed input back, which may leave
     * an empty name, while Cancel leaves the view unchanged. viewId is used inside the listener,
     * so it must stay effectively final.
     */
    public void getPlayerName(String dialog_title, int viewId) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
    	final EditText input = new EditText(ScoreboardTapFree.this);
    	alert.setTitle(dialog_title);
    	input.setText(((TextView)findViewById(viewId)).getText());
    	alert.setView(input);
    	 
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			((TextView)findViewById(viewId)).setText(input.getText().toString().trim());
    			dialog.dismiss();
    		}
    	});
    	alert.setNegativeButton("Cancel",
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.cancel();
    				}
    			});
    	alert.show();
    }
    
    public void editScore(String dialog_title, int viewId) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	
    	final EditText input = new EditText(ScoreboardTapFree.this);
    	alert.setTitle(dialog_title);
    	input.setText(((TextView)findViewById(viewId)).getText());
    	// Sign allowed, decimal point not: input is limited to digits and a minus sign, so the
    	// saved text parses as an integer or is empty or a lone sign, which incrementTextView
    	// reads as zero.
    	input.setKeyListener(new DigitsKeyListener(true,false));
    	alert.setView(input);
    	 
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			((TextView)findViewById(viewId)).setText(input.getText().toString().trim());
    			dialog.dismiss();
    		}
    	});
    	alert.setNegativeButton("Cancel",
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.cancel();
    				}
    			});
    	alert.show();
    }
    
    /**
     * Parses the current text as a BigInteger, so scores never overflow, then adds count. For
     * example "-3" with "1" gives "-2", and "" gives 0 + 1 = "1". count itself must be a valid
     * integer, because the parse at 277 is not caught; both callers pass "1".
     */
    void incrementTextView(TextView tv, String count) {
        CharSequence cs = tv.getText();
        BigInteger val;
        try {
            val = new BigInteger(cs.toString());
        } catch (NumberFormatException e) {
            // an edited score may be left empty or as a lone sign
            val = BigInteger.ZERO;
        }
        BigInteger incrementor = new BigInteger(count);
        tv.setText(val.add(incrementor).toString());
    }
}
