/*
 * Final step screen: start saves the settings, flags a repaint and then asks the listener to
 * close. Painting fills the canvas black. It has no components, and input and settings calls do
 * nothing.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;

public class UivEnd implements UiView
{
    ///////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////

    public UivEnd(UiView.Listener listener, AppResource resource, AppSoundManager soundManager, AppSettings settings)
    {
        _Listener = listener;
        _Resource = resource;
        _SoundManager = soundManager;
        _Settings = settings;
    }

    ///////////////////////////////////////////////////////////////////////////
    // UivEnd fields
    ///////////////////////////////////////////////////////////////////////////

    private AppResource _Resource = null;
    private UiView.Listener _Listener = null;
    
    /**
     * Starts STOPPED, so the first start always runs.
     */
    private UiView.State _State = UiView.State.STOPPED;
    private boolean _Enabled = true;
    private String _Message = "";
    
    private AppSettings _Settings = null;

    /**
     * Set by start and cleared by paint, so each start asks for one black frame.
     */
    private boolean _MustBeRepainted = false;
    
    private AppSoundManager _SoundManager = null;

    ///////////////////////////////////////////////////////////////////////////
    // UiView interface implementation
    ///////////////////////////////////////////////////////////////////////////
    
    @Override public void setEnabled(boolean enabled)
    {
        if(_Enabled == enabled) return;
        _Enabled = enabled;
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
        return AppEvent.Step.END;
    }

    public AppEvent.Step getStepLinked()
    {
        return AppEvent.Step.NONE;
    }
    
    @Override public void reset()
    {
        _State = UiView.State.NONE;
    }

    @Override public void start()
    {
        // The guard makes the save and the close request happen once per start; after stop or
        // reset, start runs them again.
        if(_State == UiView.State.STARTED) return;
        _State = UiView.State.STARTED;

        // Saving is skipped when there are no settings.
        if(_Settings != null) _Settings.save();
        
        // Last action
        
        _MustBeRepainted = true;
        
        // Called last, so the settings are saved and the repaint flagged before the listener
        // closes.
        _Listener.innerClose();
    }

    @Override public void stop()
    {
        if(_State == UiView.State.STARTED)
        {
            _State = UiView.State.STOPPED;
        }
    }

    @Override public void resume()
    {
    }

    @Override public void motion(long counter)
    {
        if(_State != UiView.State.STARTED) return;
    }

    @Override public boolean mustBeRepainted()
    {
        return _MustBeRepainted;
    }

    @Override public boolean isHidingBackground()
    {
        return true;
    }
    
    @Override public void paint(Canvas canvas)
    {
        // Cleared before drawing, so a failed draw isn't requested again.
        _MustBeRepainted = false;

        try
        {
            canvas.drawColor(Color.BLACK);
            
        }
        catch (Exception e)
        {
        }
    }

    @Override public void touchPressed(int x, int y)
    {
    }

    @Override public void touchReleased(int x, int y)
    {
    }
    
    @Override public void touchDragged(int x, int y)
    {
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
    // Settings notifications
    ///////////////////////////////////////////////////////////////////////////

    public void fileChanged(AppSettings settings)
    {
    }
    
    /**
     * Empty, like fileChanged; this class doesn't declare AppSettings.Listener and doesn't
     * register with the settings.
     */
    public void soundChanged(AppSettings settings)
    {
    }
}
