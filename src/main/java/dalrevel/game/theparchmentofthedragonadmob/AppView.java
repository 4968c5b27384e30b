/*
 * Hosts the game's screens inside one Android view. Pad, volume, touch, timer and trigger inputs
 * become small event objects, and all of them pass through the synchronized processEvent. Screens
 * are built once into a list, and a stack holds the ones being shown. Trigger events ask AppEvent
 * for the next step and then pop, trim or push that stack, starting or stopping each screen
 * depending on whether a higher one hides the background. Each motion tick first advances every
 * stacked screen and then repaints into an off-screen buffer, which onDraw copies onto the real
 * canvas.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import dalrevel.game.theparchmentofthedragonadmob.AppEvent.Step;
import dalrevel.game.theparchmentofthedragonadmob.AppEvent.TargetSteps;
import dalrevel.game.theparchmentofthedragonadmob.AppEvent.Trigger;

import java.util.ArrayList;

/**
 * Registers itself as its own touch listener in the constructor, so touches reach processEvent
 * without any outside wiring.
 */
public class AppView extends View implements View.OnTouchListener, UiView.Listener {
	/**
	 * Implemented by the owner of this view; innerClose below forwards to it.
	 */
	public interface Listener {
		public abstract void innerClose();
	}

	/**
	 * One constant per event class; processEvent switches on it and then casts the event to the
	 * matching class to read its payload.
	 */
	private enum EventType {
		MOTION_COMPUTING, MOTION_DISPLAYING, TRIGGER, PAD_UP_PRESSED, PAD_DOWN_PRESSED, PAD_LEFT_PRESSED, PAD_RIGHT_PRESSED, PAD_CENTER_PRESSED, TOUCH, VOLUME_UP, VOLUME_DOWN,
	}

	private interface EventInterface {
		public abstract EventType getType();
	}

	private static class EventPadCenterPressed implements EventInterface {
		public EventType getType() {
			return EventType.PAD_CENTER_PRESSED;
		}
	}

	private static class EventPadDownPressed implements EventInterface {
		public EventType getType() {
			return EventType.PAD_DOWN_PRESSED;
		}
	}

	private static class EventPadLeftPressed implements EventInterface {
		public EventType getType() {
			return EventType.PAD_LEFT_PRESSED;
		}
	}

	private static class EventPadRightPressed implements EventInterface {
		public EventType getType() {
			return EventType.PAD_RIGHT_PRESSED;
		}
	}

	private static class EventPadUpPressed implements EventInterface {
		public EventType getType() {
			return EventType.PAD_UP_PRESSED;
		}
	}

	private static class EventVolumeUp implements EventInterface {
		public EventType getType() {
			return EventType.VOLUME_UP;
		}
	}

	private static class EventVolumeDown implements EventInterface {
		public EventType getType() {
			return EventType.VOLUME_DOWN;
		}
	}

	/**
	 * Carries the tick counter that processEvent hands to every stacked screen's motion method.
	 */
	private static class EventMotionComputing implements EventInterface {
		public long counter;

		public EventMotionComputing(long c) {
			counter = c;
		}

		public EventType getType() {
			return EventType.MOTION_COMPUTING;
		}
	}

	private static class EventMotionDisplaying implements EventInterface {
		public long counter;

		public EventMotionDisplaying(long c) {
			counter = c;
		}

		public EventType getType() {
			return EventType.MOTION_DISPLAYING;
		}
	}

	/**
	 * Wraps the trigger that AppEvent.getNextStep combines with the current step pair.
	 */
	private static class EventTrigger implements EventInterface {
		public Trigger trigger;

		public EventTrigger(Trigger t) {
			trigger = t;
		}

		public EventType getType() {
			return EventType.TRIGGER;
		}
	}

	/**
	 * Keeps the raw MotionEvent; its coordinates are converted to buffer space only when
	 * processed.
	 */
	private static class EventTouch implements EventInterface {
		public MotionEvent event;

