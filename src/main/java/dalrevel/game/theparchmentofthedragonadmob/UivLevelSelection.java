package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;

import java.util.ArrayList;

//
// All the views are derived the view to keep module design
//
public class UivLevelSelection implements UiView, UiActionListener, AppSettings.Listener {
  //
  // Main data
  //
  private AppResource _Resource = null;
  private UiView.Listener _Listener = null;
  private UiView.State _State = UiView.State.STOPPED;
  private boolean _Enabled = true;
  private String _Message = "";
  private AppSettings _Settings = null;
  private AppGameFactory _GameFactory = null;
  private AppSoundManager _SoundManager = null;

  //
  // The components
  //
  private ArrayList<UiComponent> _Components = new ArrayList<UiComponent>();
  private UiComponent _FocusedComponent = null;
  private UicBackground _Background = null;
  private UicButtonOnOff2 _ButtonSound = null;
  private UicButton2 _ButtonPrevious = null;
  private UicScrollPane _Scrolling = null;

  //
  // Constructor
  //
  public UivLevelSelection(UiView.Listener listener,
                           AppResource resource,
                           AppSoundManager soundManager,
                           AppSettings settings,
                           AppGameFactory gameFactory) {
    //
    // Save main data
    //
    _Resource = resource;
    _Listener = listener;
    _SoundManager = soundManager;

    //
    // Save the settings and the game factory, and add to the listeners
    //
    _Settings = settings;
    // Registering lets fileChanged and soundChanged refresh the sound button when these settings
    // change.
    if (_Settings != null) {
      _Settings.addListener(this);
    }
    // The factory must be stored before initInterface, which reads it to build one tile per level.
    _GameFactory = gameFactory;

    //
    // Create the HMI
    //
    initInterface();
    // The sound button's look is set before the enabled states. With _State still STOPPED, the
    // buttons and the pane start disabled until start().
    copyDataToView();
    displayView();
  }

  //
  // Getter to the UIC
  //
  private UicBackground getBackground() {
    //
    // Keep the current instance if existing
    //
    if (_Background != null) {
      return _Background;
    }

    //
    // Create the UIC
    //
    try {
      // The background is built once and cached. If construction throws, _Background stays null.
      _Background = new UicBackground(_Resource, _SoundManager);
      _Background.setActionListener(this);
      _Background.setPosition(0, 0);
      _Background.setBitmap(_Resource.bmpBackground);
    } catch (Exception ex) {
      _Background = null;
    }

    //
    // The result
    //
    return _Background;
  }

  private UicScrollPane getScrolling() {
    //
    // Keep the current instance if existing
    //
    if (_Scrolling != null) {
      return _Scrolling;
    }

    //
    // Create the UIC
    //
    try {
      _Scrolling = new UicScrollPane(_Resource, _SoundManager);
      _Scrolling.setActionListener(this);
      _Scrolling.setPosition(AppConstant.LEVEL_SELECTION_SCROLLING_LEFT,
                             AppConstant.LEVEL_SELECTION_SCROLLING_TOP,
                             AppConstant.LEVEL_SELECTION_SCROLLING_WIDTH,
                             AppConstant.LEVEL_SELECTION_SCROLLING_HEIGHT);
      _Scrolling.setSpacings(AppConstant.LEVEL_SELECTION_SCROLLING_SPACING_H, AppConstant.LEVEL_SELECTION_SCROLLING_SPACING_V);

      //
      // Now add the tiles to be displayed
      //
      try {
        // One tile is built per level, in factory order. If the factory is missing or fails
        // partway, the inner catch keeps the pane with the tiles added so far. An empty factory
        // gives an empty pane.
        int nNbLevel = _GameFactory.getNbGameLevel();
        for (int nLevel = 0; nLevel < nNbLevel; nLevel++) {
          //
          // Create a new tile and add to scrolling
          //
          UicTileLevel2 tile = new UicTileLevel2(_Resource, _SoundManager);
          tile.setActionListener(this);
          tile.setBitmap(_Resource.bmpLevelSelection_Tile, _Resource.bmpBackground);
          // The tile keeps its level, and actionPerformed reads it back to know which level to
          // load.
          tile.setLevel(_GameFactory.getGameLevel(nLevel));
          _Scrolling.addComponent(tile);
        }
      } catch (Exception ex) {
      }
    } catch (Exception ex) {
      // Only a failure while building the pane itself drops it.
      _Scrolling = null;
    }

    //
    // The result
    //
    return _Scrolling;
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
      _ButtonSound.setCenterPosition(AppConstant.LEVEL_SELECTION_BUTTON_SOUND_CENTER_X,
                                     AppConstant.LEVEL_SELECTION_BUTTON_SOUND_CENTER_Y);
      _ButtonSound.setBitmap(_Resource.bmpButtonSound, _Resource.bmpBackground);
    } catch (Exception ex) {
      _ButtonSound = null;
    }

