/*
 * Drives the real menu with key presses in a started emulator and checks the canvas state. state
 * holds either the highlighted row (0 to 4) or the screen opened from that row. Each test returns
 * the highlight to row 0 at its end, because every test in the class shares one running game.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest extends PhoneTest
{
	@Test
	public void startGoesThroughTheSplashAndIntroToTheMenu ()
	{
		assertFalse(game.splashing);
		assertEquals(0, game.introTimer);
		assertEquals(0, game.state);
		// Music is playing once the menu is up with sound on.
		assertEquals(Player.STARTED, game.engine.music.getState());
	}

	@Test
	public void upAndDownMoveTheHighlightAndWrap ()
	{
		press(UP);
		assertEquals(4, game.state);
		press(DOWN);
		assertEquals(0, game.state);
		press(DOWN, DOWN);
		assertEquals(2, game.state);
		press(UP, UP);
		assertEquals(0, game.state);
	}

	@Test
	public void musicSwitchStopsAndPlaysTheMusicAndIsSaved ()
	{
		// DOWN to row 1, then SELECT, toggles sound. Value slot 3 holds 1 while sound is off, and
		// a fresh SaveData shows that the change was saved.
		press(DOWN, SELECT);
		assertFalse(game.engine.soundOn);
		assertNotEquals(Player.STARTED, game.engine.music.getState());
		assertEquals(1, new SaveData().readValue(3));
		press(SELECT);
		assertTrue(game.engine.soundOn);
		assertEquals(Player.STARTED, game.engine.music.getState());
		assertEquals(0, new SaveData().readValue(3));
		// Moves the highlight from row 1 back to row 0 for the next test.
		press(UP);
	}

	@Test
	public void helpShowsAndSelectGoesBack ()
	{
		press(DOWN, DOWN, SELECT);
		assertEquals(21, game.state);
		press(SELECT);
		assertEquals(2, game.state);
		press(UP, UP);
	}

	@Test
	public void aboutShowsTheContactTextWrappedAndSelectGoesBack ()
	{
		press(UP, UP, SELECT);
		assertEquals(27, game.state);
		// wrappedLines is filled after the screen opens, so the test polls for it.
		waitFor("the wrapped text", () -> GameCanvas.wrappedLines != null, 1000);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < GameCanvas.wrappedLines.length; i++)
		{
			// Every wrapped line must fit in 176 pixels, and joining the lines must give the text
			// without its newlines, so wrapping loses no characters.
			assertTrue(GameCanvas.smallFont.stringWidth(GameCanvas.wrappedLines[i]) <= 176);
			text.append(GameCanvas.wrappedLines[i]);
		}
		assertEquals(GameCanvas.contactText.replace("\n", ""), text.toString());
		press(SELECT);
		assertEquals(3, game.state);
		press(DOWN, DOWN);
	}

	@Test
	public void keysSetTheirFlagsUntilReleasedOrCleared ()
	{
		// A separate engine lets the key flags be checked without the game loop consuming them.
		GameEngine engine = new GameEngine(176, 208, 2);
		int[] codes = { '0', '9', '#', UP, DOWN, LEFT, RIGHT, SELECT, BACK };
		for (int i = 0; i < codes.length; i++)
			engine.pressKey(codes[i]);
		boolean[] flags = { engine.keys[0], engine.keys[9], engine.startRequested, engine.upPressed, engine.downPressed,
				engine.leftPressed, engine.rightPressed, engine.fire, engine.back };
		for (int i = 0; i < flags.length; i++)
			assertTrue("key " + codes[i], flags[i]);
		engine.releaseKey('9');
		engine.releaseKey(SELECT);
		assertFalse(engine.keys[9] || engine.fire);
		engine.clearKeys();
		assertFalse(engine.keys[0] || engine.startRequested || engine.upPressed || engine.back);
	}
}
