/*
 * Contract for a drawable, touch-driven UI element that is painted onto an Android Canvas, placed
 * by its centre, fed touch events and motion ticks, and reports actions to a UiActionListener.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

public interface UiComponent {
	// Constant for computing level definition
	public static final int LEVEL_COMPUTING_HIGH = 1;
	public static final int LEVEL_COMPUTING_MEDIUM = 2;
	public static final int LEVEL_COMPUTING_LOW = 3;
	public static final int LEVEL_COMPUTING_NONE = 4;
	
	public boolean mustBeRepainted();
	
	public boolean isEnabled();
	public void setEnabled(boolean value);
	
	public boolean isFocused();
	
	public int getWidth();
	public int getHeight();
	
	public int getLeft();
	public int getTop();
	
	public int getCenterX();
	public int getCenterY();
	
	public void paint(Canvas canvas);
	public void touchPressed(int x, int y);
	public void touchDragged(int x, int y);
	public void touchReleased(int x, int y);
	public boolean touchPressedAndReleased(int x, int y);
	/**
	 * Places the component by its centre point rather than its top-left corner.
	 */
	public void setCenterPosition(int x, int y);
	
	public void removeTouchFocus();
	
	public void motion(long counterMotion);
	
	// Start the component
	public void start();
	
	// To listen the action performed
	public void setActionListener(UiActionListener listener);
}
