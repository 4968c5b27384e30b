package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

import java.util.ArrayList;

//
// All the views are derived the view to keep module design
//
public class UivGameNormal implements UiView, UiActionListener, AppSettings.Listener {
  //
  // The different game states
  //
  private enum GAME_STATE {
    PLAYING,
    GAME_OVER,
    LEVEL_CLEARED
  }

  //
  // Main data
  //
  private AppResource _Resource = null;
  private UiView.Listener _Listener = null;
  private UiView.State _State = UiView.State.STOPPED;
  private boolean _Enabled = true;
  private String _Message = "";
  private AppSettings _Settings = null;
  private AppSoundManager _SoundManager = null;

  //
  // The components
  //
  private ArrayList<UiComponent> _Components = new ArrayList<UiComponent>();
  private UiComponent _FocusedComponent = null;
  private UicGame _Game = null;
  private UicButtonOnOff2 _ButtonSound = null;
  private UicButton2 _ButtonUndo = null;
  private UicButton2 _ButtonReset = null;
  private UicButton2 _ButtonPrevious = null;

  //
  // Runtime data
  //
  private long _MotionCounter = 0;
  private AppConstant.GameState _GameState = AppConstant.GameState.IN_PROGRESS;

  //
  // Constructor
  //
  public UivGameNormal(UiView.Listener listener,
                       AppResource resource,
                       AppSoundManager soundManager,
                       AppSettings settings) {
    //
    // Save main data
    //
    _Resource = resource;
    _Listener = listener;
    _SoundManager = soundManager;

    //
    // Save the settings and add to the listeners
    //
    _Settings = settings;
    // Registering lets fileChanged and soundChanged refresh the sound button when these settings
    // change.
    if (_Settings != null) {
      _Settings.addListener(this);
    }

    //
    // Create the HMI
    //
    initInterface();
    // The sound button's look is set before the enabled states. With _State still STOPPED, every
    // button starts disabled until start().
    copyDataToView();
    displayView();
  }

  //
  // Reset the game
  //
  private void resetGame() {
    try {
      // The state returns to in-progress before the game is reset, so a finished game no longer
      // blocks undo even if resetGame throws.
      _GameState = AppConstant.GameState.IN_PROGRESS;
      _Game.resetGame();
    } catch (Exception ex) {
    }

    copyDataToView();
    displayView();
  }

  //
  // Undo the last move in the game
  //
  private void undoGame() {
    try {
      _Game.undo();
    } catch (Exception ex) {
    }

    copyDataToView();
    displayView();
  }

  //
  // Getter to the UIC
  //
  private UicGame getGame() {
    //
    // Keep the current instance if existing
    //
    if (_Game != null) {
      return _Game;
    }

    //
    // Create the UIC
    //
    try {
      // The game component is built once and cached, so initInterface can run again without
      // creating a second one. If construction throws, _Game stays null.
      _Game = new UicGame(_Resource, _SoundManager);
      _Game.setActionListener(this);
      _Game.setPosition(0, 0);
      _Game.setBitmap(_Resource.bmpGameNormal_Background);
    } catch (Exception ex) {
      _Game = null;
    }

    //
    // The result
    //
    return _Game;
  }

  private UicButtonOnOff2 getButtonSound() {
    //
    // Keep the current instance if existing
    //
    if (_ButtonSound != null) {
      return _ButtonSound;
    }

    //
    // Create the UIC
    //
    try {
      _ButtonSound = new UicButtonOnOff2(_Resource, _SoundManager);
      _ButtonSound.setActionListener(this);
      _ButtonSound.setCenterPosition(AppConstant.GAME_NORMAL_BUTTON_SOUND_CENTER_X,
                                     AppConstant.GAME_NORMAL_BUTTON_SOUND_CENTER_Y);
      _ButtonSound.setBitmap(_Resource.bmpButtonSound, _Resource.bmpBackground);
    } catch (Exception ex) {
      _ButtonSound = null;
    }

    //
    // The result
    //
    return _ButtonSound;
  }

