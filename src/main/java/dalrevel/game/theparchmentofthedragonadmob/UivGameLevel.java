/*
 * Runs the screen for a single puzzle level. It shows a game board, a level counter such as "3/20"
 * and six buttons: sound, undo, previous level, reset, next level and back. The getters build the
 * components lazily, and initInterface collects them into an ordered list that drives painting,
 * animation and touch routing. Touches go to the component that holds focus. Each component
 * reports back through actionPerformed, which updates the board, the level factory or the
 * settings. After every change, copyDataToView pushes the mute flag and level index into the
 * widgets, then displayView recomputes which buttons are enabled or blinking from _State, _Enabled
 * and _GameState.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;

public class UivGameLevel implements UiView, UiActionListener, AppSettings.Listener {

    private enum GAME_STATE {
        PLAYING,
        GAME_OVER,
        LEVEL_CLEARED
    }


    private AppResource _Resource = null;

    private UiView.Listener _Listener = null;

    /**
     * Starts as STOPPED, and every button is disabled until start() moves it to STARTED.
     */
    private UiView.State _State = UiView.State.STOPPED;

    /**
     * An external gate combined with _State: buttons are enabled only when the view is both
     * started and enabled.
     */
    private boolean _Enabled = true;

    private String _Message = "";

    private AppSettings _Settings = null;

    private AppGameFactory _GameFactory = null;

    private AppSoundManager _SoundManager = null;

    /**
     * The list order matters: paint draws it front to back, so later entries cover earlier ones,
     * and touchPressed searches it back to front, so the topmost component gets the first chance
     * to take a touch.
     */
    private ArrayList<UiComponent> _Components = new ArrayList<UiComponent>();

    /**
     * The component that captured the current touch, or null. Releases and drags go only to it
     * until it reports that it has lost focus.
     */
    private UiComponent _FocusedComponent = null;

    private UicGame _Game = null;

    private UicText _TextLevelNumber = null;

    private UicButtonOnOff2 _ButtonSound = null;

    private UicButton2 _ButtonUndo = null;

    private UicButton2 _ButtonGamePrevious = null;

    private UicButton2 _ButtonReset = null;

    private UicButton2 _ButtonGameNext = null;

    private UicButton2 _ButtonPrevious = null;


    private long _MotionCounter = 0L;

    /**
     * Copied from the board whenever it fires an action, and set back to IN_PROGRESS whenever a
     * level is loaded or reset. It decides whether undo is allowed and whether reset or next-level
     * blinks.
     */
    private AppConstant.GameState _GameState = AppConstant.GameState.IN_PROGRESS;


    // construction
    public UivGameLevel(UiView.Listener listener, AppResource resource, AppSoundManager mgrSound, AppSettings settings, AppGameFactory gameFactory) {

        _Resource = resource;

        _Listener = listener;

        _SoundManager = mgrSound;

        _Settings = settings;
        _GameFactory = gameFactory;

        // Registering as a listener lets fileChanged and soundChanged resynchronise the widgets
        // when the settings change elsewhere.
        if (_Settings != null) {
            _Settings.addListener(this);
        }

        // The components must exist before copyDataToView and displayView run, because both write
        // straight into the fields the getters fill. A getter that failed leaves its field null,
        // and the surrounding try blocks then skip that widget.
        initInterface();

        copyDataToView();
        displayView();
    }


    // update value
    private void resetGame() {

        // The state is cleared before the board reloads, so even if the reload throws, the refresh
        // below still stops reset and next-level from blinking.
        try {

            _GameState = AppConstant.GameState.IN_PROGRESS;

            _Game.setGameLevel(_GameFactory.getCurrentGameLevel());

        } catch (Exception e) {
        }

        copyDataToView();
        displayView();
    }


    private void undoGame() {

        try {

            // If the board throws, the exception is ignored and the view is refreshed anyway, so
            // the undo button reflects whatever history remains.
            _Game.undo();

        } catch (Exception e) {
        }

        copyDataToView();
        displayView();
    }


    private void loadPreviousGame() {

        try {

            // The factory moves its current index first, and only then is the board given the
            // level now current. Reversing the two steps would reload the old level.
            _GameFactory.loadPreviousGameLevel();

            _GameState = AppConstant.GameState.IN_PROGRESS;

            _Game.setGameLevel(_GameFactory.getCurrentGameLevel());

        } catch (Exception e) {
        }

        copyDataToView();
        displayView();
    }


    private void loadNextGame() {

        try {

            // The same sequence as loadPreviousGame, except the factory steps forward.
            _GameFactory.loadNextGameLevel();

            _GameState = AppConstant.GameState.IN_PROGRESS;

            _Game.setGameLevel(_GameFactory.getCurrentGameLevel());

        } catch (Exception e) {
        }

        copyDataToView();
        displayView();
    }


    // 8 components

    // 1
    private UicGame getGame() {

        // Created on first call only. If construction throws, the field goes back to null, so a
        // later call tries again instead of returning a half-built board.
        if (_Game == null) {

            try {

                _Game = new UicGame(_Resource, _SoundManager);

                _Game.setActionListener(this);


                // The board sits at the origin and carries the full background bitmap, so it is
                // added first and painted beneath every other component.
                _Game.setPosition(0, 0);

                _Game.setBitmap(_Resource.bmpGameLevel_Background);


            } catch (Exception e) {

                _Game = null;
            }
        }

        return _Game;
    }



    // 2
    public UicText getTextLevelNumber() {

        if (_TextLevelNumber == null) {

            // Unlike the other getters there is no try here, so a failure in construction
            // propagates to initInterface and the constructor.
            _TextLevelNumber = new UicText(_Resource, _SoundManager);

            _TextLevelNumber.setActionListener(this);

            _TextLevelNumber.setPosition(AppConstant.GAME_LEVEL_TEXT_NUMBER_LEVEL_LEFT, AppConstant.GAME_LEVEL_TEXT_NUMBER_LEVEL_TOP, AppConstant.GAME_LEVEL_TEXT_NUMBER_LEVEL_WIDTH, AppConstant.GAME_LEVEL_TEXT_NUMBER_LEVEL_HEIGHT);

            _TextLevelNumber.setFont(_Resource.textTypeface, AppConstant.GAME_LEVEL_TEXT_NUMBER_LEVEL_FONT_SIZE, AppConstant.GAME_LEVEL_TEXT_NUMBER_LEVEL_FONT_SIZE);

            // An alpha of 128 out of 255 gives a roughly half-transparent black band behind the
            // level number.
            _TextLevelNumber.setFontBackground(true, Color.argb(128, 0, 0, 0));

            _TextLevelNumber.setHorizontalAlignment(UicText.HorizontalAlignmentType.CENTERED);
        }

        return _TextLevelNumber;
    }


    // 3
    private UicButtonOnOff2 getButtonSound() {

        if (_ButtonSound == null) {

            try {

                _ButtonSound = new UicButtonOnOff2(_Resource, _SoundManager);

                _ButtonSound.setActionListener(this);


                _ButtonSound.setCenterPosition(AppConstant.GAME_LEVEL_BUTTON_SOUND_CENTER_X, AppConstant.GAME_LEVEL_BUTTON_SOUND_CENTER_Y);


                // Each button pairs its own image with the shared background bitmap. The same
                // lazy-creation, null-on-failure pattern is repeated by every button getter below.
                _ButtonSound.setBitmap(_Resource.bmpButtonSound, _Resource.bmpBackground);


            } catch (Exception e) {

                _ButtonSound = null;
            }
        }

        return _ButtonSound;
    }


    // 4
    private UicButton2 getButtonReset() {

        if (_ButtonReset == null) {

            try {

                _ButtonReset = new UicButton2(_Resource, _SoundManager);

                _ButtonReset.setActionListener(this);


                _ButtonReset.setCenterPosition(AppConstant.GAME_LEVEL_BUTTON_RESET_CENTER_X, AppConstant.GAME_LEVEL_BUTTON_RESET_CENTER_Y);


                _ButtonReset.setBitmap(_Resource.bmpButtonReset, _Resource.bmpBackground);


            } catch (Exception e) {

                _ButtonReset = null;
            }
        }

        return _ButtonReset;
    }


    // 5
    private UicButton2 getButtonUndo() {

        if (_ButtonUndo == null) {

            try {

                _ButtonUndo = new UicButton2(_Resource, _SoundManager);

                _ButtonUndo.setActionListener(this);


                _ButtonUndo.setCenterPosition(AppConstant.GAME_LEVEL_BUTTON_UNDO_CENTER_X, AppConstant.GAME_LEVEL_BUTTON_UNDO_CENTER_Y);


                _ButtonUndo.setBitmap(_Resource.bmpButtonUndo, _Resource.bmpBackground);


            } catch (Exception e) {

                _ButtonUndo = null;
            }
        }

        return _ButtonUndo;
    }


    // 6
    private UicButton2 getButtonGamePrevious() {

        if (_ButtonGamePrevious == null) {

            try {

                _ButtonGamePrevious = new UicButton2(_Resource, _SoundManager);

                _ButtonGamePrevious.setActionListener(this);


                _ButtonGamePrevious.setCenterPosition(AppConstant.GAME_LEVEL_BUTTON_GAME_PREVIOUS_CENTER_X, AppConstant.GAME_LEVEL_BUTTON_GAME_PREVIOUS_CENTER_Y);


                _ButtonGamePrevious.setBitmap(_Resource.bmpButtonGamePrevious, _Resource.bmpBackground);


            } catch (Exception e) {

                _ButtonGamePrevious = null;
            }
        }

        return _ButtonGamePrevious;
    }


    // 7
    private UicButton2 getButtonGameNext() {

        if (_ButtonGameNext == null) {

            try {

                _ButtonGameNext = new UicButton2(_Resource, _SoundManager);

                _ButtonGameNext.setActionListener(this);


                _ButtonGameNext.setCenterPosition(AppConstant.GAME_LEVEL_BUTTON_GAME_NEXT_CENTER_X, AppConstant.GAME_LEVEL_BUTTON_GAME_NEXT_CENTER_Y);


                _ButtonGameNext.setBitmap(_Resource.bmpButtonGameNext, _Resource.bmpBackground);


            } catch (Exception e) {

                _ButtonGameNext = null;
            }
        }

        return _ButtonGameNext;
    }


    // 8
    private UicButton2 getButtonPrevious() {

        if (_ButtonPrevious == null) {

            try {

                _ButtonPrevious = new UicButton2(_Resource, _SoundManager);

                _ButtonPrevious.setActionListener(this);


                _ButtonPrevious.setCenterPosition(AppConstant.GAME_LEVEL_BUTTON_PREVIOUS_CENTER_X, AppConstant.GAME_LEVEL_BUTTON_PREVIOUS_CENTER_Y);


                _ButtonPrevious.setBitmap(_Resource.bmpButtonPrevious, _Resource.bmpBackground);


            } catch (Exception e) {

                _ButtonPrevious = null;
            }
        }

        return _ButtonPrevious;
    }


    private void addToInterface(UiComponent component) {

        // indexOf relies on equals, so a component is never listed twice, even if initInterface is
        // called again.
        if (_Components.indexOf(component) < 0) {

            _Components.add(component);
        }
    }


    private void initInterface() {

        // Clearing first and re-adding in a fixed order keeps the list order, and therefore the
        // paint and touch order, the same on every call.
        _Components.clear();


        addToInterface(getGame());
        addToInterface(getTextLevelNumber());
        addToInterface(getButtonSound());
        addToInterface(getButtonUndo());
        addToInterface(getButtonGamePrevious());
        addToInterface(getButtonReset());
        addToInterface(getButtonGameNext());
        addToInterface(getButtonPrevious());

    }


    // synchronisation
    private void copyDataToView() {

        try {

            // The sound button shows off when there is no sound manager or the settings report
            // muting. If _Settings is null, the exception is swallowed and the button keeps its
            // previous state.
            if (_SoundManager == null) {
                _ButtonSound.setOnOff(false);
            } else if (_Settings.isSoundMuted()) {
                _ButtonSound.setOnOff(false);
            } else {
                _ButtonSound.setOnOff(true);
            }

        } catch (Exception e) {
        }

        try {

            String strText = "";
            try {

                // The label is one-based. For example, index 4 with 20 levels gives "4+1" =
                // "5/20". A negative index, or a factory that throws, leaves the text empty.
                int nLevelIndex = _GameFactory.getCurrentGameLevelIndex();

                if (nLevelIndex >= 0) {
                    strText = String.valueOf(nLevelIndex + 1) + "/" + String.valueOf(_GameFactory.getNbGameLevel());
                }

            } catch (Exception e) {
            }

            _TextLevelNumber.setText(strText);

        } catch (Exception e) {
        }
    }


    // rendu
    private void displayView() {

        // synchronisation
        try {

            // Each widget is updated inside its own try, so one missing component does not stop
            // the others from being refreshed.
            _ButtonSound.setEnabled((_State == UiView.State.STARTED) && _Enabled);

        } catch (Exception e) {
        }

        boolean bEnabled = false;
        try {

            // Undo requires four things: a started view, a level still in progress, a board with
            // history, and an enabled view. Any exception leaves the flag false, so the button is
            // disabled.
            bEnabled = (_State == UiView.State.STARTED) && (_GameState == AppConstant.GameState.IN_PROGRESS) && _Game.isUndoAvailable() && _Enabled;

        } catch (Exception e) {
        }

        try {

            _ButtonUndo.setEnabled(bEnabled);

        } catch (Exception e) {
        }

        try {

            _ButtonReset.setEnabled((_State == UiView.State.STARTED) && _Enabled);

            // Reset stays usable in every game state and blinks only after a loss, to draw the
            // player to it.
            _ButtonReset.setBlinking(_GameState == AppConstant.GameState.GAME_OVER);

        } catch (Exception e) {
        }

        // The flag is cleared again before each computation, so a failed check never inherits the
        // previous button's value.
        bEnabled = false;
        try {

            bEnabled = (_State == UiView.State.STARTED) && _GameFactory.isPreviousGameLevelEnabled() && _Enabled;

        } catch (Exception e) {
        }

        try {

            _ButtonGamePrevious.setEnabled(bEnabled);

        } catch (Exception e) {
        }

        bEnabled = false;
        try {

            bEnabled = (_State == UiView.State.STARTED) && _GameFactory.isNextGameLevelEnabled() && _Enabled;

        } catch (Exception e) {
        }

        try {

            _ButtonGameNext.setEnabled(bEnabled);

            // Next-level blinks only when it is also enabled, so a cleared last level with no
            // successor does not blink.
            _ButtonGameNext.setBlinking(bEnabled && (_GameState == AppConstant.GameState.LEVEL_CLEARED));

        } catch (Exception e) {
        }

        try {

            _ButtonPrevious.setEnabled((_State == UiView.State.STARTED) && _Enabled);

        } catch (Exception e) {
        }
    }


    // UiView
    @Override
    public void setEnabled(boolean enabled) {

        // Redrawing only on a real change avoids needless refreshes when the same value is set
        // repeatedly.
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

        return AppEvent.Step.GAME_LEVEL;
    }

    public AppEvent.Step getStepLinked() {
        return AppEvent.Step.NONE;
    }


    @Override
    public void reset() {

        // NONE differs from STARTED, so the next start() passes its guard and reloads the level.
        _State = UiView.State.NONE;
    }


    @Override
    public void start() {

        // The state is set to STARTED before resetGame, so the displayView call inside it already
        // enables the buttons. A second start() while running does nothing.
        if (_State != UiView.State.STARTED) {

            _State = UiView.State.STARTED;

            // on charge le niveau courant
            resetGame();

            try {

                int nNbComponent = _Components.size();
                for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {
                }

            } catch (Exception e) {
            }

            try {

                // The music is lowered while a level is being played.
                if (_SoundManager != null) {
                    _SoundManager.lowerMusic();
                }

            } catch (Exception e) {
            }
        }
    }


    @Override
    public void resume() {

    }


    @Override
    public void stop() {

        // Leaving STARTED and then refreshing disables every button, and also stops undo, previous
        // level and next level from being enabled.
        if (_State == UiView.State.STARTED) {

            _State = UiView.State.STOPPED;

            copyDataToView();
            displayView();
        }
    }


    @Override
    public void motion(long counter) {

        // Every component gets the same counter, in list order, once per call.
        int nNbComponent = _Components.size();
        for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {

            UiComponent component = _Components.get(nComponent);
            component.motion(counter);
        }
    }


    @Override
    public boolean mustBeRepainted() {

        int nNbComponent = _Components.size();
        for (int nComponent = 0; nComponent < nNbComponent; nComponent++) {

            UiComponent component = _Components.get(nComponent);
            if (component.mustBeRepainted()) {
                return true;
            }
        }

        return true;
    }


    @Override
    public boolean isHidingBackground() {

        // Reports true in every case.
        return true;
    }


    @Override
    public void paint(Canvas canvas) {

        try {

            // Drawing in list order puts the buttons and text over the board. An exception from
            // one component skips all the components after it for this frame.
            for (int nComponent = 0; nComponent < _Components.size(); nComponent++) {

                UiComponent component = _Components.get(nComponent);
                component.paint(canvas);
            }

        } catch (Exception e) {
        }
    }


    @Override
    public void touchPressed(int x, int y) {

        // A component that already has focus is first asked to release it. If it still reports
        // focus, this press is not offered to any other component.
        if (_FocusedComponent != null) {

            _FocusedComponent.removeTouchFocus();

            if (!_FocusedComponent.isFocused()) {
                _FocusedComponent = null;
            }
        }

        if (_FocusedComponent == null) {

            // Walking backwards hands the press to the topmost component first. Each component is
            // tried until one takes focus, and the search stops there.
            for (int nComponent = _Components.size() - 1; nComponent >= 0; nComponent--) {

                UiComponent component = _Components.get(nComponent);
                component.touchPressed(x, y);

                if (component.isFocused()) {

                    _FocusedComponent = component;
                    break;
                }
            }
        }
    }


    @Override
    public void touchReleased(int x, int y) {

        if (_FocusedComponent != null) {

            // Once the component drops focus on release, the next press starts a fresh search.
            _FocusedComponent.touchReleased(x, y);

            if (!_FocusedComponent.isFocused()) {
                _FocusedComponent = null;
            }
        }
    }


    @Override
    public void touchDragged(int x, int y) {

        // With no focused component, drags are ignored.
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


    // UiActionListener
    @Override
    public void actionPerformed(UiComponent component) {

        // Components are matched by identity against the fields, so only instances created by the
        // getters are recognised.
        try {

            // 8 ButtonPrevious
            if (component == _ButtonPrevious) {

                if (_Listener != null) {
                    // The back button does not change the game itself; the screen change is left
                    // to the listener.
                    _Listener.triggerEvent(AppEvent.Trigger.BUTTON_PREVIOUS);
                }

                // 4 ButtonReset
            } else if (component == _ButtonReset) {

                resetGame();

                // 5 ButtonUndo
            } else if (component == _ButtonUndo) {

                undoGame();

                // 6 ButtonGamePrevious
            } else if (component == _ButtonGamePrevious) {

                loadPreviousGame();

                // 7 ButtonGameNext
            } else if (component == _ButtonGameNext) {

                loadNextGame();

                // 3 ButtonSound
            } else if (component == _ButtonSound) {

                if (_Settings != null) {
                    // The sound is muted when the toggle has just turned off. The widgets are then
                    // refreshed below from the settings.
                    _Settings.muteSound(_ButtonSound.isOff());
                }


                // 1 Game
            } else if (component == _Game) {

                // The board's own state is adopted. Only a cleared level has an effect here: it
                // unlocks the next level in the factory.
                _GameState = _Game.getGameState();

                switch (_GameState) {
                    case IN_PROGRESS:

                        break;
                    case GAME_OVER:

                        break;
                    case LEVEL_CLEARED:

                        _GameFactory.setNextGameEnabled();
                        break;
                }

                // The factory's level progress is stored in the settings after every board action.
                // If _Settings is null, the exception is caught after _GameState has already
                // changed.
                _Settings.setGameLevels(_GameFactory);
            }

        } catch (Exception e) {
        }

        // The refresh runs even when dispatch throws, so the buttons always match the latest
        // state.
        copyDataToView();
        displayView();
    }


    // Listener
    @Override
    public void fileChanged(AppSettings settings) {

        // Notifications from any other settings instance are ignored.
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
