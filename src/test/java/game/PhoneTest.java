/*
 * Shared harness for the emulator tests. startMidlet launches the game on a daemon thread and
 * waits for its menu, and press sends key events to the canvas. The stage helpers force a level's
 * state so that a stage ends quickly. Every helper polls with waitFor, which fails the test once
 * its deadline passes.
 */
package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host, once for each test class (each runs in its own
 * JVM), and presses the phone's keys as a player would.
 */
abstract class PhoneTest
{
	/**
	 * These key codes match the ones GameEngine.setKey expects.
	 */
	static final int	UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, BACK = -7;

	static GameCanvas	game;

	@BeforeClass
	public static void startMidlet ()
	{
		Thread host = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "game.GameMidlet" }));
		// Being a daemon thread, the host does not keep the JVM alive after the tests end.
		host.setDaemon(true);
		host.start();
		waitFor("the main menu", () -> GameMidlet.game != null && GameMidlet.game.menuActive, 20000);
		game = GameMidlet.game;
	}

	/** Each key is held for 150 ms, longer than a tick of the game's loop. */
	static void press (int... keyCodes)
	{
		for (int keyCode : keyCodes)
		{
			game.keyPressed(keyCode);
			sleep(150);
			game.keyReleased(keyCode);
			// The pause after release lets the loop see the key up before the next press.
			sleep(100);
		}
	}

	/** Skips the stage's enemies and weakens the boss, so that one bomb clears the stage. */
	static void clearStage ()
	{
		Level level = game.level;
		// Setting bossHp to BOMB_DAMAGE lets one bomb take it to 0, and toCome 0 brings the boss
		// in on the next tick.
		level.bossHp = Level.BOMB_DAMAGE;
		level.toCome = 0;
		waitFor("the boss", () -> level.bossIn || level.finished, 1000);
		press('5');
		waitFor("the stage cleared", () -> level.finished && !level.failed, 1000);
	}

	/** Sends an enemy into the plane while it has one life left. */
	static void failStage ()
	{
		Level level = game.level;
		int last = Level.MAX_ENEMIES - 1;
		level.lives = 1;
		// Placing the last enemy slot on the plane itself makes the next tick's touch check cost
		// the final life.
		level.ehp[last] = 1;
		level.ex[last] = level.x;
		level.ey[last] = level.y;
		waitFor("the stage failed", () -> level.failed, 1000);
	}

	/** Waits for the stage to end and, past the record table if it shows, for the menu's first row. */
	static void backToMenu ()
	{
		waitFor("the menu", () -> game.menuActive && (game.state == 0 || game.state == 20), 10000);
		if (game.state == 20)
			press(SELECT, UP);
	}

	static void waitFor (String what, BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep (long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
