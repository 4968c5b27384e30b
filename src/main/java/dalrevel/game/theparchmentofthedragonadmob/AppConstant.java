/*
 * Holds the shared layout, timing and alignment values for a fixed 480 by 800 drawing buffer. Most
 * positions are derived at class initialisation from BUFFER_WIDTH, BUFFER_HEIGHT, VIEW_MARGIN and
 * the frame rate. Every value except the alignment codes is a non-final static, so it can be
 * reassigned. Derived fields are computed only once, so reassigning a base value later leaves the
 * values already derived from it unchanged.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Rect;

public class AppConstant {
    public enum GameState {
        IN_PROGRESS,
        GAME_OVER,
        LEVEL_CLEARED,
    }

    // Several motion parameters
    public static int MOTION_NB_FRAME_PER_SECOND = 20;
    /**
     * Integer half of the frame rate: 20 / 2 = 10 frames.
     */
    public static int MOTION_NB_FRAME_PER_BLINKING = MOTION_NB_FRAME_PER_SECOND / 2;
    public static int MOTION_BACKGROUND_ADVANCE = 2;
    /**
     * 20 * 4 = 80 frames, which is four seconds at the stated frame rate.
     */
    public static int MOTION_TRANSITION_DURATION = MOTION_NB_FRAME_PER_SECOND * 4;

    public static int BUFFER_WIDTH = 480;
    public static int BUFFER_HEIGHT = 800;
    /**
     * Android Rect takes left, top, right, bottom, so this spans the whole 480 by 800 buffer.
     */
    public static Rect BUFFER_SIZE = new Rect(0,0,BUFFER_WIDTH,BUFFER_HEIGHT);
    /**
     * 480 / 20 = 24 pixels.
     */
    public static int TOUCH_SCROLL_DETECTION_MINIMUM = BUFFER_WIDTH / 20;

    // Opening parameters
    public static int VIEW_MARGIN = 70;

    /**
     * Bottom corner buttons sit VIEW_MARGIN in from the edges. Left ones are centred at (70, 730)
     * and right ones at (410, 730), and later screens reuse the same pair.
     */
    public static int OPENING_CREDITS_BUTTON_SOUND_CENTER_X = VIEW_MARGIN;
    public static int OPENING_CREDITS_BUTTON_SOUND_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int OPENING_CREDITS_BUTTON_NEXT_CENTER_X = BUFFER_WIDTH - VIEW_MARGIN;
    public static int OPENING_CREDITS_BUTTON_NEXT_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    // Closing credits parameters
    public static int CLOSING_CREDITS_BUTTON_SOUND_CENTER_X = VIEW_MARGIN;
    public static int CLOSING_CREDITS_BUTTON_SOUND_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int CLOSING_CREDITS_BUTTON_PREVIOUS_CENTER_X = BUFFER_WIDTH - VIEW_MARGIN;
    public static int CLOSING_CREDITS_BUTTON_PREVIOUS_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int CLOSING_CREDITS_SCROLLING_LEFT = 20;
    public static int CLOSING_CREDITS_SCROLLING_TOP = 20;
    /**
     * Leaves 20 pixels on each side: 480 - 40 = 440.
     */
    public static int CLOSING_CREDITS_SCROLLING_WIDTH = BUFFER_WIDTH - 40;
    /**
     * 800 - 140 - 20 = 640, keeping the text above the bottom button row.
     */
    public static int CLOSING_CREDITS_SCROLLING_HEIGHT = BUFFER_HEIGHT - VIEW_MARGIN * 2 - 20;
    public static int CLOSING_CREDITS_SCROLLING_FONT_SIZE = 20;
    public static int CLOSING_CREDITS_SCROLLING_LINE_SPACING = 25;
    public static int CLOSING_CREDITS_SCROLLING_HORIZONTAL_MARGIN = 0;

    // Main menu parameters
    public static int MAIN_MENU_BUTTON_SOUND_CENTER_X = VIEW_MARGIN;
    public static int MAIN_MENU_BUTTON_SOUND_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int MAIN_MENU_BUTTON_MENU_CENTER_X = BUFFER_WIDTH - VIEW_MARGIN;
    public static int MAIN_MENU_BUTTON_MENU_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    /**
     * Both play buttons start off screen and end centred horizontally. The level button goes from
     * x = -240 to 240 at y = 800 * 3 / 8 = 300. The normal button goes from x = 720 to 240 at y =
     * 500.
     */
    public static int MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_X = -BUFFER_WIDTH / 2;
    public static int MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_Y = BUFFER_HEIGHT * 3 / 8;
    public static int MAIN_MENU_BUTTON_PLAY_LEVEL_TO_CENTER_X = BUFFER_WIDTH / 2;
    public static int MAIN_MENU_BUTTON_PLAY_LEVEL_TO_CENTER_Y = MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_Y;
    public static int MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_X = BUFFER_WIDTH + BUFFER_WIDTH / 2;
    public static int MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_Y = BUFFER_HEIGHT * 5 / 8;
    public static int MAIN_MENU_BUTTON_PLAY_NORMAL_TO_CENTER_X = BUFFER_WIDTH / 2;
    public static int MAIN_MENU_BUTTON_PLAY_NORMAL_TO_CENTER_Y = MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_Y;

    /**
     * The two arrays below each hold four entries to match this count. The heights sum to 240 + 60
     * + 40 + 460 = 800, the buffer height, and the last advance of zero leaves that layer still.
     */
    public static int MAIN_MENU_MOTION_NB_LAYER = 4;
    public static double[] MAIN_MENU_MOTION_ADVANCES = {2.,1.,.5,.0};
    public static int[] MAIN_MENU_MOTION_HEIGHTS = {240,60,40,460};

    // Normal game parameters
    public static int GAME_NORMAL_BUTTON_UNDO_CENTER_X = 50;
    public static int GAME_NORMAL_BUTTON_UNDO_CENTER_Y = 50;

    public static int GAME_NORMAL_BUTTON_SOUND_CENTER_X = VIEW_MARGIN;
    public static int GAME_NORMAL_BUTTON_SOUND_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int GAME_NORMAL_BUTTON_RESET_CENTER_X = BUFFER_WIDTH / 2;
    public static int GAME_NORMAL_BUTTON_RESET_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int GAME_NORMAL_BUTTON_PREVIOUS_CENTER_X = BUFFER_WIDTH - VIEW_MARGIN;
    public static int GAME_NORMAL_BUTTON_PREVIOUS_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    // Level selection parameters
    public static int LEVEL_SELECTION_BUTTON_SOUND_CENTER_X = VIEW_MARGIN;
    public static int LEVEL_SELECTION_BUTTON_SOUND_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int LEVEL_SELECTION_BUTTON_PREVIOUS_CENTER_X = BUFFER_WIDTH - VIEW_MARGIN;
    public static int LEVEL_SELECTION_BUTTON_PREVIOUS_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int LEVEL_SELECTION_SCROLLING_LEFT = 0;
    public static int LEVEL_SELECTION_SCROLLING_TOP = 80;
    public static int LEVEL_SELECTION_SCROLLING_WIDTH = BUFFER_WIDTH;
    /**
     * 800 - 80 - 80 = 640, leaving 80-pixel bands above and below.
     */
    public static int LEVEL_SELECTION_SCROLLING_HEIGHT = BUFFER_HEIGHT - 80 - 80;
    public static int LEVEL_SELECTION_SCROLLING_SPACING_H = 40;
    public static int LEVEL_SELECTION_SCROLLING_SPACING_V = 40;

    // Game level parameters
    public static int GAME_LEVEL_BUTTON_UNDO_CENTER_X = 50;
    public static int GAME_LEVEL_BUTTON_UNDO_CENTER_Y = 50;

    public static int GAME_LEVEL_BUTTON_SOUND_CENTER_X = VIEW_MARGIN;
    public static int GAME_LEVEL_BUTTON_SOUND_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int GAME_LEVEL_BUTTON_PREVIOUS_CENTER_X = BUFFER_WIDTH - VIEW_MARGIN;
    public static int GAME_LEVEL_BUTTON_PREVIOUS_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    public static int GAME_LEVEL_BUTTON_RESET_CENTER_X = BUFFER_WIDTH / 2;
    public static int GAME_LEVEL_BUTTON_RESET_CENTER_Y = BUFFER_HEIGHT - VIEW_MARGIN;

    /**
     * Previous and next flank the reset button 55 pixels either side, at x = 185 and x = 295 on
     * the y = 730 row.
     */
    public static int GAME_LEVEL_BUTTON_GAME_PREVIOUS_CENTER_X = GAME_LEVEL_BUTTON_RESET_CENTER_X - 55;
    public static int GAME_LEVEL_BUTTON_GAME_PREVIOUS_CENTER_Y = GAME_LEVEL_BUTTON_RESET_CENTER_Y;

    public static int GAME_LEVEL_BUTTON_GAME_NEXT_CENTER_X = GAME_LEVEL_BUTTON_RESET_CENTER_X + 55;
    public static int GAME_LEVEL_BUTTON_GAME_NEXT_CENTER_Y = GAME_LEVEL_BUTTON_RESET_CENTER_Y;

    public static int GAME_LEVEL_TEXT_NUMBER_LEVEL_FONT_SIZE = 25;
    public static int GAME_LEVEL_TEXT_NUMBER_LEVEL_LEFT = 0;
    public static int GAME_LEVEL_TEXT_NUMBER_LEVEL_TOP = 0;
    public static int GAME_LEVEL_TEXT_NUMBER_LEVEL_WIDTH = BUFFER_WIDTH;
    /**
     * Two font heights tall: 25 * 2 = 50.
     */
    public static int GAME_LEVEL_TEXT_NUMBER_LEVEL_HEIGHT = GAME_LEVEL_TEXT_NUMBER_LEVEL_FONT_SIZE * 2;

    // Buy option parameters (purchase window)
    public static int PURCHASE_WINDOW_CENTER_X = BUFFER_WIDTH / 2;
    public static int PURCHASE_WINDOW_CENTER_Y = BUFFER_HEIGHT / 2;
    public static int PURCHASE_WINDOW_WIDTH = 400;
    public static int PURCHASE_WINDOW_HEIGHT = 400;

    public static int PURCHASE_BUTTON_BUY_CENTER_X = PURCHASE_WINDOW_CENTER_X;
    /**
     * 400 + 200 - 80 = 520, which is 80 pixels above the window's bottom edge at 600.
     */
    public static int PURCHASE_BUTTON_BUY_CENTER_Y = PURCHASE_WINDOW_CENTER_Y + PURCHASE_WINDOW_HEIGHT / 2 - 80;

    public static int PURCHASE_SCROLLING_WIDTH = PURCHASE_WINDOW_WIDTH - 60;
    /**
     * 400 - 80 - 45 - 10 = 265, which keeps the text clear of the buy button.
     */
    public static int PURCHASE_SCROLLING_HEIGHT = PURCHASE_WINDOW_HEIGHT - 80 - 45 - 10;
    /**
     * Centres the 340-pixel text area: 240 - 170 = 70.
     */
    public static int PURCHASE_SCROLLING_LEFT = PURCHASE_WINDOW_CENTER_X - PURCHASE_SCROLLING_WIDTH / 2;
    /**
     * 30 pixels below the window top: 400 - 200 + 30 = 230, so the text runs to 495, above the
     * button at 520.
     */
    public static int PURCHASE_SCROLLING_TOP = PURCHASE_WINDOW_CENTER_Y - PURCHASE_WINDOW_HEIGHT / 2 + 30;
    public static int PURCHASE_SCROLLING_FONT_SIZE = 20;
    public static int PURCHASE_SCROLLING_LINE_SPACING = 25;
    public static int PURCHASE_SCROLLING_HORIZONTAL_MARGIN = 0;

    // Message window parameters
    public static int MESSAGE_WINDOW_CENTER_X = BUFFER_WIDTH / 2;
    public static int MESSAGE_WINDOW_CENTER_Y = BUFFER_HEIGHT / 2;
    public static int MESSAGE_WINDOW_WIDTH = 300;
    public static int MESSAGE_WINDOW_HEIGHT = 300;

    public static int MESSAGE_BUTTON_CLOSE_CENTER_X = MESSAGE_WINDOW_CENTER_X;
    /**
     * The message window uses the same offsets as the purchase window on a 300-pixel square,
     * putting the close button at 400 + 150 - 80 = 470.
     */
    public static int MESSAGE_BUTTON_CLOSE_CENTER_Y = MESSAGE_WINDOW_CENTER_Y + MESSAGE_WINDOW_HEIGHT / 2 - 80;

    public static int MESSAGE_SCROLLING_WIDTH = MESSAGE_WINDOW_WIDTH - 60;
    /**
     * 300 - 135 = 165, with the 240-pixel-wide area starting at x = 120 and y = 280.
     */
    public static int MESSAGE_SCROLLING_HEIGHT = MESSAGE_WINDOW_HEIGHT - 80 - 45 - 10;
    public static int MESSAGE_SCROLLING_LEFT = MESSAGE_WINDOW_CENTER_X - MESSAGE_SCROLLING_WIDTH / 2;
    public static int MESSAGE_SCROLLING_TOP = MESSAGE_WINDOW_CENTER_Y - MESSAGE_WINDOW_HEIGHT / 2 + 30;
    public static int MESSAGE_SCROLLING_FONT_SIZE = 20;
    public static int MESSAGE_SCROLLING_LINE_SPACING = 25;
    public static int MESSAGE_SCROLLING_HORIZONTAL_MARGIN = 0;

    // Graphics parameters
    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTERED = 1;
    public static final int ALIGNMENT_RIGHT = 2;
    public static final int ALIGNMENT_TOP = 3;
    public static final int ALIGNMENT_BOTTOM = 4;
    public static final int ALIGNMENT_JUSTIFIED = 5;
}
