/*
 * Checks that UP from the first menu row followed by SELECT ends the MIDlet and clears the game's
 * running flag.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends PhoneTest
{
	@Test
	public void exitRowEndsTheMidlet ()
	{
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
		press(UP, SELECT);
		waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 2000);
		assertFalse(game.running);
	}
}
