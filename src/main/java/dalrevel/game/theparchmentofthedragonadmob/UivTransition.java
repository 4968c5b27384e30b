/*
 * Runs a fire transition component between a source view and a target view, and reports its end to
 * the parent listener. The constructor subscribes to the settings and builds the component lazily,
 * then pushes the views and the enabled flag into it. setViews and both settings callbacks repeat
 * that push. start sets the state to STARTED, places the component over the whole buffer again,
 * starts its motion and raises the music. While started, motion advances the component and both
 * views, and the component's action becomes a TRANSITION_DONE trigger. Touches only ever reach the
 * transition component, through a single focus slot.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

/**
 * View that displays a transition between two others view.
 */
public class UivTransition
        implements UiView, UiActionListener, AppSettings.Listener
{
    //*************************** CLASS DATA MEMBERS

    //** DATA MEMBERS INJECTED BY PARENT
    /** Graphic ressources (images, sounds,...) */
    private AppResource    _Resource = null;
    /** Listener of this view */
    private UiView.Listener _Listener = null;

    /**
     * Starts as STOPPED. reset sets NONE, and start only checks for STARTED, so either value lets
     * start run.
     */
    private State      _State = State.STOPPED;
    private boolean    _Enabled = true;
    /**
     * setMessage ignores its argument, so this stays the empty string and getMessage always
     * returns it.
     */
    private String     _Message = "";

    private AppSettings _Settings = null;

    private AppSoundManager _SoundManager = null;

    /** Component that has the current touchfocus */
    private UiComponent _FocusedComponent = null;

    //** DATA MEMBERS INJECTED BY PARENT
    /* Initial view to display */
    private UiView _ViewSource = null;
    /* Final view to transit. */
    private UiView _ViewTarget = null;

    //** COMPONENTS
    private UicHorizontalTransitionOfFire _Transition = null;

    //*************************** CLASS LOCAL METHODS

    /**
     *
     * @return  the transition
     */
    private UicHorizontalTransitionOfFire getTransition()
    {
        // The component is built once, and later calls return the same instance. If construction
        // or setup throws, the field goes back to null, so the next call tries again and callers
        // must accept a null result.
        if (_Transition == null)
        {
            try {
                _Transition = new UicHorizontalTransitionOfFire(_Resource, _SoundManager);
                _Transition.setActionListener(this);
                // The component covers the full buffer, from origin (0,0) to BUFFER_WIDTH by
                // BUFFER_HEIGHT.
                _Transition.setPosition
                        (
                                0,
                                0,
                                AppConstant.BUFFER_WIDTH,
                                AppConstant.BUFFER_HEIGHT
                        );
            } catch (Exception ex) {
                _Transition = null;
            }
        }
        return _Transition;
    }

    /**
     *  Initializes the interface :
     *      instantiates the transition
     */
    private void initInterface()
    {
        getTransition();
    }

    /**
     *  Copies data  (view>component)
     */
    private void copyDataToView()
    {
        try {
            // If the component could not be built, this throws and the exception is absorbed. The
            // views stay in the fields and are pushed again on the next start or settings change.
            _Transition.setViews(_ViewSource, _ViewTarget);
        } catch (Exception ex) {
        }
    }

    /**
     *  Displays data (components)
     */
    private void displayView()
    {
        try {
            _Transition.setEnabled(_Enabled);
        } catch (Exception ex) {
        }
    }

    //*************************** CLASS LOCAL METHODS
    public void setViews(UiView _ViewSource, UiView _ViewTarget)
    {
        this._ViewSource = _ViewSource;
        this._ViewTarget = _ViewTarget;
        copyDataToView();
        displayView();
    }

    @Override
    public void setEnabled(boolean _Enabled)
    {
        // Only a real change reaches the component, so repeated calls with the same value do
        // nothing.
        if (this._Enabled != _Enabled) {
            this._Enabled = _Enabled;
            displayView();
        }
    }

    @Override
    public boolean isEnabled() {
        return _Enabled;
    }

    @Override
    public void setMessage(String _Message) {
        // Nothing.
    }

    @Override
    public String getMessage() {
        return _Message;
    }

    @Override
    public AppEvent.Step getStep() {
        return AppEvent.Step.TRANSITION;
    }


    /** @return the step of the target view */
    public AppEvent.Step getStepTarget()
    {
        // Returns NONE while no target has been given; otherwise it returns the target's own step.
        return _ViewTarget == null ? AppEvent.Step.NONE : _ViewTarget.getStep();
    }

    @Override
    public void reset() {
        // After NONE, stop does nothing because it only acts on STARTED, but start still proceeds.
        _State = State.NONE;
    }

    @Override
    public void start()
    {
        if (_State != State.STARTED)
        {
            _State = State.STARTED;

            copyDataToView();
            displayView();
            try {
                // The listener and the full-buffer position are applied again on every start, on
                // top of what getTransition set. With a null component these calls throw, and the
                // music step below still runs.
                _Transition.setActionListener(this);
                _Transition.setPosition
                        (
                                0,
                                0,
                                AppConstant.BUFFER_WIDTH,
                                AppConstant.BUFFER_HEIGHT
                        );
                _Transition.startMotion();
            } catch (Exception ex) {
            }

            try {
                if (_SoundManager != null) {
                    _SoundManager.increaseMusic();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override    public void resume() {
    }

    @Override
    public void stop() {
    // Only a started transition becomes STOPPED. NONE stays NONE, and the component is not told.
    if (_State == State.STARTED) {
        _State = State.STOPPED;
    }
}

    @Override
    public void motion(long _MotionID) {
        // Frames that arrive before start or after stop advance neither the component nor the
        // views.
        if (_State == State.STARTED)
        {
            if (_Transition != null) {
                _Transition.motion(_MotionID);
            }

            // Keeps both views moving during the transition.
            if (_ViewSource != null) {
                _ViewSource.motion(_MotionID);
            }
            if (_ViewTarget != null) {
                _ViewTarget.motion(_MotionID);
            }
        }
    }

    @Override
    public boolean mustBeRepainted() {
        // Defers to the component. Without a component, nothing asks for a repaint.
        return _Transition != null ? _Transition.mustBeRepainted() : false;
    }

    @Override
    public boolean isHidingBackground() {
        // Always true, which matches the component being placed over the whole buffer.
        return true;
    }

    @Override
    public void paint(Canvas _Buffer) {
        try {
            if (_Transition != null) {
                _Transition.paint(_Buffer);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void touchPressed(int _PositionX, int _PositionY) {
        // A press first asks the focused component to drop focus. It keeps the slot only if it
        // still reports focus afterwards.
        if (_FocusedComponent != null) {
            _FocusedComponent.removeTouchFocus();
            if (!_FocusedComponent.isFocused()) {
                _FocusedComponent = null;
            }
        }
        // The press reaches the transition only when the slot is empty. The transition takes the
        // slot if it reports focus after handling the press.
        if ((_FocusedComponent == null) && (_Transition != null)) {
            _Transition.touchPressed(_PositionX, _PositionY);
            if (_Transition.isFocused()) {
                _FocusedComponent = _Transition;
            }
        }
    }

    @Override
    public void touchReleased(int _PositionX, int _PositionY) {
        if (_FocusedComponent != null) {
            _FocusedComponent.touchReleased(_PositionX, _PositionY);
            // The slot is cleared once the component lets go of focus, so the next press starts
            // fresh.
            if (!_FocusedComponent.isFocused()) {
                _FocusedComponent = null;
            }
        }
    }

    @Override
    public void touchDragged(int _PositionX, int _PositionY) {
        if (_FocusedComponent != null) {
            _FocusedComponent.touchDragged(_PositionX, _PositionY);
        }
    }

    @Override    public void padUpPressed()
    {
    }

    @Override    public void padDownPressed()
    {
    }

    @Override    public void padLeftPressed()
    {
    }

    @Override    public void padRightPressed()
    {
    }

    @Override    public void padCenterPressed()
    {
    }

    @Override
    public void actionPerformed(UiComponent _Component)
    {
        try {
            // This is an identity check, so only the transition component's own action produces
            // the trigger.
            if (_Component == _Transition)
            {
                if (_Listener != null) {
                    _Listener.triggerEvent(AppEvent.Trigger.TRANSITION_DONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void fileChanged(AppSettings _Settings)
    {
        // Events from another settings object are ignored. A matching event pushes the views and
        // the enabled flag again.
        if (this._Settings == _Settings) {
            copyDataToView();
            displayView();
        }
    }

    @Override
    public void soundChanged(AppSettings _Settings)
    {
        if (this._Settings == _Settings) {
            copyDataToView();
            displayView();
        }
    }

    //*************************** CONSTRUCTOR
    public UivTransition(
            UiView.Listener listener,
            AppResource resource,
            AppSoundManager soundManager,
            AppSettings settings)
    {
        _Resource = resource;
        _Listener = listener;
        _SoundManager = soundManager;
        _Settings = settings;
        if (_Settings != null)
        {
            // Subscribes to settings changes, which arrive in fileChanged and soundChanged.
            _Settings.addListener(this);
        }
        // The component must exist before the two pushes below, which would otherwise fail
        // silently on a null field.
        initInterface();
        copyDataToView();
        displayView();
    }
}
