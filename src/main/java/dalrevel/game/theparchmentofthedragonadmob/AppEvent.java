package dalrevel.game.theparchmentofthedragonadmob;

/**
 * Screen-flow table: a step, its linked step and a trigger select the next pair of steps.
 */
public class AppEvent
{
  /**
   * PREVIOUS appears only as a target. getNextStep returns it as it is and does not turn it into
   * an earlier step.
   */
  public enum Step
  {
    /**
     * NONE fills the linked slot when there is no linked step, and lookups compare it like any
     * other value.
     */
    NONE
    /** Application creation step */
    , CREATE
    /** Application starting step */
    , START
    /** Opening credit step */
    , OPENING_CREDITS
    /** Closing credit step */
    , CLOSING_CREDITS
    /** Main menu step */
    , MAIN_MENU
    /** Normal game step */
    , GAME_NORMAL
    /** Levels selection step */
    , LEVEL_SELECTION
    /** Levels game step */
    , GAME_LEVEL
    /** Transition step */
    , TRANSITION
    /** Billing step */
    , BILLING
    /** Message step */
    , MESSAGE
    /** Application ending step */
    , END
    /** Go back to the step set before */
    , PREVIOUS
  }

  public enum Trigger
  {
    /** Application creation event*/
    APPLICATION_CREATED
    /** Application starting event*/
    , APPLICATION_STARTED
    /** Return key pressed event*/
    , KEY_RETURN_PRESSED
    /** Close key pressed event*/
    , KEY_CLOSE_PRESSED
    /** Party over event */
    , PARTY_OVER
    /** Party finished event */
    , PARTY_FINISHED
    /** Level over event */
    , LEVEL_OVER
    /** Level finished event */
    , LEVEL_FINISHED
    /** Ok button pressed event */
    , BUTTON_OK
    /** Exit button pressed event */
    , BUTTON_EXIT
    /** Previous button pressed event */
    , BUTTON_PREVIOUS
    /** Validate button pressed event */
    , BUTTON_VALIDATE
    /** Next button pressed event */
    , BUTTON_NEXT
    /** Setup button pressed event */
    , BUTTON_SETUP
    /** Reset button pressed event */
    , BUTTON_RESET
    /** Undo button pressed event */
    , BUTTON_UNDO
    /** Change of file button pressed event */
    , BUTTON_CHANGE_OF_FILE
    /** Play in normal mode button pressed event */
    , BUTTON_PLAY_NORMAL_MODE
    /** Play in level mode button pressed event */
    , BUTTON_PLAY_LEVEL_MODE
    /** Selection of a player file event */
    , PLAYER_FILE_SELECTION
    /** End of a transition event */
    , TRANSITION_DONE
    /** Purchase order event */
    , PURCHASE
    /** Successfull purchase event */
    , PURCHASE_OK
    /** Failed purchase event */
    , PURCHASE_FAILED
  }

  /**
   * One row of the table. In TRANSITION rows the linked source names where the transition leads. A
   * TRANSITION target carries the final step in its linked target.
   */
  public static class StepEvent
  {
    public StepEvent(Step stepSource, Step stepSourceLinked, Trigger trigger, Step stepTarget)
    {
      _StepSource = stepSource;
      _StepSourceLinked = stepSourceLinked;
      _Trigger = trigger;
      _StepTarget = stepTarget;
      _StepTargetLinked = Step.NONE;
    }
    
    public StepEvent(Step stepSource, Step stepSourceLinked, Trigger trigger, Step stepTarget, Step stepTargetLinked)
    {
      _StepSource = stepSource;
      _StepSourceLinked = stepSourceLinked;
      _Trigger = trigger;
      _StepTarget = stepTarget;
      _StepTargetLinked = stepTargetLinked;
    }
    
    /**
     * The shorter constructors set the omitted linked steps to NONE, so such a row matches only a
     * caller that passes NONE.
     */
    public StepEvent(Step stepSource, Trigger trigger, Step stepTarget)
    {
      _StepSource = stepSource;
      _StepSourceLinked = Step.NONE;
      _Trigger = trigger;
      _StepTarget = stepTarget;
      _StepTargetLinked = Step.NONE;
    }
    
