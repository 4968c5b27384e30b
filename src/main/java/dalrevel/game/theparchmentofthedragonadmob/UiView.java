package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

public interface UiView {
	// Listener to fire events
	public interface Listener {
		public void triggerEvent(AppEvent.Trigger trigger);
		/**
		 * The activity's version of innerClose calls finish().
		 */
		public void innerClose();
	}
	
	public static enum State {
		NONE, STARTED, STOPPED
	}
	
	public static enum MotionType {
		NONE, STARTING, PROCESSING, STOPPING
	}
	
	public boolean mustBeRepainted();
	
	public boolean isEnabled();
	public void setEnabled(boolean value);
	
	public void paint(Canvas canvas);
	public void touchPressed(int x, int y);
	public void touchDragged(int x, int y);
	public void touchReleased(int x, int y);
	
	// Pad events
	public void padUpPressed();
	public void padDownPressed();
	public void padLeftPressed();
	public void padRightPressed();
	public void padCenterPressed();
	
	// Motion
	public void motion(long counterMotion);
	
	// True if the view must hide the background view
	public boolean isHidingBackground();
	
	// Start the view
	public void start();
	
	// Stop the view
	public void stop();
	
	// Resume the view
	public void resume();
	
	/**
	 * Paired with reset(), which is called between uses of the view.
	 */
	public AppEvent.Step getStep();
	
	public void reset();
	
	public String getMessage();
	
	public void setMessage(String value);
}
