package dalrevel.game.theparchmentofthedragonadmob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the game view below an optional banner ad and drives it with a fixed-rate timer. It is
 * also the view's listener, so the view can close the activity.
 */
public class TheParchmentOfTheDragonActivity extends Activity implements AppView.Listener {
	private TheParchmentOfTheDragonActivity _Instance = this;
	
	// The wake lock used to avoid the phone to go asleep
	private PowerManager.WakeLock _WakeLock = null;
	
	// The main layout
	private LinearLayout _MainLayout = null;
	
	// AdMob
	private boolean _AdViewDisplayed = false;
	private AdView _AdView = null;
	
	// The view of the application
	private AppView _MainView = null;
	
	// The timer for the motion
	private Timer _MotionTimer = null;
	/**
	 * Set by onPause and cleared by onResume. While it is true the timer keeps firing, but each
	 * tick is skipped and the counter does not advance.
	 */
	private volatile boolean _TimerOnPause = false;
	/**
	 * Re-entry guard: a tick that arrives while motion() is still running is dropped rather than
	 * nested.
	 */
	private boolean _TimerRunning = false;
	/**
	 * Counts unpaused ticks since the last startTimer. It is reset to 0 on each start, so the
	 * first motion call receives 1.
	 */
	private long _MotionCounter = 0;
	
	/**
	 * Constructor
	 */
	public TheParchmentOfTheDragonActivity() {
	}
	