  private UicButton2 getButtonReset() {
    //
    // Keep the current instance if existing
    //
    if (_ButtonReset != null) {
      return _ButtonReset;
    }

    //
    // Create the UIC
    //
    try {
      _ButtonReset = new UicButton2(_Resource, _SoundManager);
      _ButtonReset.setActionListener(this);
      _ButtonReset.setCenterPosition(AppConstant.GAME_NORMAL_BUTTON_RESET_CENTER_X,
                                     AppConstant.GAME_NORMAL_BUTTON_RESET_CENTER_Y);
      _ButtonReset.setBitmap(_Resource.bmpButtonReset, _Resource.bmpBackground);
    } catch (Exception ex) {
      _ButtonReset = null;
    }

    //
    // The result
    //
    return _ButtonReset;
  }

  private UicButton2 getButtonUndo() {
    //
    // Keep the current instance if existing
    //
    if (_ButtonUndo != null) {
      return _ButtonUndo;
    }

    //
    // Create the UIC
    //
    try {
      _ButtonUndo = new UicButton2(_Resource, _SoundManager);
      _ButtonUndo.setActionListener(this);
      _ButtonUndo.setCenterPosition(AppConstant.GAME_NORMAL_BUTTON_UNDO_CENTER_X,
                                    AppConstant.GAME_NORMAL_BUTTON_UNDO_CENTER_Y);
      _ButtonUndo.setBitmap(_Resource.bmpButtonUndo, _Resource.bmpBackground);
    } catch (Exception ex) {
      _ButtonUndo = null;
    }

    //
    // The result
    //
    return _ButtonUndo;
  }

  private UicButton2 getButtonPrevious() {
    //
    // Keep the current instance if existing
    //
    if (_ButtonPrevious != null) {
      return _ButtonPrevious;
    }

    //
    // Create the UIC
    //
    try {
      _ButtonPrevious = new UicButton2(_Resource, _SoundManager);
      _ButtonPrevious.setActionListener(this);
      _ButtonPrevious.setCenterPosition(AppConstant.GAME_NORMAL_BUTTON_PREVIOUS_CENTER_X,
                                        AppConstant.GAME_NORMAL_BUTTON_PREVIOUS_CENTER_Y);
      _ButtonPrevious.setBitmap(_Resource.bmpButtonPrevious, _Resource.bmpBackground);
    } catch (Exception ex) {
      _ButtonPrevious = null;
    }

    //
    // The result
    //
    return _ButtonPrevious;
  }

  //
  // Utility to add the component to the HMI
  //
  private void addToInterface(UiComponent component) {
    //
    // Check if the component is already existing in the list
    //
    if (_Components.indexOf(component) < 0) {
      // indexOf keeps a cached instance from being added twice.
      _Components.add(component);
    }
  }


  //
  // Create the interface
  //
  private void initInterface() {
    //
    // Clear the current interface
    //
    _Components.clear();

    //
    // Now create the different components
    //
    addToInterface(getGame());
    // List order is the Z order: the game is at the back and the buttons are above it. Painting
    // runs forward through this list and touch runs backward.
    addToInterface(getButtonReset());
    addToInterface(getButtonSound());
    addToInterface(getButtonUndo());
    addToInterface(getButtonPrevious());
  }

  //
  // Copy the information to the HMI
  //
  private void copyDataToView() {
    //
    // Copy the information to the different HMI
    //
    try {
      // Without a sound manager the button always shows off, whatever the settings say. If
      // _Settings is null, the exception is swallowed and the button keeps its previous look.
      if (_SoundManager == null) {
        _ButtonSound.setOnOff(false);
      } else if (_Settings.isSoundMuted() == true) {
        _ButtonSound.setOnOff(false);
      } else {
        _ButtonSound.setOnOff(true);
      }
    } catch (Exception ex) {
    }
  }