    //
    // The result
    //
    return _ButtonSound;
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
      _ButtonPrevious.setCenterPosition(AppConstant.LEVEL_SELECTION_BUTTON_PREVIOUS_CENTER_X,
                                        AppConstant.LEVEL_SELECTION_BUTTON_PREVIOUS_CENTER_Y);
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
    addToInterface(getBackground());
    // List order is the Z order: background at the back, then the pane, then the buttons on top.
    // Painting runs forward through this list and touch runs backward.
    addToInterface(getScrolling());
    addToInterface(getButtonSound());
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
      // Everything below depends on _State, so start() and stop() update the state before calling
      // this.
      _ButtonSound.setEnabled((_State == UiView.State.STARTED) && _Enabled);
    } catch (Exception ex) {
    }

    //
    // The previous button is only active when starting the screen
    //
    try {
      _ButtonPrevious.setEnabled((_State == UiView.State.STARTED) && _Enabled);
    } catch (Exception ex) {
    }

    //
    // The scrolling is only enabled when starting the screen
    //
    try {
      _Scrolling.setEnabled((_State == UiView.State.STARTED) && _Enabled);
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
    return AppEvent.Step.LEVEL_SELECTION;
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
    // again.
    _State = UiView.State.NONE;
  }

  //
  // Start the screen
  //
  @Override
  public void start() {
    // Only the first start after a stop or reset does anything, so repeated calls do not raise the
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
      // Copy the settings to the game factory
      //
      try {
        // Runs on every start, not just once, so the factory takes up the settings as they stand
        // each time the screen is shown.
        _GameFactory.setGameLevels(_Settings);
      } catch (Exception ex) {
      }

      //
      // Increase the music if there is a music
      //
      try {
        if (_SoundManager != null) {
          // Music is raised here and lowered again by the game screen's start().
          _SoundManager.increaseMusic();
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
      // Walk from the end of the list so the buttons on top are hit-tested before the pane and
      // background.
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
        // Focus is cleared only when the component itself gives it up.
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
      } else if (component == _ButtonSound) {
        // Only this branch refreshes the view, because this handler has no refresh at the end.
        if (_Settings != null) {
          _Settings.muteSound(_ButtonSound.isOff());
          copyDataToView();
          displayView();
        }
      } else if (component instanceof UicTileLevel2) {
        // Any tile lands here, not a named field. The inner catch keeps one bad tile from reaching
        // the outer handler.
        try {
          //
          // One of the tiles has been pressed
          // Load the appropriate game in the factory and exit screen
          //
          UicTileLevel2 tile = (UicTileLevel2) component;
          AppGameFactory.GameLevel level = tile.getLevel();
          // A tile without a level does nothing. The level is loaded into the factory before the
          // listener is told, so the load has finished by the time the event fires.
          if (level != null) {
            //
            // The level is existing, load it and exit the screen
            //
            _GameFactory.loadCurrentGameLevel(level.getLevelIndex());
            if (_Listener != null) {
              _Listener.triggerEvent(AppEvent.Trigger.PLAYER_FILE_SELECTION);
            }
          }
        } catch (Exception ex) {
        }
      }
    } catch (Exception ex) {
    }
  }

  @Override
  public void fileChanged(AppSettings settings) {
    //
    // Only react to our own settings
    //
    if (_Settings == settings) {
      // The check is by identity, so only the settings object given to the constructor refreshes
      // this view.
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
