/*
 * Closing credits screen: a full background, a scroll pane with the credits text, a sound on/off
 * button and an exit button, all kept in _Components. Each component is built lazily by its getter
 * and cached. The constructor builds them, then copies the mute setting into the sound button and
 * sets both buttons' enabled state. Start and stop change the state and refresh the buttons, which
 * are enabled only while the view is started and enabled. Touches go to the focused component, or
 * to the topmost one that takes focus. The exit button raises BUTTON_EXIT on the listener, and the
 * sound button writes the mute setting.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * Serves as the screen, as the action listener of its own components, and as a settings listener
 * so mute changes made elsewhere reach the sound button.
 */
public class UivClosingCredits implements UiView, UiActionListener, AppSettings.Listener
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////

    public UivClosingCredits(UiView.Listener listener, AppResource resource, AppSoundManager soundManager, AppSettings settings)
    {
        _Resource = resource;
        _Listener = listener;
        _SoundManager = soundManager;
        _Settings = settings;
        
        // Registered before the components exist, so the handlers below rely on their try blocks
        // if a notification arrives early.
        if(_Settings != null) _Settings.addListener(this);
        
        // Components must exist before copyDataToView and displayView reach the buttons; the order
        // of these calls matters.
        initInterface();
        copyDataToView();
        displayView();
    }

    ///////////////////////////////////////////////////////////////////////////
    // UivClosingCredits fields
    ///////////////////////////////////////////////////////////////////////////

    private AppResource _Resource = null;
    private UiView.Listener _Listener = null;
    
    /**
     * Starts STOPPED, so the buttons are built disabled until start.
     */
    private UiView.State _State = UiView.State.STOPPED;
    private boolean _Enabled = true;
    private String _Message = "";
    
    private AppSettings _Settings = null;

    private AppSoundManager _SoundManager = null;

    /**
     * List order is paint order (first drawn first) and the reverse of touch order.
     */
    private ArrayList<UiComponent> _Components = new ArrayList<UiComponent>();
    private UiComponent _FocusedComponent = null;
    
    private UicBackground _Background = null;
    private UicScrollPane _Scrolling = null;
    private UicButtonOnOff2 _ButtonSound = null;
    private UicButton2 _ButtonExit = null;
    
    ///////////////////////////////////////////////////////////////////////////
    // UivClosingCredits private methods
    ///////////////////////////////////////////////////////////////////////////

    // Build buttons & image
    
    private UicBackground getBackground()
    {
        // Created on first call and cached; a failed build leaves it null, so the next call tries
        // again.
        if(_Background == null)
        {
            try
            {
                _Background = new UicBackground(_Resource, _SoundManager);
                _Background.setActionListener(this);
                _Background.setPosition(0, 0);
                _Background.setBitmap(_Resource.bmpBackground);
            }
            catch (Exception e)
            {
                _Background = null;
            }
        }
        
        return _Background;
    }
    
    private UicScrollPane getScrolling()
    {
        if(_Scrolling == null)
        {
            // Scroll pane
            
            try
            {
                _Scrolling = new UicScrollPane(_Resource, _SoundManager);
                _Scrolling.setActionListener(this);
                // Positioned and sized from constants, and the text below uses the same width.
                _Scrolling.setPosition(
                    AppConstant.CLOSING_CREDITS_SCROLLING_LEFT,
                    AppConstant.CLOSING_CREDITS_SCROLLING_TOP,
                    AppConstant.CLOSING_CREDITS_SCROLLING_WIDTH,
                    AppConstant.CLOSING_CREDITS_SCROLLING_HEIGHT);
                _Scrolling.setSpacings(0, 0);
                
                _Scrolling.forceVerticalScrolling(-1);
            }
            catch (Exception e)
            {
                _Scrolling = null;
                // If the pane can't be built, the credits text isn't attempted.
                return _Scrolling;
            }
            
            // Text
            
            try
            {
                UicScrollText text = new UicScrollText(_Resource, _SoundManager);
                text.setHorizontalAlignment(UicScrollText.HorizontalAlignmentType.LEFT);
            
                text.setWidth(AppConstant.CLOSING_CREDITS_SCROLLING_WIDTH);
                text.setFont(_Resource.textTypeface, AppConstant.CLOSING_CREDITS_SCROLLING_FONT_SIZE, AppConstant.CLOSING_CREDITS_SCROLLING_LINE_SPACING);
                text.setHorizontalMargin(AppConstant.CLOSING_CREDITS_SCROLLING_HORIZONTAL_MARGIN);
                // Draws a half-transparent black (alpha 128 of 255) behind the text so it stays
                // readable over the background.
                text.setFontBackground(true, Color.argb(128,0,0,0));
                
                try
                {
                    // If the string resource can't be read, a fixed English sentence is shown
                    // instead.
                    text.setText(_Resource.context.getString(R.string.CLOSING_CREDITS_BODY));
                }
                catch (Exception e)
                {
                    text.setText("Thank you for playing this game");
                }
                
                // A failure anywhere in building the text leaves the pane in place with no text.
                _Scrolling.addComponent(text);
            }
            catch (Exception e)
            {
            }
        }
        
        return _Scrolling;
    }
    
    private UicButtonOnOff2 getButtonSound()
    {
        if(_ButtonSound == null)
        {
            try
            {
                _ButtonSound = new UicButtonOnOff2(_Resource, _SoundManager);
                _ButtonSound.setActionListener(this);
                _ButtonSound.setCenterPosition(
                    AppConstant.CLOSING_CREDITS_BUTTON_SOUND_CENTER_X,
                    AppConstant.CLOSING_CREDITS_BUTTON_SOUND_CENTER_Y);
                _ButtonSound.setBitmap(_Resource.bmpButtonSound, _Resource.bmpBackground);
            }
            catch (Exception e)
            {
                _ButtonSound = null;
            }
        }
    
        return _ButtonSound;
    }
    
    private UicButton2 getButtonExit()
    {
        if(_ButtonExit == null)
        {
            try
            {
                _ButtonExit = new UicButton2(_Resource, _SoundManager);
                _ButtonExit.setActionListener(this);
                _ButtonExit.setCenterPosition(
                    AppConstant.CLOSING_CREDITS_BUTTON_PREVIOUS_CENTER_X, 
                    AppConstant.CLOSING_CREDITS_BUTTON_PREVIOUS_CENTER_Y);
                _ButtonExit.setBitmap(_Resource.bmpButtonExit, _Resource.bmpBackground);
            }
            catch (Exception e)
            {
                _ButtonExit = null;
            }
        }
        
        return _ButtonExit;
    }
    
    // Manage components
    
    private void addToInterface(UiComponent component)
    {
        // Adds a component only once, so calling initInterface again can't duplicate entries.
        if(_Components.indexOf(component) < 0) _Components.add(component);
    }
    
    private void initInterface()
    {
        // Reset panel
        
        _Components.clear();
        
        addToInterface(getBackground());
        addToInterface(getScrolling());
        addToInterface(getButtonSound());
        addToInterface(getButtonExit());
    }
    
    // Data & View

    private void copyDataToView()
    {
        try
        {
            // With no sound manager the button always shows off; otherwise it shows on unless the
            // settings say muted.
            if(_SoundManager == null)
            {
                _ButtonSound.setOnOff(false);
            }
            else
            {
                if(_Settings.isSoundMuted())
                    _ButtonSound.setOnOff(false);
                else
                    _ButtonSound.setOnOff(true);
            }
        }
        catch(Exception e)
        {
        }
    }
    
    private void displayView()
    {
        try
        {
            // Example: started and enabled gives enabled buttons; stopped, or disabled, gives
            // disabled buttons.
            _ButtonSound.setEnabled(_State == UiView.State.STARTED && _Enabled);
            _ButtonExit.setEnabled(_State == UiView.State.STARTED && _Enabled);
        }
        catch(Exception e)
        {
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // UiView interface implementation
    ///////////////////////////////////////////////////////////////////////////
    
    @Override public void setEnabled(boolean enabled)
    {
        if(_Enabled == enabled) return;
        _Enabled = enabled;
        
        displayView();
    }
    
    @Override public boolean isEnabled()
    {
        return _Enabled;
    }
    @Override public void setMessage(String text)
    {
    }

    @Override public String getMessage()
    {
        return _Message;
    }
    
    @Override public AppEvent.Step getStep()
    {
        return AppEvent.Step.CLOSING_CREDITS;
    }
    
    public AppEvent.Step getStepLinked()
    {
        return AppEvent.Step.NONE;
    }
    
    @Override public void reset()
    {
        // Only sets the state; because NONE isn't STARTED, the next start runs fully.
        _State = UiView.State.NONE;
    }

    @Override public void start()
    {
        // A repeated start is ignored, so the scroll reset and the music call happen once per
        // start.
        if(_State == UiView.State.STARTED) return;

        _State = UiView.State.STARTED;

        copyDataToView();
        displayView();

        // Initialize 
        
        try
        {
            // Rewinds the credits to the top each time the screen starts.
            _Scrolling.scrollTo(0, 0);
            
            for(int nComponent = 0, nNbComponent = _Components.size(); nComponent < nNbComponent; nComponent++)
            {
                @SuppressWarnings("unused")
                UiComponent component = _Components.get(nComponent);
            }
        }
        catch (Exception e)
        {
        }
        

        // Music 
        
        try
        {
            // Skipped when there is no sound manager.
            if(_SoundManager != null)
                _SoundManager.increaseMusic();
        }
        catch (Exception e)
        {
        }
    }
    
    @Override public void resume()
    {
    }

    @Override public void stop()
    {
        // Only a started view stops; the refresh then disables both buttons.
        if(_State != UiView.State.STARTED) return;
        _State = UiView.State.STOPPED;
        
        copyDataToView();
        displayView();
    }

    @Override public void motion(long counter)
    {
        // Every tick goes to every component, so the scroll pane can animate.
        for(int nComponent = 0, nNbComponent = _Components.size(); nComponent < nNbComponent; nComponent++)
        {
            UiComponent component = _Components.get(nComponent);
            
            component.motion(counter);
        }
    }

    @Override public boolean mustBeRepainted()
    {
        // Both ways out return true, so the view asks for a repaint on every frame.
        for(int nComponent = 0, nNbComponent = _Components.size(); nComponent < nNbComponent; nComponent++)
        {
            UiComponent component = _Components.get(nComponent);
            
            if(component.mustBeRepainted())
                return true;
        }
        
        return true;
    }

    @Override public boolean isHidingBackground()
    {
        return true;
    }
    
    @Override public void paint(Canvas canvas)
    {
		try
		{
		    // Painted in list order, so the buttons are drawn over the pane and the background; an
		    // exception stops the rest of the frame.
		    for(int nComponent = 0; nComponent < _Components.size(); nComponent++)
		    {
		        UiComponent component = _Components.get(nComponent);
                component.paint(canvas);
		    }
		}
        catch (Exception e)
        {
        }
    }

    @Override public void touchPressed(int x, int y)
    {
        // A new press first asks the current holder to drop focus, and it is kept only if it still
        // claims focus.
        if(_FocusedComponent != null)
        {
            _FocusedComponent.removeTouchFocus();
            
            if(_FocusedComponent.isFocused() == false) _FocusedComponent = null;
        }
        
        if(_FocusedComponent == null)
        {
            // Searches from the last component down so the topmost gets first chance; it stops at
            // the first that takes focus. Components passed over still receive the press.
            for(int nComponent = _Components.size() - 1; nComponent >= 0; nComponent--)
            {
                UiComponent component = _Components.get(nComponent);

                component.touchPressed(x, y);
                
                if(component.isFocused())
                {
                    _FocusedComponent = component;
                    
                    return;
                }
            }
        }
    }

    @Override public void touchReleased(int x, int y)
    {
        if(_FocusedComponent != null)
        {
            // A release goes only to the focused component, and focus is cleared once the
            // component lets go.
            _FocusedComponent.touchReleased(x, y);
            
            if(_FocusedComponent.isFocused() == false) _FocusedComponent = null;
        }
    }
    
    @Override public void touchDragged(int x, int y)
    {
        if(_FocusedComponent != null)
        {
            _FocusedComponent.touchDragged(x, y);
        }
    }

    @Override public void padUpPressed()
    {
    }

    @Override public void padDownPressed()
    {
    }

    @Override public void padLeftPressed()
    {
    }

    @Override public void padRightPressed()
    {
    }

    @Override public void padCenterPressed()
    {
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // UiActionListener implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override public void actionPerformed(UiComponent component)
    {
        try
        {
            if(component == _ButtonExit)
            {
                if(_Listener != null)
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_EXIT);
            }
            else if(component == _ButtonSound)
            {
                if(_Settings != null)
                {
                    // The button being off means muted; the button is then refreshed from the
                    // setting that was just saved.
                    _Settings.muteSound(_ButtonSound.isOff());
                    
                    copyDataToView();
                    displayView();
                }
            }
        }
        catch(Exception e)
        {
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // AppSettings.Listener implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override public void fileChanged(AppSettings settings)
    {
        // Ignores notifications from any settings object other than its own.
        if(_Settings == settings)
        {
            copyDataToView();
            displayView();
        }
    }
    
    @Override public void soundChanged(AppSettings settings)
    {
        if(_Settings == settings)
        {
            copyDataToView();
            displayView();
        }
    }
}