  //
  // Display the data to the user
  //
  private void displayView() {
    //
    // The sound button is only active when starting the screen
    //
    try {
      // Every button below depends on _State, so start() and stop() update the state before
      // calling this.
      _ButtonSound.setEnabled((_State == UiView.State.STARTED) && _Enabled);
    } catch (Exception ex) {
    }

    //
    // The undo button is only active when undo is available (and starting the game)
    //
    boolean bEnable = false;
    try {
      // Undo is offered only while the view is started and enabled, the game is still in progress
      // and the game component reports a move to take back. If _Game is null, the exception leaves
      // bEnable false and the button stays disabled.
      bEnable = ((_State == UiView.State.STARTED) == true) &&
                ((_GameState == AppConstant.GameState.IN_PROGRESS) == true) &&
                (_Game.isUndoAvailable() == true) &&
                (_Enabled == true);
    } catch (Exception ex) {
    }
    try {
      _ButtonUndo.setEnabled(bEnable);
    } catch (Exception ex) {
    }

    //
    // The reset button is only active when starting the game
    //
    try {
      bEnable = ((_State == UiView.State.STARTED) == true) &&
                (_Enabled == true);
      _ButtonReset.setEnabled(bEnable);
      // Reset blinks only on game over and only while it can be pressed, so a blinking button is
      // always a pressable one.
      _ButtonReset.setBlinking((_GameState == AppConstant.GameState.GAME_OVER) && (bEnable == true));
    } catch (Exception ex) {
    }

    //
    // The exit button is only active when starting the screen
    //
    try {
      bEnable = (_State == UiView.State.STARTED) &&
                (_Enabled == true);
      _ButtonPrevious.setEnabled(bEnable);
    } catch (Exception ex) {
    }
  }

