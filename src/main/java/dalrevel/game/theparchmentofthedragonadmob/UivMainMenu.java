/*
 * Runs the main menu screen: a three-layer animated background, a sound on/off toggle, an exit
 * button and two sliding play buttons, all held in one list that sets both drawing order and touch
 * priority. The host drives it through start and stop, which slide the play buttons in or back and
 * gate whether the buttons are enabled. Per-tick motion, paint and touch calls are passed on to
 * the components. Button presses come back through actionPerformed and become listener triggers,
 * while the sound toggle writes the mute flag to settings, whose change callbacks then refresh the
 * toggle.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

import java.util.ArrayList;

public class UivMainMenu implements UiView, UiActionListener, AppSettings.Listener
{

    /**
     * Source of every bitmap the components use; it is read only while the getters build them.
     */
    private AppResource _Resource               = null;
    /**
     * Receives the triggers raised in actionPerformed; each trigger is skipped while this is null.
     */
    private UiView.Listener             _Listener               = null;
    /**
     * Starts as STOPPED, so the buttons are built disabled; only start moves it to STARTED, which
     * displayView requires before it enables any control.
     */
    private UiView.State                _State                  = UiView.State.STOPPED;

    /**
     * View-level switch, combined with the started state in displayView.
     */
    private boolean                     _Enabled                = true;
    private String                      _Message                = "";

    /**
     * May be null; in that case no change callbacks are registered and pressing the sound toggle
     * changes nothing.
     */
    private AppSettings                 _Settings               = null;
    private AppSoundManager             _SoundManager           = null;

    /**
     * Components in insertion order: painted and moved from first to last and hit-tested from last
     * to first, so the background, added first, sits underneath and is asked about touches last.
     */
    private ArrayList<UiComponent>      _Components             = new ArrayList<UiComponent>();
    /**
     * Component that took the current touch; release and drag go only to it until it reports that
     * it has lost focus.
     */
    private UiComponent                 _FocusedComponent       = null;

    private UicAnimatedBackground3Layers _Background            = null;
    private UicButtonOnOff2             _ButtonSound            = null;
    private UicButton2                   _ButtonExit             = null;
    private UicButtonMoving2            _ButtonPlayNormal       = null;
    private UicButtonMoving2            _ButtonPlayLevel        = null;

    private UiView.MotionType              _MotionType             = UiView.MotionType.NONE;
    private long                        _MotionCounter          = 0;

    /**
     * Order matters: initInterface must build the components before copyDataToView and
     * displayView, because both dereference the button fields.
     */
    public UivMainMenu(UiView.Listener listener, AppResource resource, AppSoundManager soundManager, AppSettings settings)
    {
        _Resource = resource;
        _Listener = listener;
        _SoundManager = soundManager;
        _Settings = settings;
        // Registration makes fileChanged and soundChanged refresh the toggle whenever these
        // settings change.
        if (_Settings != null)
            _Settings.addListener(this);
        initInterface();
        copyDataToView();
        displayView();
    }

    /**
     * Builds the background on the first call and caches it; if any setup step throws, the field
     * goes back to null so no half-configured component is kept, and a later call would build it
     * again.
     */
    private UicAnimatedBackground3Layers getBackground()
    {
        if (_Background == null)
        {
            try
            {
                _Background = new UicAnimatedBackground3Layers(_Resource, _SoundManager);
                _Background.setActionListener(this);
                // Spans the whole off-screen buffer.
                _Background.setPosition(0, 0, AppConstant.BUFFER_WIDTH, AppConstant.BUFFER_HEIGHT);
                _Background.setBitmaps(
                        _Resource.bmpMainMenu_Foreground,
                        _Resource.bmpMainMenu_Middleground,
                        _Resource.bmpBackground);
                _Background.setMotion
                        (
                        AppConstant.MAIN_MENU_MOTION_NB_LAYER
                        , AppConstant.MAIN_MENU_MOTION_ADVANCES
                        , AppConstant.MAIN_MENU_MOTION_HEIGHTS
                        );
            } catch (Exception ex)
            {
                _Background = null;
            }
        }
        return _Background;
    }
    /**
     * Same build-once-and-cache pattern as getBackground, placed at a fixed centre; a failure
     * leaves the field null.
     */
    private UicButtonOnOff2 getButtonSound()
    {
        if (_ButtonSound == null)
        {
            try
            {
                _ButtonSound = new UicButtonOnOff2(_Resource, _SoundManager);
                _ButtonSound.setActionListener(this);
                _ButtonSound.setCenterPosition
                        (
                        AppConstant.MAIN_MENU_BUTTON_SOUND_CENTER_X,
                        AppConstant.MAIN_MENU_BUTTON_SOUND_CENTER_Y
                        );
                _ButtonSound.setBitmap(_Resource.bmpButtonSound, _Resource.bmpBackground);
            } catch (Exception ex)
            {
                _ButtonSound = null;
            }
        }
        return _ButtonSound;
    }
    private UicButton2 getButtonExit()
    {
        if (_ButtonExit == null)
        {
            try
            {
                _ButtonExit = new UicButton2(_Resource, _SoundManager);
                _ButtonExit.setActionListener(this);
                _ButtonExit.setCenterPosition
                        (
                        AppConstant.MAIN_MENU_BUTTON_MENU_CENTER_X,
                        AppConstant.MAIN_MENU_BUTTON_MENU_CENTER_Y
                        );
                _ButtonExit.setBitmap(_Resource.bmpButtonExit, _Resource.bmpBackground);
            } catch (Exception ex)
            {
                _ButtonExit = null;
            }
        }
        return _ButtonExit;
    }
    /**
     * Configured to slide from the FROM centre to the TO centre over MOTION_TRANSITION_DURATION;
     * start applies the same slide again on each start.
     */
    private UicButtonMoving2 getButtonPlayNormal()
    {
        if (_ButtonPlayNormal == null)
        {
            try
            {
                _ButtonPlayNormal = new UicButtonMoving2(_Resource, _SoundManager);
                _ButtonPlayNormal.setActionListener(this);
                _ButtonPlayNormal.setMoving
                        (
                                AppConstant.MOTION_TRANSITION_DURATION,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_Y,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_TO_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_TO_CENTER_Y
                        );
                _ButtonPlayNormal.setBitmap(_Resource.bmpButtonPlayNormal, _Resource.bmpBackground);
            } catch (Exception ex)
            {
                _ButtonPlayNormal = null;
            }
        }
        return _ButtonPlayNormal;
    }
    private UicButtonMoving2 getButtonPlayLevel()
    {
        if (_ButtonPlayLevel == null)
        {
            try
            {
                _ButtonPlayLevel = new UicButtonMoving2(_Resource, _SoundManager);
                _ButtonPlayLevel.setActionListener(this);
                _ButtonPlayLevel.setMoving
                        (
                                AppConstant.MOTION_TRANSITION_DURATION,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_Y,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_TO_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_TO_CENTER_Y
                        );
                _ButtonPlayLevel.setBitmap(_Resource.bmpButtonPlayLevel, _Resource.bmpBackground);
            } catch (Exception ex)
            {
                _ButtonPlayLevel = null;
            }
        }
        return _ButtonPlayLevel;
    }

    /**
     * Skips a component that is already listed, so a repeated call cannot make it paint or receive
     * events twice.
     */
    private void addToInterface(UiComponent component)
    {
        if (_Components.indexOf(component) < 0)
            _Components.add(component);
    }
    /**
     * Clears first so the list holds exactly what follows; the add order below is the paint order
     * and the reverse of the touch order.
     */
    private void initInterface()
    {
        _Components.clear();
        addToInterface(getBackground());
        addToInterface(getButtonSound());
        addToInterface(getButtonExit());
        addToInterface(getButtonPlayNormal());
        addToInterface(getButtonPlayLevel());
    }
    /**
     * Shows the toggle as off when there is no sound manager or when settings report sound muted,
     * and as on otherwise; any exception is swallowed.
     */
    private void copyDataToView()
    {
        try
        {
            if (_SoundManager == null)
            {
                _ButtonSound.setOnOff(false);
            }
            else if (_Settings.isSoundMuted())
                _ButtonSound.setOnOff(false);
            else
                _ButtonSound.setOnOff(true);
        } catch (Exception ex)
        {
        }
    }
    /**
     * Enables controls only while the view is STARTED and enabled, and the sound toggle also needs
     * a sound manager. Example: after stop, _State is STOPPED, so all four buttons become disabled
     * even with _Enabled true.
     */
    private void displayView()
    {
        try
        {
            _ButtonSound.setEnabled((_SoundManager != null) && (_State == UiView.State.STARTED) && _Enabled);
            _ButtonPlayNormal.setEnabled((_State == UiView.State.STARTED) && _Enabled);
            _ButtonPlayLevel.setEnabled((_State == UiView.State.STARTED) && _Enabled);
            _ButtonExit.setEnabled((_State == UiView.State.STARTED) && _Enabled);
        } catch (Exception ex)
        {
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
        // Refreshes only on an actual change, so repeated calls with the same value do nothing.
        if (_Enabled != enable)
        {
            _Enabled = enable;
            displayView();
        }
    }
    @Override
    public boolean isEnabled()
    {
        return _Enabled;
    }
    @Override
    public void setMessage(String message)
    {

    }
    @Override
    public String getMessage()
    {
        return _Message;
    }

    @Override
    public AppEvent.Step getStep()
    {
        return AppEvent.Step.MAIN_MENU;
    }
    public AppEvent.Step getStepLinked()
    {
        return AppEvent.Step.NONE;
    }
    /**
     * Sets NONE without refreshing the controls; because NONE is not STARTED, a later start still
     * runs in full and stop does nothing.
     */
    @Override
    public void reset()
    {
        _State = UiView.State.NONE;
    }
    @Override
    public void start()
    {
        // This guard makes a second start while already started a no-op, so the buttons are not
        // slid again and the music is not raised twice.
        if (_State != UiView.State.STARTED)
        {
            _State = UiView.State.STARTED;
            try
            {
                // Re-applies the same duration and FROM/TO centres used at creation before calling
                // moveToTarget, so each start works from those values even after stop has called
                // moveToSource.
                _ButtonPlayNormal.setMoving
                        (
                                AppConstant.MOTION_TRANSITION_DURATION,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_FROM_CENTER_Y,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_TO_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_NORMAL_TO_CENTER_Y
                        );
                _ButtonPlayNormal.moveToTarget();
                _ButtonPlayLevel.setMoving
                        (
                                AppConstant.MOTION_TRANSITION_DURATION,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_FROM_CENTER_Y,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_TO_CENTER_X,
                                AppConstant.MAIN_MENU_BUTTON_PLAY_LEVEL_TO_CENTER_Y
                        );
                _ButtonPlayLevel.moveToTarget();
            } catch (Exception ex)
            {
            }
            // Refreshed after the state change because displayView reads _State to decide whether
            // the buttons are enabled.
            copyDataToView();
            displayView();
            try
            {
                // Music is raised only after the controls are updated; an exception from the sound
                // manager is swallowed and does not undo the start.
                if (_SoundManager != null)
                    _SoundManager.increaseMusic();
            } catch (Exception ex)
            {
            }
        }
    }
    @Override
    public void resume()
    {

    }
    /**
     * Acts only from STARTED: it sends both play buttons back with moveToSource, then displayView
     * disables every control because _State is no longer STARTED.
     */
    @Override
    public void stop()
    {
        if (_State == UiView.State.STARTED)
        {
            _State = UiView.State.STOPPED;
            try
            {
                _ButtonPlayNormal.moveToSource();
                _ButtonPlayLevel.moveToSource();
            } catch (Exception ex)
            {
            }
            _MotionType = UiView.MotionType.STOPPING;
            _MotionCounter = 0;
            copyDataToView();
            displayView();
        }
    }

    /**
     * Passes the tick counter to every component in list order; the view keeps no timing of its
     * own.
     */
    @Override
    public void motion(long counter
    )
    {
        UiComponent component;
        int nComponent, nNbComponent = _Components.size();
        for (nComponent = 0; nComponent < nNbComponent; nComponent++)
        {
            component = _Components.get(nComponent);
            component.motion(counter);
        }
    }

    @Override
    public boolean mustBeRepainted
            (
            )
    {
        boolean mustBeRepainted = true;
        UiComponent component;
        int nComponent, nNbComponent = _Components.size();
        for (nComponent = 0; nComponent < nNbComponent; nComponent++)
        {
            component = _Components.get(nComponent);
            if (component.mustBeRepainted())
            {
                mustBeRepainted = true;
                break;
            }
        }
        return mustBeRepainted;
    }
    @Override
    public boolean isHidingBackground()
    {
        return true;
    }
    /**
     * Draws components in list order, so later ones cover earlier ones; an exception from one
     * component ends drawing for the rest of that frame.
     */
    @Override
    public void paint(Canvas gcBuffer)
    {
        try
        {
            int nComponent, nNbComponent = _Components.size();
            {
                for (nComponent = 0; nComponent < nNbComponent; nComponent++)
                {
                    _Components.get(nComponent).paint(gcBuffer);
                }
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * First asks the held component to drop touch focus; if it still reports focus, it keeps the
     * touch and this press is offered to no component. Otherwise components are tried from last to
     * first, and the first that becomes focused captures the touch. Example: for a press on exit,
     * play-level and play-normal are asked first; if neither takes focus, exit takes it and the
     * loop stops before sound and background are asked.
     */
    @Override
    public void touchPressed(int x, int y)
    {
        if (_FocusedComponent != null)
        {
            _FocusedComponent.removeTouchFocus();
            if (!_FocusedComponent.isFocused())
            {
                _FocusedComponent = null;
            }
        }
        if (_FocusedComponent == null)
        {
            UiComponent component;
            for (int nComponent = _Components.size() - 1; nComponent >= 0; nComponent--)
            {
                component = _Components.get(nComponent);
                component.touchPressed(x, y);
                if (component.isFocused())
                {
                    _FocusedComponent = component;
                    break;
                }
            }
        }
    }
    /**
     * Delivers the release only to the focused component and drops that component once it no
     * longer reports focus, so the next press is hit-tested afresh.
     */
    @Override
    public void touchReleased(int x, int y)
    {
        if (_FocusedComponent != null)
        {
            _FocusedComponent.touchReleased(x, y);
            if (!_FocusedComponent.isFocused())
            {
                _FocusedComponent = null;
            }
        }
    }
    @Override
    public void touchDragged(int x, int y)
    {
        if (_FocusedComponent != null)
            _FocusedComponent.touchDragged(x, y);
    }

    @Override
    public void padUpPressed()
    {
    }
    @Override
    public void padDownPressed()
    {
    }
    @Override
    public void padLeftPressed()
    {
    }
    @Override
    public void padRightPressed()
    {
    }
    @Override
    public void padCenterPressed()
    {
    }

    /**
     * Identifies the source by reference against the cached fields; exit and the two play buttons
     * become listener triggers, while the sound toggle is handled here.
     */
    @Override
    public void actionPerformed(UiComponent component)
    {
        try
        {
            if (component == _ButtonExit)
            {
                if (_Listener != null)
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_EXIT);
            } else if (component == _ButtonPlayNormal)
            {
                if (_Listener != null)
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_PLAY_NORMAL_MODE);
            } else if (component == _ButtonPlayLevel)
            {
                if (_Listener != null)
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_PLAY_LEVEL_MODE);
            } else if (component == _ButtonSound)
            {
                if (_Settings != null)
                {
                    // The toggle's off state becomes the mute flag; the refresh that follows reads
                    // the flag back from settings, so the toggle shows what settings hold rather
                    // than its own state.
                    _Settings.muteSound(_ButtonSound.isOff());
                    copyDataToView();
                    displayView();
                }
            }
        } catch (Exception ex)
        {
        }
    }
    /**
     * Reacts only to the settings instance given at construction and ignores any other AppSettings
     * instance.
     */
    @Override
    public void	fileChanged(AppSettings settings)
    {
        if (_Settings == settings)
        {
            copyDataToView();
            displayView();
        }
    }
    /**
     * Same identity check as fileChanged, so a mute change made through these settings elsewhere
     * also updates this toggle.
     */
    @Override public void	soundChanged(AppSettings settings)
    {
        if (_Settings == settings)
        {
            copyDataToView();
            displayView();
        }
    }

}