		public EventTouch(MotionEvent e) {
			event = e;
		}

		public EventType getType() {
			return EventType.TOUCH;
		}
	}

	private AppSettings _Settings = null;
	private AppSoundManager _SoundManager = null;
	private Listener _Listener = null;
	private AppResource _Resource = null;
	private AppGameFactory _GameFactory = null;
	private SharedPreferences _Preferences = null;
	/**
	 * Raised around each pad or volume dispatch, so a second such call made while one is still
	 * running is dropped rather than queued.
	 */
	private boolean _Locked = false;
	/**
	 * Guards onDraw so a draw that starts while another is running returns without painting.
	 */
	private boolean _Painting = false;
	private AppDisplayingBuffer _DisplayingBuffer = null;
	/**
	 * Every screen, created once in initialize; lookups by step scan it in insertion order and
	 * take the first match.
	 */
	private ArrayList<UiView> _ViewList = new ArrayList<UiView>();
	/**
	 * Screens currently shown, from bottom to top; the top entry becomes the current view after a
	 * forward move.
	 */
	private ArrayList<UiView> _ViewStack = new ArrayList<UiView>();
	private UiView _CurrentView = null;
	private Step _CurrentStep = Step.CREATE;
	/**
	 * Together with _CurrentStep, forms the key passed to AppEvent.getNextStep; a transition step
	 * uses it to name the screen it leads to.
	 */
	private Step _CurrentStepLinked = Step.NONE;