  //
  // Accessors and mutators
  //
  @Override
  public void setEnabled(boolean enabled) {
    if (_Enabled != enabled) {
      _Enabled = enabled;
      displayView();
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
    return AppEvent.Step.GAME_NORMAL;
  }

  public AppEvent.Step getStepLinked() {
    return AppEvent.Step.NONE;
  }

  //
  // Reset the screen
  //
  @Override
  public void reset() {
    // Only the state changes here. The buttons keep their enabled look until displayView runs
    // again, for example from start().
    _State = UiView.State.NONE;
  }

  //
  // Start the screen
  //
  @Override
  public void start() {
    // Only the first start after a stop or reset does anything, so repeated calls do not lower the
    // music again.
    if (_State != UiView.State.STARTED) {
      _State = UiView.State.STARTED;
      copyDataToView();
      displayView();

      //
      // Loop over the components (nothing to start)
      //
      try {
        int nNbComponent = _Components.size();
        for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {
        }
      } catch (Exception ex) {
      }

      //
      // Lower the music volume if there is a music
      //
      try {
        if (_SoundManager != null) {
          // Music is lowered while playing, and the level selection screen raises it again in its
          // own start().
          _SoundManager.lowerMusic();
        }
      } catch (Exception ex) {
      }
    }
  }

  //
  // Resume the screen
  //
  @Override
  public void resume() {
  }

  //
  // Stop the screen
  //
  @Override
  public void stop() {
    //
    // Stop only in the right state
    //
    if (_State == UiView.State.STARTED) {
      // Only a started view stops. After reset() the state is NONE and this does nothing.
      _State = UiView.State.STOPPED;
      copyDataToView();
      displayView();
    }
  }


  //
  // Computes the new state
  //
  @Override
  public void motion(long motionCounter) {
    //
    // Execute motion for the different components (in every state)
    //
    int nNbComponent = _Components.size();
    // Every component moves on each call, whatever _State or _Enabled hold.
    for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {
      UiComponent component = _Components.get(nComponent);
      component.motion(motionCounter);
    }
  }

  //
  // Checks if the screen must be repainted
  //
  @Override
  public boolean mustBeRepainted() {
    //
    // Checks the different components
    //
    int nNbComponent = _Components.size();
    for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {
      UiComponent component = _Components.get(nComponent);
      if (component.mustBeRepainted()) {
        return true;
      }
    }

    //
    // The screen is always repainted
    //
    return true;
  }

  //
  // Checks the screen is hidding or the background must be painted
  //
  @Override
  public boolean isHidingBackground() {
    return true;
  }

  //
  // Paint the screen
  //
  @Override
  public void paint(Canvas canvas) {
    // Components are painted in list order, so later ones cover earlier ones. One exception stops
    // the rest of the list from being painted in this frame.
    try {
      //
      // Paint the components
      //
      for (int nComponent = 0; nComponent < _Components.size(); nComponent++) {
        UiComponent component = _Components.get(nComponent);
        component.paint(canvas);
      }
    } catch (Exception ex) {
    }
  }

  //
  // Touch input methods
  //
  @Override
  public void touchPressed(int x, int y) {
    //
    // Check if the selected component is still OK
    // If not we search again a component below
    //
    if (_FocusedComponent != null) {
      // A new press first asks the component holding focus to drop it. If it keeps focus, the
      // press is passed to no component at all.
      _FocusedComponent.removeTouchFocus();
      if (_FocusedComponent.isFocused() == false) {
        _FocusedComponent = null;
      }
    }

    //
    // Notify the component below the touch coordinates (take care of Z values)
    // Notify from the front (list ends with the top of the Z-Axis) to the background
    //
    if (_FocusedComponent == null) {
      int nNbComponent = _Components.size();
      // Walk from the end of the list. Components added last sit on top, so the buttons are
      // hit-tested before the game beneath them.
      for (int nComponent = nNbComponent - 1; nComponent >= 0; nComponent--) {
        //
        // Notify the component
        //
        UiComponent component = _Components.get(nComponent);
        component.touchPressed(x, y);

        //
        // Stop to the first component if it is focused
        //
        if (component.isFocused() == true) {
          // The first component to take focus owns the touch, and release and drag go only to it
          // until it lets go.
          _FocusedComponent = component;
          return;
        }
      }
    }
  }

  @Override
  public void touchReleased(int x, int y) {
    //
    // Inform the component the touch has been released
    //
    if (_FocusedComponent != null) {
      _FocusedComponent.touchReleased(x, y);
      if (_FocusedComponent.isFocused() == false) {
        // Focus is cleared only when the component itself gives it up, so it may hold on past a
        // release.
        _FocusedComponent = null;
      }
    }
  }

  @Override
  public void touchDragged(int x, int y) {
    //
    // Inform the component the touch has been dragged
    //
    if (_FocusedComponent != null) {
      _FocusedComponent.touchDragged(x, y);
    }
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

  //
  // Action listener (from the components)
  //
  @Override
  public void actionPerformed(UiComponent component) {
    //
    // Control the input
    //
    try {
      //
      // Exit button has been pressed
      //
      if (component == _ButtonPrevious) {
        if (_Listener != null) {
          _Listener.triggerEvent(AppEvent.Trigger.BUTTON_PREVIOUS);
        }
      } else if (component == _ButtonReset) {
        resetGame();
      } else if (component == _ButtonUndo) {
        undoGame();
      } else if (component == _ButtonSound) {
        if (_Settings != null) {
          // The button's current off state becomes the mute setting.
          _Settings.muteSound(_ButtonSound.isOff());
        }
      } else if (component == _Game) {
        // The game component reports through this listener. Its state is copied here so the
        // refresh below can enable undo and make reset blink.
        _GameState = _Game.getGameState();
      }
    } catch (Exception ex) {
    }

    //
    // Display the data to the user
    //
    copyDataToView();
    // Runs after every action, so button states follow the new game state at once.
    displayView();
  }

  @Override
  public void fileChanged(AppSettings settings) {
    //
    // Only react to our own settings
    //
    if (_Settings == settings) {
      copyDataToView();
      displayView();
    }
  }

  @Override
  public void soundChanged(AppSettings settings) {
    if (_Settings == settings) {
      copyDataToView();
      displayView();
    }
  }
}
