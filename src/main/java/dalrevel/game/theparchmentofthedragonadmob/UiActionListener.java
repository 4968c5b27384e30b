/*
 * Callback that receives a UiComponent when an action is performed on it.
 */
package dalrevel.game.theparchmentofthedragonadmob;

public interface UiActionListener {
	public void actionPerformed(UiComponent event);
}