	public AppView(Context context, SharedPreferences prefs, Listener listener) {
		super(context);
		_Listener = listener;
		_Resource = new AppResource(context);
		_SoundManager = new AppSoundManager(context);
		_Settings = new AppSettings(prefs);
		_Settings.addListener(_SoundManager);
		_GameFactory = new AppGameFactory();
		_DisplayingBuffer = new AppDisplayingBuffer(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		// Must run last, because the screens receive the fields set above and the creation trigger
		// is processed immediately.
		initialize();
	}

	/**
	 * Collects screens from the top of the stack down to the first one that hides the background,
	 * and repaints them only if at least one asks for it. For a stack of [menu, game (hiding),
	 * message], it collects [message, game], skips menu, and paints game first and message on top.
	 * Any exception skips the frame.
	 */
	private void refreshDisplay() {
		try {
			Canvas canvas = null;
			UiView view = null;
			ArrayList<UiView> viewToDraw = new ArrayList<UiView>();
			// Collect views from the top of the stack down to the first one hiding the background
			for (int nView = _ViewStack.size() - 1; nView >= 0; nView--) {
				view = _ViewStack.get(nView);
				if (view != null) {
					viewToDraw.add(view);
					if (view.isHidingBackground()) {
						break;
					}
				}
			}
			boolean bMustBeRepainted = false;
			for (int nView = 0, nNbView = viewToDraw.size(); nView < nNbView; nView++) {
				if ((viewToDraw.get(nView)).mustBeRepainted()) {
					bMustBeRepainted = true;
					break;
				}
			}
			if (bMustBeRepainted) {
				canvas = _DisplayingBuffer.getCanvas();
				_DisplayingBuffer.getPainter();
				for (int nView = viewToDraw.size() - 1; nView >= 0; nView--) {
					(viewToDraw.get(nView)).paint(canvas);
				}
				// The finished frame is swapped in, and postInvalidate, which may be called off
				// the UI thread, makes onDraw copy it.
				_DisplayingBuffer.swapBuffers();
				postInvalidate();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized, so motion ticks, touches, keys and triggers run one at a time against the
	 * shared stack and step fields; any exception drops the event.
	 */
	private synchronized void processEvent(EventInterface event) {
		try {
			EventType type = event.getType();
			switch (type) {
			case PAD_UP_PRESSED:
				if (_CurrentView != null)
					_CurrentView.padUpPressed();
				break;
			case PAD_DOWN_PRESSED:
				if (_CurrentView != null)
					_CurrentView.padDownPressed();
				break;
			case PAD_LEFT_PRESSED:
				if (_CurrentView != null)
					_CurrentView.padLeftPressed();
				break;
			case PAD_RIGHT_PRESSED:
				if (_CurrentView != null)
					_CurrentView.padRightPressed();
				break;
			case PAD_CENTER_PRESSED:
				if (_CurrentView != null)
					_CurrentView.padCenterPressed();
				break;
			case MOTION_COMPUTING: {
				EventMotionComputing eventMotion = (EventMotionComputing) event;
				// Advances screens from the top of the stack down, including those hidden behind a
				// background-hiding screen.
				for (int nView = _ViewStack.size() - 1; nView >= 0; nView--) {
					(_ViewStack.get(nView)).motion(eventMotion.counter);
				}
			}
				break;
			case MOTION_DISPLAYING:
				refreshDisplay();
				break;
			case TRIGGER: {
				EventTrigger eventTrigger = (EventTrigger) event;
				TargetSteps nextStep = AppEvent.getNextStep(_CurrentStep, _CurrentStepLinked, eventTrigger.trigger);
				if (nextStep.stepTarget == Step.PREVIOUS) {
					// Pops only when at least two screens remain, so the bottom screen is never
					// removed. From [menu, levels], it pops to menu, re-enables it, takes its
					// step, clears the linked step and resumes it.
					if (2 <= _ViewStack.size()) {
						_ViewStack.remove(_ViewStack.size() - 1);
						_CurrentView = _ViewStack.get(_ViewStack.size() - 1);
						_CurrentView.setEnabled(true);
						_CurrentStep = _CurrentView.getStep();
						_CurrentStepLinked = Step.NONE;
						_CurrentView.resume();
					}
				} else if (nextStep != null) {
					// A trigger that leads to the same step pair changes nothing.
					if ((_CurrentStep != nextStep.stepTarget) || (_CurrentStepLinked != nextStep.stepTargetLinked)) {
						// The outgoing screen's message is handed to the incoming one.
						String strMessage = "";
						if (_CurrentView != null)
							strMessage = _CurrentView.getMessage();
						UiView nextView = null;
						for (int nItem = 0, nNbItem = _ViewList.size(); nItem < nNbItem; nItem++) {
							UiView item = _ViewList.get(nItem);
							if (item.getStep() == nextStep.stepTarget) {
								nextView = item;
								switch (nextView.getStep()) {
								// A transition screen becomes current itself, wired with the
								// screen of the current step as its source and the screen of the
								// linked step as its target.
								case TRANSITION:
									UivTransition viewTransition = (UivTransition) nextView;
									UiView viewSource = null;
									for (int nSubItem = 0; nSubItem < nNbItem; nSubItem++) {
										UiView subItem = _ViewList.get(nSubItem);
										if (subItem.getStep() == _CurrentStep) {
											viewSource = subItem;
											break;
										}
									}
									UiView viewTarget = null;
									for (int nSubItem = 0; nSubItem < nNbItem; nSubItem++) {
										UiView subItem = _ViewList.get(nSubItem);
										if (subItem.getStep() == nextStep.stepTargetLinked) {
											viewTarget = subItem;
											break;
										}
									}
									viewTransition.setViews(viewSource, viewTarget);
									break;
								// For other targets, the current screen is disabled, and a screen
								// matching the linked step, if there is one, replaces the target
								// screen. With target X and linked Y, Y's screen is the one
								// pushed.
								default:
									if (_CurrentView != null) {
										_CurrentView.setEnabled(false);
									}
									for (int nSubItem = 0; nSubItem < nNbItem; nSubItem++) {
										UiView subItem = _ViewList.get(nSubItem);
										if (subItem.getStep() == nextStep.stepTargetLinked) {
											nextView = subItem;
											break;
										}
									}
									break;
								}
								break;
							}
						}
						if (nextView != null) {
							// A screen already on the stack has everything above it removed. For
							// [A, B, C, D] with B found at index 1, it removes indexes 3 and 2,
							// leaving [A, B]. Any other screen is pushed.
							int nIndex = _ViewStack.indexOf(nextView);
							if (nIndex >= 0) {
								int nLastIndex = _ViewStack.size() - 1;
								for (; nIndex < nLastIndex; nLastIndex--) {
									_ViewStack.remove(nLastIndex);
								}
							} else {
								_ViewStack.add(nextView);
							}
							_CurrentStep = nextStep.stepTarget;
							_CurrentStepLinked = nextStep.stepTargetLinked;
							_CurrentView = nextView;
							_CurrentView.setEnabled(true);
							_CurrentView.setMessage(strMessage);
							boolean bStop = false;
							// Walking from the top, screens are started until the first one hiding
							// the background is reached, and every screen below it is stopped. For
							// [A, B (hiding), C], C and B start and A stops.
							for (int nView = _ViewStack.size() - 1; nView >= 0; nView--) {
								UiView view = _ViewStack.get(nView);
								if (bStop) {
									view.stop();
								} else {
									view.start();
									if (view.isHidingBackground()) {
										bStop = true;
									}
								}
							}
						}
					}
				}
			}
				break;
			case TOUCH:
				if (_CurrentView != null) {
					EventTouch eventTouch = (EventTouch) event;
					MotionEvent motionEvent = eventTouch.event;
					double dX = motionEvent.getX();
					double dY = motionEvent.getY();
					// Maps view pixels to the buffer's coordinate space, so screens work in their
					// own units.
					int nX = _DisplayingBuffer.horizontalGfxToDsp(dX);
					int nY = _DisplayingBuffer.verticalGfxToDsp(dY);
					// Actions other than down, up and move, such as cancel, are ignored.
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						_CurrentView.touchPressed(nX, nY);
						break;
					case MotionEvent.ACTION_UP:
						_CurrentView.touchReleased(nX, nY);
						break;
					case MotionEvent.ACTION_MOVE:
						_CurrentView.touchDragged(nX, nY);
						break;
					}
				}
				break;
			case VOLUME_UP:
				_SoundManager.increaseVolume();
				break;
			case VOLUME_DOWN:
				_SoundManager.decreaseVolume();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Insertion order decides which screen wins when several share a step. The final trigger moves
	 * the machine out of CREATE.
	 */
	private void initialize() {
		UivStart viewStart = new UivStart(this, _Resource, _SoundManager, _Settings);
		UivTransition viewTransition = new UivTransition(this, _Resource, _SoundManager, _Settings);
		UivOpeningCredits viewOpeningCredits = new UivOpeningCredits(this, _Resource, _SoundManager, _Settings);
		UivClosingCredits viewClosingCredits = new UivClosingCredits(this, _Resource, _SoundManager, _Settings);
		UivMainMenu viewMainMenu = new UivMainMenu(this, _Resource, _SoundManager, _Settings);
		UivGameNormal viewGameNormal = new UivGameNormal(this, _Resource, _SoundManager, _Settings);
		UivLevelSelection viewLevelSelection = new UivLevelSelection(this, _Resource, _SoundManager, _Settings, _GameFactory);
		UivGameLevel viewGameLevel = new UivGameLevel(this, _Resource, _SoundManager, _Settings, _GameFactory);
		UivWindowMessage viewMessage = new UivWindowMessage(this, _Resource, _SoundManager);
		UivEnd viewEnd = new UivEnd(this, _Resource, _SoundManager, _Settings);
		_ViewList.add(viewStart);
		_ViewList.add(viewTransition);
		_ViewList.add(viewOpeningCredits);
		_ViewList.add(viewClosingCredits);
		_ViewList.add(viewMainMenu);
		_ViewList.add(viewGameNormal);
		_ViewList.add(viewLevelSelection);
		_ViewList.add(viewGameLevel);
		_ViewList.add(viewMessage);
		_ViewList.add(viewEnd);
		_CurrentStep = Step.CREATE;
		triggerEvent(Trigger.APPLICATION_CREATED);
	}

	/**
	 * Updates always come before the repaint for the same tick, each as its own synchronized
	 * dispatch.
	 */
	public void motion(long counter) {
		processEvent(new EventMotionComputing(counter));
		processEvent(new EventMotionDisplaying(counter));
	}

	/**
	 * Failures in the owner's callback are swallowed.
	 */
	public void innerClose() {
		try {
			_Listener.innerClose();
		} catch (Exception e) {
		}
	}

	public void triggerEvent(Trigger trigger) {
		try {
			processEvent(new EventTrigger(trigger));
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the last swapped frame using the view's current width and height.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (_Painting == false) {
			_Painting = true;
			try {
				int nWidth = super.getWidth();
				int nHeight = super.getHeight();
				_DisplayingBuffer.paint(canvas, nWidth, nHeight);
			} catch (Exception e) {
			}
			_Painting = false;
		}
	}

	/**
	 * Returning true consumes the touch, so Android keeps delivering the move and up events of the
	 * gesture.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		processEvent(new EventTouch(event));
		return true;
	}

	/**
	 * The same _Locked pattern guards each pad and volume entry point below.
	 */
	public void padUpPressed() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventPadUpPressed());
			_Locked = false;
		}
	}

	public void padDownPressed() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventPadDownPressed());
			_Locked = false;
		}
	}