	/**
	 * Show an alert message 
	 * @param message
	 */
	private void displayAlertMessage(String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(message);
		alertBuilder.setCancelable(true);
		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
			}
		});
		alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Transform a String to a MD5 key
	 * @param text
	 * @return
	 */
    private String md5(String text) {
    	// Stays empty if MD5 is not available on the platform.
    	String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes());
            byte[] digest = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255, and the padding keeps every
                // byte at two hex digits (0x0A becomes "0a"). A 16-byte digest therefore always
                // gives 32 characters.
                String hexByte = Integer.toHexString(0xFF & digest[i]);
                while(hexByte.length() < 2) {
                	hexByte = "0" + hexByte;
                }
                hexString.append(hexByte);
            }
         	result = hexString.toString();
        } 
        catch (NoSuchAlgorithmException ex) {
        }
        return result;
    }
    
	/**
	 * Start the timer
	 */
	private void startTimer() {
		// Any earlier timer is cancelled first, so only one schedule ever drives the view.
		stopTimer();
		try {
			_MotionCounter = 0;
			_TimerOnPause = false;
			_TimerRunning = false;
			_MotionTimer = new Timer();
			// Runs on the Timer's own background thread, not the UI thread. The first tick is
			// immediate, then one every 1000 / MOTION_NB_FRAME_PER_SECOND ms in integer division;
			// a value of 30 gives 33 ms.
			_MotionTimer.schedule(new TimerTask() {
				public void run() {
					timerMethod();
				}
			}, 0, 1000 / AppConstant.MOTION_NB_FRAME_PER_SECOND);
		}
		catch(Exception ex) {
		} 
	}
	
	/**
	 * Put on pause the timer
	 */
	private void pauseTimer() {
		_TimerOnPause = true;
	}
	
	/**
	 * Resume the timer
	 */
	private void resumeTimer() {
		_TimerOnPause = false;
	}
	
	/**
	 * Stop the timer
	 */
	private void stopTimer() {
		if (_MotionTimer != null) {
			try {
				// A cancelled Timer cannot be scheduled again, so startTimer always builds a new
				// one.
				_MotionTimer.cancel();
			}
			finally {
				_MotionTimer = null;
			}
		}
	}
	
	/**
     * The timer method
     */
	private void timerMethod() {
		if (! _TimerOnPause) {
			_MotionCounter ++;
			
			// If the main view is not null
			if(_MainView != null) {
				if( ! _TimerRunning) {
					_TimerRunning = true;
					// An exception escaping a TimerTask ends the Timer thread. Catching it here
					// keeps ticks coming and lets the guard below be reset.
					try {
						// Start the motion
						_MainView.motion(_MotionCounter);
					}
					catch(Exception ex) {
					}
					
					_TimerRunning = false;
				}
			}
		}
	}
	
	/**
     * Acquire the wake lock if it is null
     */
    private void acquireWakeLock() {
    	try {
    		// The lock is created once and reused. Both branches acquire only when it is not held,
    		// so repeated onResume calls do not stack acquisitions.
    		if(_WakeLock == null) {
	    		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		    	// Keeps the screen on at full brightness while the activity is resumed; it is
		    	// released in onPause.
		    	_WakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "WakeLock Tag");
		    	if(! _WakeLock.isHeld()) {
		    		_WakeLock.acquire();
		    	}
    		}
    		else {
    			if(! _WakeLock.isHeld()) {
		    		_WakeLock.acquire();
		    	}
    		}
    	}
		catch(Exception ex) {
		}
    }
    
    /**
	 * Release the wake log if it is not null 
	 */
	private void releaseWakeLock() {
		try {
			if((_WakeLock != null) && (_WakeLock.isHeld())) {
    			_WakeLock.release();
	    	}
    	}
		catch(Exception ex) {
		}
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Request for the window feature
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        // Create the MainLayout
        try {
        	_MainLayout = new LinearLayout(this);
        	_MainLayout.setOrientation(LinearLayout.VERTICAL);
    	}
    	catch(Exception ex) {
    	}
    	
        // Create the main view
        try {
	    	SharedPreferences preferences = getSharedPreferences("TheParchmentOfTheDragonAdmob", MODE_PRIVATE);
	    	// If this fails, _MainView stays null and the null-checked callbacks do nothing.
	    	_MainView = new AppView(this, preferences, this);
		}
		catch(Exception ex) {
		}
            
        // Set the screen as FULL SCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
        // Manage the audio button
		try {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	}
    	catch(Exception ex) {
    	}
		
        // AdView
        try {
        	_AdView = new AdView(this);
        	_AdView.setAdSize(AdSize.BANNER);
        	_AdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	_AdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        }
        catch(Exception ex) {
        }
        
        // Then load the AdView
        try {
        	// Loading is skipped when the AdView could not be built; the layout then holds only
        	// the game view.
        	if(_AdView != null) {
                // Load the AdView
        		AdRequest adRequest = new AdRequest.Builder().build();
        	    _AdView.loadAd(adRequest);
        	}
        }
        catch(Exception ex) {
        }
        
        // Add the AdView to the layout
        try {
        	if(_AdView != null) {
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	    // Added before the main view, so the banner sits above it in the vertical layout.
        	    _MainLayout.addView(_AdView, params);
        	}
        }
        catch(Exception ex) {
        }
        
        // Add the MainView to the layout
        try {
        	_MainLayout.addView(_MainView);
    	}
    	catch(Exception ex) {
    	}
    	
        // Set the ContentView for this activity
    	try {
    		setContentView(_MainLayout);
		}
		catch(Exception ex) {
		}
    }
	
	/* (non-Javadoc)
	 * Event onDestroy
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
    public void onDestroy() {
		try {
			// Detaches the view tree before the ad and the game view are torn down.
			setContentView(null);
		}
		catch(Exception ex) {
		}
		
		try {
			if(_AdView != null) {
	    		_AdView.destroy();
	    		_AdView = null;
	    	}
		}
		catch(Exception ex) {
		}
        
        try {
        	if(_MainView != null) {
        		_MainView.onDestroy();
        		_MainView = null;
        	}
        }
        catch(Exception ex) {
        }
        
        super.onDestroy();
    }
    
    /* (non-Javadoc)
	 * Event onStart
	 * @see android.app.Activity#onStart()
	 */
    @Override
    public void onStart() {
        super.onStart();
        try {
        	if(_MainView != null) {
        		_MainView.onStart();
        	}
        }
        catch(Exception ex) {
        }
        
        // Start the timer
        startTimer();
    }
	
    /* (non-Javadoc)
    * Event onStop
    * @see android.app.Activity#onStop()
    */
    @Override
	public void onStop() {
    	// Cancelled before the view's onStop, so no further tick is scheduled while the view
    	// stops.
    	stopTimer();
    	try {
    		if(_MainView != null) {
        		_MainView.onStop();
        	}
        }
        catch(Exception ex) {
        }
    	super.onStop();
    }
    
    /* (non-Javadoc)
	 * Event onRestart
	 * @see android.app.Activity#onRestart()
	 */
    @Override
	public void onRestart() {
        super.onRestart();
        
        try {
        	if(_MainView != null) {
        		_MainView.onRestart();
        	}
        }
        catch(Exception ex) {
        }
    }
    
    /* (non-Javadoc)
    * Event onPause
    * @see android.app.Activity#onPause()
    */
    @Override
    public void onPause() {
    	// Released first, so the screen may sleep even if a later pause step fails.
    	releaseWakeLock();
    	
    	// Pause the timer
    	pauseTimer();
    	
    	try {
    		if(_MainView != null) {
        		_MainView.onPause();
        	}
        }
        catch(Exception ex) {
        }
    	
    	// Pause the AdView
    	try {
    		if(_AdView != null) {
	    		_AdView.pause();
	    	}
    	}
		catch(Exception ex) {
		}
    	super.onPause();
    }
    
    /* (non-Javadoc)
	 * Event onResume
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// Mirrors onPause in reverse: the view and the ad resume before ticks resume and the
		// screen lock is taken again.
		super.onResume();
		try {
			if(_MainView != null) {
				_MainView.onResume();
			}
        }
        catch(Exception ex) {
        }
		
		// Resume the AdView
		try {
    		if(_AdView != null) {
	    		_AdView.resume();
	    	}
    	}
		catch(Exception ex) {
		}
		
		// Resume the timer
		resumeTimer();
    	
    	// Acquire a wake lock to avoid the phone to go asleep
    	acquireWakeLock();
	}
    
    /* (non-Javadoc)
	 * Event onSaveInstanceState
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
    	 super.onSaveInstanceState(saveInstanceState);
    }

    /* (non-Javadoc)
	 * Event onRestoreInstanceState
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
    @Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
         super.onRestoreInstanceState(savedInstanceState);
    }

    /* (non-Javadoc)
	 * Event onActivityResult
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /* (non-Javadoc)
	 * Event onCreateOptionsMenu:
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	try {
    		if(_MainView != null) {
    			_MainView.onOptionsMenu();
    		}
    	}
    	catch(Exception ex) {
    	}
    	// Returning false means no system options menu is shown; the view handles the request
    	// itself.
    	return false;
    }
    
    /* (non-Javadoc)
     * Event on press on the back key
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
    	try {
    		if(_MainView != null) {
    			_MainView.onCancel();
    		}
    	}
    	catch(Exception ex) {
    	}
    }
    
    /* (non-Javadoc)
	 * Event on key down
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, volume and back included, so the system neither changes the
        // volume nor leaves the activity. The view handles these keys instead.
        switch(keyCode) {
        	case KeyEvent.KEYCODE_DPAD_UP:
        		_MainView.padUpPressed();
             break;
             
            case KeyEvent.KEYCODE_DPAD_DOWN:
            	_MainView.padDownPressed();
             break;
             
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	_MainView.padLeftPressed();
             break;
             
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	_MainView.padRightPressed();
             break;
             
            case KeyEvent.KEYCODE_DPAD_CENTER:
            	_MainView.padCenterPressed();
             break;
             
            case KeyEvent.KEYCODE_VOLUME_UP:
                _MainView.onVolumeUp();
             break;
             
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	_MainView.onVolumeDown();
             break;
             
            case KeyEvent.KEYCODE_MENU:
            	_MainView.onOptionsMenu();
             break; 
             
            case KeyEvent.KEYCODE_BACK:
            	_MainView.onCancel();
             break;
             
            default:
             break;
        }
        return true;
	}
	
    /* (non-Javadoc)
	 * Event on configuration changed
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	try {
    		// Re-attaches the same layout, so the existing views are kept instead of rebuilt on
    		// configuration changes that reach this method.
    		setContentView(_MainLayout);
		}
		catch(Exception ex) {
		}
    }

	/* (non-Javadoc)
	 * Close the application
	 * @see dalrevel.game.theparchmentofthedragonadmob.AppView.Listener#innerClose()
	 */
	@Override
	public void innerClose() {
		try {
    		finish();
    	}
    	catch(Exception ex) {
    	}
	}
}
