/*
 * Checks AppEvent.getNextStep row by row: given a step, its linked step and a trigger, it should
 * return a target step and a linked target. Moving between screens goes through TRANSITION with
 * the destination held as the linked step, and TRANSITION_DONE then lands on that linked step. A
 * combination with no row must return the two input steps unchanged.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import static org.junit.Assert.assertEquals;

import dalrevel.game.theparchmentofthedragonadmob.AppEvent.Step;
import dalrevel.game.theparchmentofthedragonadmob.AppEvent.TargetSteps;
import dalrevel.game.theparchmentofthedragonadmob.AppEvent.Trigger;

import org.junit.Test;

/** The screen-flow table for the triggers the screens fire. */
public class AppEventTest {
	/**
	 * The message joins the step and trigger names, so a failure names the row that broke.
	 */
	private static void assertNext(Step step, Step linked, Trigger trigger, Step target, Step targetLinked) {
		TargetSteps next = AppEvent.getNextStep(step, linked, trigger);
		assertEquals(step + " " + trigger, target, next.stepTarget);
		assertEquals(step + " " + trigger, targetLinked, next.stepTargetLinked);
	}

	@Test
	public void eachScreensTriggersLeadToTheirSteps() {
		assertNext(Step.CREATE, Step.NONE, Trigger.APPLICATION_CREATED, Step.START, Step.NONE);
		assertNext(Step.START, Step.NONE, Trigger.APPLICATION_STARTED, Step.OPENING_CREDITS, Step.NONE);
		// Next on the opening credits enters TRANSITION with MAIN_MENU queued as the linked step,
		// rather than jumping straight to the menu.
		assertNext(Step.OPENING_CREDITS, Step.NONE, Trigger.BUTTON_NEXT, Step.TRANSITION, Step.MAIN_MENU);
		assertNext(Step.OPENING_CREDITS, Step.NONE, Trigger.KEY_RETURN_PRESSED, Step.END, Step.NONE);
		assertNext(Step.MAIN_MENU, Step.NONE, Trigger.BUTTON_PLAY_NORMAL_MODE, Step.TRANSITION, Step.GAME_NORMAL);
		assertNext(Step.MAIN_MENU, Step.NONE, Trigger.BUTTON_PLAY_LEVEL_MODE, Step.TRANSITION, Step.LEVEL_SELECTION);
		assertNext(Step.MAIN_MENU, Step.NONE, Trigger.BUTTON_EXIT, Step.TRANSITION, Step.CLOSING_CREDITS);
		assertNext(Step.GAME_NORMAL, Step.NONE, Trigger.BUTTON_PREVIOUS, Step.TRANSITION, Step.MAIN_MENU);
		assertNext(Step.LEVEL_SELECTION, Step.NONE, Trigger.PLAYER_FILE_SELECTION, Step.TRANSITION, Step.GAME_LEVEL);
		assertNext(Step.GAME_LEVEL, Step.NONE, Trigger.BUTTON_PREVIOUS, Step.TRANSITION, Step.LEVEL_SELECTION);
		assertNext(Step.GAME_LEVEL, Step.NONE, Trigger.KEY_RETURN_PRESSED, Step.TRANSITION, Step.LEVEL_SELECTION);
		assertNext(Step.CLOSING_CREDITS, Step.NONE, Trigger.BUTTON_EXIT, Step.END, Step.NONE);
		assertNext(Step.CLOSING_CREDITS, Step.NONE, Trigger.KEY_RETURN_PRESSED, Step.TRANSITION, Step.MAIN_MENU);
		// The only row with a linked input step: TRANSITION_DONE takes the linked step as the new
		// step and clears the link to NONE.
		assertNext(Step.TRANSITION, Step.GAME_LEVEL, Trigger.TRANSITION_DONE, Step.GAME_LEVEL, Step.NONE);
	}

	@Test
	public void aTriggerWithoutARowLeavesTheStepsAsTheyAre() {
		// Return on the main menu has no row, so the menu stays put; only the opening credits and
		// closing credits map it elsewhere.
		assertNext(Step.MAIN_MENU, Step.NONE, Trigger.KEY_RETURN_PRESSED, Step.MAIN_MENU, Step.NONE);
		// A trigger arriving during a transition leaves both the step and its pending destination
		// untouched.
		assertNext(Step.TRANSITION, Step.MAIN_MENU, Trigger.BUTTON_NEXT, Step.TRANSITION, Step.MAIN_MENU);
		assertNext(Step.GAME_NORMAL, Step.MAIN_MENU, Trigger.BUTTON_PREVIOUS, Step.GAME_NORMAL, Step.MAIN_MENU);
		assertNext(Step.END, Step.NONE, Trigger.BUTTON_EXIT, Step.END, Step.NONE);
	}
}
