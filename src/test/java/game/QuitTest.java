/*
 * Checks that the right soft key during a stage ends the MIDlet and clears both the level and
 * running flags.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends PhoneTest
{
	@Test
	public void rightSoftKeyDuringAStageEndsTheMidlet ()
	{
		press(SELECT, SELECT, SELECT);
		assertTrue(game.levelActive);
		press(BACK);
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 2000);
		assertFalse(game.levelActive || game.running);
	}
}
