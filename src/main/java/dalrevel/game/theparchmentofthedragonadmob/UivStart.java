/*
 * Shows a black first screen that loads settings, starts the music and then signals the listener
 * to move on. start does the loading and music once and marks a repaint as needed. While the view
 * is started, each motion tick raises APPLICATION_STARTED, and paint fills the buffer with black
 * and clears the repaint flag. Touch and pad input are ignored.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;

public class UivStart implements UiView {

    private AppResource _Resource = null;
    private UiView.Listener _Listener = null;
    private AppSettings _Settings = null;
    private UiView.State _State = UiView.State.STOPPED;

    private boolean _Enabled = true;
    private String _Message = "";

    private AppSoundManager _SoundManager = null;

    /**
     * True from start until the next paint, so the black frame is requested once per start.
     */
    private boolean _MustBeRepainted = false;

    public UivStart(UiView.Listener listener, AppResource resource, AppSoundManager soundManager, AppSettings settings) {
        _Listener = listener;
        _Resource = resource;
        _SoundManager = soundManager;
        _Settings = settings;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (_Enabled != enable) {
            _Enabled = enable;
        }
    }

    @Override
    public boolean isEnabled() {
        return _Enabled;
    }

    @Override
    public void setMessage(String message) {

    }

    @Override
    public String getMessage() {
        return _Message;
    }

    @Override
    public AppEvent.Step getStep() {
        return AppEvent.Step.START;
    }

    public AppEvent.Step getStepLinked() {
        return AppEvent.Step.NONE;
    }

    /**
     * NONE is not STARTED, so motion stops raising the trigger and a later start runs again.
     */
    @Override
    public void reset() {
        _State = UiView.State.NONE;
    }

    /**
     * Settings are loaded before the music starts, and the state is set last, so motion raises no
     * trigger until loading and music have been attempted; an exception from the sound manager is
     * swallowed and does not block the start.
     */
    @Override
    public void start() {
        if (_State != UiView.State.STARTED) {
            if (_Settings != null)
                _Settings.load();
            try {
                if (_SoundManager != null)
                    _SoundManager.playMusic();
            } catch (Exception ex) {
            }
            _MustBeRepainted = true;
            _State = UiView.State.STARTED;
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
        if (_State == UiView.State.STARTED) {
            _State = UiView.State.STOPPED;
        }
    }

    /**
     * Raises APPLICATION_STARTED on every tick while STARTED and a listener is set, and keeps
     * raising it until stop or reset leaves STARTED.
     */
    @Override
    public void motion(long counter
    ) {
        if ((_State == UiView.State.STARTED)
                && (_Listener != null)) {
            _Listener.triggerEvent(AppEvent.Trigger.APPLICATION_STARTED);
        }
    }

    @Override
    public boolean mustBeRepainted
            (
            ) {
        return _MustBeRepainted;
    }

    @Override
    public boolean isHidingBackground() {
        return true;
    }

    /**
     * Clears the flag before drawing, so mustBeRepainted reports false afterwards even if drawing
     * throws.
     */
    @Override
    public void paint(Canvas gcBuffer) {
        _MustBeRepainted = false;
        try {
            gcBuffer.drawColor(Color.BLACK);
        } catch (Exception ex) {
        }
    }

    @Override
    public void touchPressed(int x, int y) {
    }

    @Override
    public void touchReleased(int x, int y) {
    }

    @Override
    public void touchDragged(int x, int y) {
    }

    @Override
    public void padUpPressed() {
    }

    @Override
    public void padDownPressed() {
    }

    @Override
    public void padLeftPressed() {
    }

    @Override
    public void padRightPressed() {
    }

    @Override
    public void padCenterPressed() {
    }

    public void fileChanged(AppSettings settings) {
    }

    public void soundChanged(AppSettings settings) {
    }

}
