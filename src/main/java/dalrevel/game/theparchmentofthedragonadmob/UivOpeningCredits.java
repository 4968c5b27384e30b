/*
 * Runs the opening credits screen: an animated background, a centred title, a sound on/off toggle
 * and a next button, held in one list that sets drawing order and touch priority. Construction
 * builds the components with the buttons disabled. start enables the buttons, sets the title text
 * from a string resource, starts every component and raises the music. Per-tick motion, paint and
 * touch calls are passed on to the components. The next button becomes a BUTTON_NEXT trigger for
 * the listener, and the sound toggle writes the mute flag to settings, whose change callbacks
 * refresh it.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

import java.util.ArrayList;

public class UivOpeningCredits implements UiView, UiActionListener, AppSettings.Listener
{

    private AppResource _Resource               = null;
    private UiView.Listener             _Listener               = null;
    /**
     * Begins as STOPPED, so both buttons stay disabled until start.
     */
    private UiView.State                _State                  = UiView.State.STOPPED;

    private boolean                     _Enabled                = true;
    private String                      _Message                = "";

    /**
     * May be null; in that case no change callbacks are registered and pressing the toggle changes
     * nothing.
     */
    private AppSettings                 _Settings               = null;
    private boolean                     _Loaded                 = false;

    private AppSoundManager             _SoundManager           = null;

    /**
     * Insertion order is paint order; touch hit-testing walks the list backwards, so the next
     * button is asked first and the background last.
     */
    private ArrayList<UiComponent>      _Components             = new ArrayList<UiComponent>();
    private UiComponent                 _FocusedComponent       = null;

    private UicAnimatedBackgroundOpeningCredits _Background     = null;
    private UicButtonOnOff2             _ButtonSound            = null;
    private UicButton2                   _ButtonNext             = null;
    private UicTextOutlineMotion         _Title                  = null;

    /**
     * The components must exist before copyDataToView and displayView, which dereference the
     * button fields.
     */
    public UivOpeningCredits(UiView.Listener listener, AppResource resource, AppSoundManager soundManager, AppSettings settings)
    {
        _Resource = resource;
        _Listener = listener;
        _SoundManager = soundManager;
        _Settings = settings;
        if (_Settings != null)
            _Settings.addListener(this);
        initInterface();
        copyDataToView();
        displayView();
    }

    /**
     * Builds and caches the background on the first call; a setup failure leaves the field null,
     * so no half-configured component is kept.
     */
    private UicAnimatedBackgroundOpeningCredits getBackground()
    {
        if (_Background == null)
        {
            try
            {
                _Background = new UicAnimatedBackgroundOpeningCredits(_Resource, _SoundManager);
                _Background.setActionListener(this);
                // Only a top-left corner is given here, unlike the title, which receives the full
                // buffer size.
                _Background.setPosition(0, 0);
                _Background.setBitmaps(
                        _Resource.bmpBackground,
                        _Resource.bmpOpeningCredits_Foreground);
            } catch (Exception ex)
            {
                _Background = null;
            }
        }
        return _Background;
    }
    private UicButtonOnOff2 getButtonSound()
    {
        if (_ButtonSound == null)
        {
            try
            {
                _ButtonSound = new UicButtonOnOff2(_Resource, _SoundManager);
                _ButtonSound.setActionListener(this);
                _ButtonSound.setCenterPosition( 
                    AppConstant.OPENING_CREDITS_BUTTON_SOUND_CENTER_X,
                    AppConstant.OPENING_CREDITS_BUTTON_SOUND_CENTER_Y
                );
                _ButtonSound.setBitmap(_Resource.bmpButtonSound, _Resource.bmpBackground);
            } catch (Exception ex)
            {
                _ButtonSound = null;
            }
        }
        return _ButtonSound;
    }
    private UicButton2 getButtonNext()
    {
        if (_ButtonNext == null)
        {
            try
            {
                _ButtonNext = new UicButton2(_Resource, _SoundManager);
                _ButtonNext.setActionListener(this);
                _ButtonNext.setCenterPosition
                        (
                                AppConstant.OPENING_CREDITS_BUTTON_NEXT_CENTER_X,
                                AppConstant.OPENING_CREDITS_BUTTON_NEXT_CENTER_Y
                        );
                _ButtonNext.setBitmap(_Resource.bmpButtonNext, _Resource.bmpBackground);
            } catch (Exception ex)
            {
                _ButtonNext = null;
            }
        }
        return _ButtonNext;
    }
    /**
     * Unlike the other getters, this has no try/catch, so a failure here propagates out of
     * initInterface and the constructor.
     */
    private UicTextOutlineMotion getTitle()
    {
        if (_Title == null)
        {
            _Title = new UicTextOutlineMotion(_Resource, _SoundManager);
            // Covers the whole buffer with both alignments centred, so the text is centred on the
            // screen.
            _Title.setPosition(0, 0,AppConstant.BUFFER_WIDTH,AppConstant.BUFFER_HEIGHT);
            _Title.setHorizontalAlignment(UicTextOutlineMotion.HorizontalAlignmentType.CENTERED);
            _Title.setVerticalAlignment(UicTextOutlineMotion.VerticalAlignmentType.CENTERED);
            _Title.setFont(80, 80);
            _Title.setBitmap(_Resource.bmpBackground);
        }
        return _Title;
    }

    /**
     * Ignores a component that is already listed, so it is not painted or notified twice.
     */
    private void addToInterface(UiComponent component)
    {
        if (_Components.indexOf(component) < 0)
            _Components.add(component);
    }
    /**
     * Clears the list, then adds background, title, sound and next in that order, which is also
     * the drawing order.
     */
    private void initInterface()
    {
        _Components.clear();
        addToInterface(getBackground());
        addToInterface(getTitle());
        addToInterface(getButtonSound());
        addToInterface(getButtonNext());
    }
    /**
     * The toggle shows off when there is no sound manager or when settings report sound muted, and
     * on otherwise; exceptions are swallowed.
     */
    private void copyDataToView()
    {
        try
        {
            if (_SoundManager == null)
            {
                _ButtonSound.setOnOff(false);
            } else if (_Settings.isSoundMuted())
                _ButtonSound.setOnOff(false);
            else
                _ButtonSound.setOnOff(true);
        } catch (Exception ex)
        {
        }
    }
    /**
     * Both buttons are enabled only while the view is STARTED and enabled; unlike the main menu,
     * the sound toggle does not also require a sound manager.
     */
    private void displayView()
    {
        try
        {
            _ButtonSound.setEnabled((_State == UiView.State.STARTED) && _Enabled);
            _ButtonNext.setEnabled((_State == UiView.State.STARTED) && _Enabled);
        } catch (Exception ex)
        {
        }
    }

    @Override
    public void setEnabled(boolean enable)
    {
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
        return AppEvent.Step.OPENING_CREDITS;
    }
    public AppEvent.Step getStepLinked()
    {
        return AppEvent.Step.NONE;
    }
    @Override
    public void reset()
    {
        _State = UiView.State.NONE;
    }
    /**
     * Ignored while already STARTED. The state is set first because displayView reads it; then the
     * title text is set, every component is started in list order, and the music is raised last.
     * Each stage has its own try, so a failure in one does not skip the next.
     */
    @Override
    public void start()
    {
        if (_State != UiView.State.STARTED)
        {
            _State = UiView.State.STARTED;
            copyDataToView();
            displayView();
            try
            {
                // The text is loaded from the string resource on each start, not at construction.
                _Title.setText(_Resource.context.getString(R.string.OPENING_CREDITS_TITLE));
            } catch (Exception ex)
            {
            }
            try
            {
                int nComponent, nNbComponent = _Components.size();
                {
                    // An exception from one component's start skips the components after it but
                    // not the music step.
                    for (nComponent = 0; nComponent < nNbComponent; nComponent++)
                    {
                        _Components.get(nComponent).start();
                    }
                }
            } catch (Exception ex)
            {
            }
            try
            {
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
     * Acts only from STARTED; after the state change, displayView disables both buttons.
     */
    @Override
    public void stop()
    {
        if (_State == UiView.State.STARTED)
        {
            _State = UiView.State.STOPPED;
            copyDataToView();
            displayView();
        }
    }

    /**
     * Passes the tick counter to every component in list order.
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
     * Draws in list order, so the title and buttons cover the background; an exception from one
     * component ends that frame's drawing.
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
     * If the held component keeps focus after removeTouchFocus, this press is offered to no
     * component. Otherwise components are tried from last to first (next, sound, title,
     * background), and the first that becomes focused captures the touch.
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
     * Only the focused component sees the release; it is dropped once it reports no focus, so the
     * next press is hit-tested afresh.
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
     * Matches the source by reference. Next raises BUTTON_NEXT if a listener is set. The sound
     * toggle stores its off state as the mute flag, and the refresh then reads that flag back from
     * settings.
     */
    @Override
    public void actionPerformed(UiComponent component)
    {
        try
        {
            if (component == _ButtonNext)
            {
                if (_Listener != null)
                {
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_NEXT);
                }
            } else if (component == _ButtonSound)
            {
                if (_Settings != null)
                {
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
     * Refreshes only for the settings instance this view holds; soundChanged applies the same
     * check.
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
    @Override public void	soundChanged(AppSettings settings)
    {
        if (_Settings == settings)
        {
            copyDataToView();
            displayView();
        }
    }
}