	public void padLeftPressed() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventPadLeftPressed());
			_Locked = false;
		}
	}

	public void padRightPressed() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventPadRightPressed());
			_Locked = false;
		}
	}

	public void padCenterPressed() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventPadCenterPressed());
			_Locked = false;
		}
	}

	public void onVolumeUp() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventVolumeUp());
			_Locked = false;
		}
	}

	public void onVolumeDown() {
		if (_Locked == false) {
			_Locked = true;
			processEvent(new EventVolumeDown());
			_Locked = false;
		}
	}

	/**
	 * Resets every screen and returns to CREATE with no current view, then replays the creation
	 * trigger as at construction. Sound restarts afterwards.
	 */
	public void onStart() {
		for (int nView = 0; nView < _ViewList.size(); nView++) {
			UiView view = _ViewList.get(nView);
			view.reset();
		}
		try {
			_CurrentView = null;
			_CurrentStep = AppEvent.Step.CREATE;
			_CurrentStepLinked = AppEvent.Step.NONE;
			triggerEvent(Trigger.APPLICATION_CREATED);
		} catch (Exception e) {
		}
		if (_SoundManager != null) {
			_SoundManager.onStart();
		}
	}

	public void onRestart() {
	}

	public void onPause() {
		if (_SoundManager != null) {
			_SoundManager.onPause();
		}
	}

	public void onResume() {
		if (_SoundManager != null) {
			_SoundManager.onResume();
		}
	}

	public void onStop() {
		if (_SoundManager != null) {
			_SoundManager.onStop();
		}
	}

	/**
	 * Releases the buffer, the sound and the resources in that order, each only if it exists.
	 */
	public void onDestroy() {
		if (_DisplayingBuffer != null) {
			_DisplayingBuffer.onDestroy();
		}
		if (_SoundManager != null) {
			_SoundManager.onDestroy();
		}
		if (_Resource != null) {
			_Resource.free();
		}
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	public void onOptionsMenu() {
	}

	/**
	 * Routes the back action through the trigger machine as KEY_RETURN_PRESSED, leaving AppEvent
	 * to decide whether it means PREVIOUS or a new step.
	 */
	public void onCancel() {
		triggerEvent(Trigger.KEY_RETURN_PRESSED);
	}
}