    public StepEvent(Step stepSource, Trigger trigger, Step stepTarget, Step stepTargetLinked)
    {
      _StepSource = stepSource;
      _StepSourceLinked = Step.NONE;
      _Trigger = trigger;
      _StepTarget = stepTarget;
      _StepTargetLinked = stepTargetLinked;
    }
    
    public Step getStepSource()
    {
      return _StepSource;
    }
    
    public Step getStepSourceLinked()
    {
      return _StepSourceLinked;
    }

    public Trigger getTrigger()
    {
      return _Trigger;
    }
    
    public Step getStepTarget()
    {
      return _StepTarget;
    }

    public Step getStepTargetLinked()
    {
      return _StepTargetLinked;
    }

    private Step _StepSource = null;
    private Step _StepSourceLinked = null;
    private Trigger _Trigger = null;
    private Step _StepTarget = null;
    private Step _StepTargetLinked = null;
  }

  /**
   * Result of a lookup. The fields are set here only by the constructor.
   */
  public static class TargetSteps
  {
    public TargetSteps(Step step, Step linked)
    {
      stepTarget = step;
      stepTargetLinked = linked;
    }

    public Step stepTarget;
    public Step stepTargetLinked;
  }

  /**
   * Scanned in order and the first match wins, so a duplicate key would hide later rows. Example:
   * MAIN_MENU, NONE, BUTTON_PLAY_LEVEL_MODE gives TRANSITION with LEVEL_SELECTION. Then
   * TRANSITION, LEVEL_SELECTION, TRANSITION_DONE gives LEVEL_SELECTION with NONE.
   */
  private static StepEvent[] STEP_ORDERS = new StepEvent[]
  {
    //-------------------------
    // APPLICATION CREATION
    //-------------------------
    new StepEvent(Step.CREATE, Trigger.APPLICATION_CREATED, Step.START)

    //-------------------------
    // APPLICATION STARTING
    //-------------------------
    ,new StepEvent(Step.START, Trigger.APPLICATION_STARTED, Step.OPENING_CREDITS) 
    
    
    //-------------------------
    // OPENING CREDITS
    //-------------------------
    ,new StepEvent(Step.OPENING_CREDITS, Trigger.KEY_RETURN_PRESSED, Step.END)
    ,new StepEvent(Step.OPENING_CREDITS, Trigger.BUTTON_EXIT, Step.END)
    ,new StepEvent(Step.OPENING_CREDITS, Trigger.BUTTON_OK, Step.TRANSITION, Step.MAIN_MENU)
    ,new StepEvent(Step.OPENING_CREDITS, Trigger.BUTTON_NEXT, Step.TRANSITION, Step.MAIN_MENU)
    
    //-------------------------
    // CLOSING CREDITS
    //-------------------------
    ,new StepEvent(Step.CLOSING_CREDITS, Trigger.KEY_RETURN_PRESSED, Step.TRANSITION, Step.MAIN_MENU)
    ,new StepEvent(Step.CLOSING_CREDITS, Trigger.BUTTON_EXIT, Step.END)
    
    
    //-------------------------
    // MAIN MENU
    //-------------------------
    ,new StepEvent(Step.MAIN_MENU, Trigger.BUTTON_PLAY_NORMAL_MODE, Step.TRANSITION, Step.GAME_NORMAL)
    ,new StepEvent(Step.MAIN_MENU, Trigger.BUTTON_PLAY_LEVEL_MODE, Step.TRANSITION, Step.LEVEL_SELECTION)
    ,new StepEvent(Step.MAIN_MENU, Trigger.BUTTON_EXIT, Step.TRANSITION, Step.CLOSING_CREDITS)
    ,new StepEvent(Step.MAIN_MENU, Trigger.PURCHASE, Step.BILLING)


    //-------------------------
    // GAME - NORMAL MODE
    //-------------------------
    ,new StepEvent(Step.GAME_NORMAL, Trigger.BUTTON_PREVIOUS, Step.TRANSITION, Step.MAIN_MENU)
    ,new StepEvent(Step.GAME_NORMAL, Trigger.KEY_RETURN_PRESSED, Step.TRANSITION, Step.MAIN_MENU)
    
    
    //-------------------------
    // GAME - LEVEL MODE - LEVEL SELECTION
    //-------------------------
    ,new StepEvent(Step.LEVEL_SELECTION, Trigger.BUTTON_PREVIOUS, Step.TRANSITION, Step.MAIN_MENU)
    ,new StepEvent(Step.LEVEL_SELECTION, Trigger.KEY_RETURN_PRESSED, Step.TRANSITION, Step.MAIN_MENU)
    ,new StepEvent(Step.LEVEL_SELECTION, Trigger.PLAYER_FILE_SELECTION, Step.TRANSITION, Step.GAME_LEVEL)
    ,new StepEvent(Step.LEVEL_SELECTION, Trigger.PURCHASE, Step.BILLING)
    
    //-------------------------
    // GAME - LEVEL MODE - LEVEL (PLAY GAME)
    //-------------------------
    ,new StepEvent(Step.GAME_LEVEL, Trigger.BUTTON_PREVIOUS, Step.TRANSITION, Step.LEVEL_SELECTION)
    ,new StepEvent(Step.GAME_LEVEL, Trigger.KEY_RETURN_PRESSED, Step.TRANSITION, Step.LEVEL_SELECTION)
    ,new StepEvent(Step.GAME_LEVEL, Trigger.PURCHASE, Step.BILLING)

    //-------------------------
    // BILLING
    //-------------------------
    ,new StepEvent(Step.BILLING, Trigger.KEY_RETURN_PRESSED, Step.PREVIOUS)
    ,new StepEvent(Step.BILLING, Trigger.BUTTON_EXIT, Step.PREVIOUS)
    ,new StepEvent(Step.BILLING, Trigger.PURCHASE_OK, Step.MESSAGE)
    ,new StepEvent(Step.BILLING, Trigger.PURCHASE_FAILED, Step.MESSAGE)

    
    //-------------------------
    // MESSAGE
    //-------------------------
    ,new StepEvent(Step.MESSAGE, Trigger.BUTTON_EXIT, Step.PREVIOUS)

    
    //-------------------------
    // TRANSITION
    //-------------------------
    ,new StepEvent(Step.TRANSITION, Step.CLOSING_CREDITS, Trigger.TRANSITION_DONE, Step.CLOSING_CREDITS)
    ,new StepEvent(Step.TRANSITION, Step.MAIN_MENU, Trigger.TRANSITION_DONE, Step.MAIN_MENU)
    ,new StepEvent(Step.TRANSITION, Step.GAME_NORMAL, Trigger.TRANSITION_DONE, Step.GAME_NORMAL)
    ,new StepEvent(Step.TRANSITION, Step.LEVEL_SELECTION, Trigger.TRANSITION_DONE, Step.LEVEL_SELECTION)
    ,new StepEvent(Step.TRANSITION, Step.GAME_LEVEL, Trigger.TRANSITION_DONE, Step.GAME_LEVEL)
  };
  
  private static int NB_STEP_ORDER = STEP_ORDERS.length;
  
  /**
   * Linear search comparing enums with ==. If no row matches, the current pair is returned
   * unchanged, so an unhandled trigger is ignored. That covers a null argument, an END source (no
   * row starts from END) and any trigger the step lacks.
   */
  public static TargetSteps getNextStep(Step stepSource, Step stepSourceLinked, Trigger trigger)
  {
    StepEvent stepEvent;

    for (int nItem = 0 ; nItem < NB_STEP_ORDER ; nItem++)
    {
      stepEvent = STEP_ORDERS[nItem];
      
      // All three keys must be equal. Outside TRANSITION, a linked source other than NONE matches
      // no row.
      if ( 
          (stepEvent.getStepSource() == stepSource)
          && (stepEvent.getStepSourceLinked() == stepSourceLinked) 
          && (stepEvent.getTrigger() == trigger) 
         )
      {
          return new TargetSteps(stepEvent.getStepTarget() , stepEvent.getStepTargetLinked());
      }
    }

    // no event matching the state and the trigger: stay on the current steps
    return new TargetSteps(stepSource , stepSourceLinked);
  }
}
