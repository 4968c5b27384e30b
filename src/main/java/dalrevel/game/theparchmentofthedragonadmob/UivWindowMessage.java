/*
 * Shows a text message in a medium window with a scrollable text area and a close button. A close
 * action becomes a BUTTON_EXIT trigger for the parent listener. The constructor builds the
 * components lazily and lists them in paint order: background, scroll pane holding the scroll
 * text, then close button. setMessage copies non-null text into the scroll text, and displayView
 * enables the close button only while the view is STARTED and enabled. start and stop change the
 * state and refresh the components; start also starts each listed component and raises the music.
 * Painting walks the list forwards, while touches walk it backwards so the top-most component gets
 * the first chance to take focus.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * View that displays a message.
 */
public class UivWindowMessage
        implements UiView, UiActionListener
{
    //*************************** CLASS DATA MEMBERS

    //** DATA MEMBERS INJECTED BY PARENT
    /** Graphic ressources (images, sounds,...) */
    private AppResource    _Resource = null;
    /** Listener of this view */
    private Listener _Listener = null;

    /**
     * Starts as STOPPED, so the close button stays disabled until start is called.
     */
    private State      _State = State.STOPPED;
    private boolean    _Enabled = true;
    private String     _Message = "";

    private AppSoundManager _SoundManager = null;

    /** Components of this view to display */
    private ArrayList<UiComponent> _Components = new ArrayList<> ();
    /** Component that has the current touchfocus */
    private UiComponent _FocusedComponent = null;

    //** COMPONENTS
    private UicWindowMedium    _Background = null;
    private UicScrollPane      _Scrolling = null;
    private UicScrollText      _ScrollText = null;
    private UicButton2         _ButtonClose = null;

    //*************************** CLASS LOCAL METHODS

    /**
     *
     * @return  the background
     */
    private UicWindowMedium getBackground()
    {
        // Built once. If any setup step throws, the field is reset to null so a later call builds
        // it again.
        if (_Background == null)
        {
            try {
                _Background = new UicWindowMedium(_Resource, _SoundManager);
                _Background.setActionListener(this);
                _Background.setCenterPosition(
                        AppConstant.MESSAGE_WINDOW_CENTER_X,
                        AppConstant.MESSAGE_WINDOW_CENTER_Y);
                _Background.setBitmap(_Resource.bmpWindowSmall, _Resource.bmpBackground);
            } catch (Exception ex) {
               _Background = null;
            }
        }
        return _Background;
    }

    /**
     *
     * @return  the scroll text
     */
    private UicScrollText getScrollText()
    {
        if (_ScrollText == null)
        {
            try {
                _ScrollText = new UicScrollText(_Resource, _SoundManager);
                _ScrollText.setHorizontalAlignment(UicScrollText.HorizontalAlignmentType.CENTERED);
                _ScrollText.setWidth(AppConstant.MESSAGE_SCROLLING_WIDTH);
                _ScrollText.setFont(_Resource.textTypeface, AppConstant.MESSAGE_SCROLLING_FONT_SIZE, AppConstant.MESSAGE_SCROLLING_LINE_SPACING);
                _ScrollText.setHorizontalMargin(AppConstant.MESSAGE_SCROLLING_HORIZONTAL_MARGIN);

                // The text is drawn over an opaque black background (alpha 0xFF).
                _ScrollText.setFontBackground(true, Color.argb(0xFF, 0x00, 0x00 ,0x00));
            } catch (Exception ex) {
               _ScrollText = null;
            }
        }
        return _ScrollText;
    }

    /**
     *
     * @return  the scroll pane
     */
    private UicScrollPane getScrolling()
    {
        if (_Scrolling == null)
        {
            try {
                _Scrolling = new UicScrollPane(_Resource,_SoundManager);
                _Scrolling.setActionListener(this);
                _Scrolling.setPosition
                        (
                                AppConstant.MESSAGE_SCROLLING_LEFT,
                                AppConstant.MESSAGE_SCROLLING_TOP,
                                AppConstant.MESSAGE_SCROLLING_WIDTH,
                                AppConstant.MESSAGE_SCROLLING_HEIGHT
                        );

                // The pane uses no spacing around its single child.
                _Scrolling.setSpacings(0, 0);
                // The scroll text is built here as the pane's child and is never put in
                // _Components. The paint, motion and touch loops therefore reach it only via the
                // pane, while copyDataToView sets its text directly.
                _Scrolling.addComponent(getScrollText());
            } catch (Exception ex) {
                _Scrolling = null;
            }
        }
        return _Scrolling;
    }

    /**
     *
     * @return the button to close the message window.
     */
    private UicButton2 getButtonClose()
    {
        if (_ButtonClose == null)
        {
            try {
                _ButtonClose = new UicButton2(_Resource, _SoundManager);
                _ButtonClose.setActionListener(this);
                _ButtonClose.setCenterPosition
                        (
                                AppConstant.MESSAGE_BUTTON_CLOSE_CENTER_X,
                                AppConstant.MESSAGE_BUTTON_CLOSE_CENTER_Y
                        );
                _ButtonClose.setBitmap
                        (
                                _Resource.bmpButtonExit,
                                _Resource.bmpBackground
                        );
            } catch (Exception ex) {
                _ButtonClose = null;
            }
        }
        return _ButtonClose;
    }

    /**
     * Add a component to the interface.
     *
     * @param component    Component to add
     */
    private void addToInterface(UiComponent component)
    {
        // indexOf uses equals, so a component already in the list is not added a second time.
        if (_Components.indexOf(component) < 0) {
            _Components.add(component);
        }
    }

    /**
     *  Initializes the interface :
     *      instantiates the components
     *      add the components on the interface
     */
    private void initInterface()
    {
        // The list is cleared first so a second call cannot duplicate entries; the getters return
        // the existing instances.
        _Components.clear();
        addToInterface(getBackground());
        addToInterface(getScrolling());
        addToInterface(getButtonClose());
    }

    /**
     *  Copies data  (view>component)
     */
    private void copyDataToView()
    {
        try {
            // If the scroll text could not be built, this throws and the exception is absorbed,
            // leaving the text only in _Message.
            _ScrollText.setText(_Message);
        } catch (Exception ex) {
        }
    }

    /**
     *  Displays data (components)
     */
    private void displayView()
    {
        try {
            // After construction the state is STOPPED, so the button is disabled even with
            // _Enabled true. After start with _Enabled true it is enabled, and setEnabled(false)
            // while started disables it again.
            _ButtonClose.setEnabled(_State == State.STARTED && _Enabled);
        } catch (Exception ex) {
        }
    }

    //*************************** CLASS LOCAL METHODS
    @Override
    public void setEnabled(boolean _Enabled)
    {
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
        // A null message is ignored and the previous text kept. An empty string is accepted and
        // replaces the text.
        if (_Message != null) {
            this._Message = _Message;
            copyDataToView();
        }
    }

    @Override
    public String getMessage() {
        return _Message;
    }

    @Override
    public AppEvent.Step getStep() {
        return AppEvent.Step.MESSAGE;
    }

    /** @return the linked step (none) */
    public AppEvent.Step getStepLinked()
    {
        return AppEvent.Step.NONE;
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

            // The refresh runs after the state becomes STARTED, so displayView now enables the
            // close button.
            copyDataToView();
            displayView();

            try {
                // If one component's start throws, the loop ends and the components after it in
                // the list are not started.
                int nNbComponent = _Components.size();
                for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {
                    _Components.get(nComponent).start();
                }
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

    @Override    public void resume()
    {
    }

    @Override
    public void stop()
    {
        if (_State == State.STARTED)
        {
            _State = State.STOPPED;

            // Refreshing with the STOPPED state disables the close button.
            copyDataToView();
            displayView();
        }

    }

    @Override
    public void motion(long _MotionID)
    {
        // Unlike motion in the transition view, this runs in every state, so the components keep
        // animating after stop.
        int nNbComponent = _Components.size();
        for(int nComponent = 0 ; nComponent < nNbComponent ; nComponent++)
        {
            UiComponent component = _Components.get(nComponent);
            component.motion(_MotionID);
        }
    }

    @Override
    public boolean mustBeRepainted()
    {
        boolean mustRepaint = false;
        int nNbComponent = _Components.size();
        for(int nComponent = 0; (nComponent < nNbComponent) && !mustRepaint; nComponent++)
        {
            mustRepaint =  _Components.get(nComponent).mustBeRepainted();
        }
        // The view is always repainted.
        return true;
    }

    @Override
    public boolean isHidingBackground() {
        // Returns false, unlike the transition view, so the window does not claim to hide what
        // lies behind it.
        return false;
    }

    @Override
    public void paint(Canvas _Buffer)
    {
        try{
            // If one component's paint throws, the components after it are not painted for that
            // frame.
            for (int nComponent = 0 ; nComponent < _Components.size() ; nComponent++)
            {
                _Components.get (nComponent).paint (_Buffer);
            }
        }catch(Exception e)
        {

        }
    }

    @Override    public void touchPressed(int _PositionX, int _PositionY)
    {
        if (_FocusedComponent != null)
        {
            _FocusedComponent.removeTouchFocus();
            if (!_FocusedComponent.isFocused()) {
                _FocusedComponent = null;
            }
        }
        if (_FocusedComponent == null)
        {
            UiComponent component;
            // Walks the list backwards, so the close button, added last and painted on top, is
            // asked first. The first component that reports focus takes the slot and the search
            // stops. Example: a press on the button focuses it before the pane or the background
            // see the press.
            for (int nComponent = _Components.size() - 1 ; nComponent >= 0 ; nComponent--)
            {
                component = _Components.get (nComponent);
                component.touchPressed(_PositionX, _PositionY);
                if (component.isFocused()){
                    _FocusedComponent = component;
                    break;
                }
            }
        }
    }

    @Override
    public void touchReleased(int _PositionX, int _PositionY)
    {
        if (_FocusedComponent != null) {
            _FocusedComponent.touchReleased(_PositionX, _PositionY);
            if (!_FocusedComponent.isFocused()) {
                _FocusedComponent = null;
            }
        }
    }

    @Override
    public void touchDragged(int _PositionX, int _PositionY)
    {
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

    /** This method is called by components when an action is triggered.
     *
     * @param _Component the triggered component
     */
    @Override
    public void actionPerformed(UiComponent _Component)
    {
        try {
            // The background and the scroll pane also have this view as their listener, but only
            // the close button's action produces a trigger.
            if (_Component == _ButtonClose)
            {
                if (_Listener != null) {
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_EXIT);
                }
            }
        } catch (Exception ex) {
        }
    }

    //*************************** CONSTRUCTOR
    public UivWindowMessage(
            Listener listener,
            AppResource resource,
            AppSoundManager soundManager)
    {
        _Resource = resource;
        _Listener = listener;
        _SoundManager = soundManager;
        // The components are built before the two calls below, which use _ScrollText and
        // _ButtonClose directly and would otherwise fail silently.
        initInterface();
        copyDataToView();
        displayView();
    }
}
