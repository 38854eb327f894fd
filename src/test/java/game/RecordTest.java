/*
 * Tests the record table through the running game and directly on SaveData. In the running game, a
 * cleared stage plays the record animation (state 30) and then shows the table (state 20). Tests
 * reset game.saveData.count first, so entries from earlier tests do not decide whether a record is
 * earned.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class RecordTest extends PhoneTest
{
	@Test
	public void aRecordPlaysTheAnimationAndGoesIntoTheKeptTable ()
	{
		game.saveData.count = 0;
		press(SELECT, SELECT, SELECT);
		clearStage();
		int points = game.engine.position;
		waitFor("the record animation", () -> game.state == 30, 5000);
		waitFor("the victory music", () -> game.engine.players[3].getState() == Player.STARTED, 1000);
		waitFor("the record table", () -> game.state == 20, 5000);
		SaveData kept = new SaveData();
		assertEquals(1, kept.count);
		// Stage 0 is kept as level 1.
		assertEquals(1, kept.getLevel(0));
		assertEquals(points, kept.getScore(0));
		press(SELECT);
		assertEquals(1, game.state);
		press(UP);
	}

	@Test
	public void tooFewPointsGoStraightBackToTheMenu ()
	{
		game.saveData.count = 0;
		// Five entries of 1000000 fill the table, so a failed stage's points cannot earn a place.
		for (int i = 0; i < SaveData.ENTRIES; i++)
			game.saveData.addEntry(9, 1000000);
		press(SELECT, SELECT, SELECT);
		failStage();
		waitFor("the menu", () -> game.menuActive, 5000);
		assertEquals(0, game.state);
		assertEquals(SaveData.ENTRIES, game.saveData.count);
		assertEquals(1000000, game.saveData.getScore(SaveData.ENTRIES - 1));
	}

	@Test
	public void clearingTheLastStageShowsTheRecordThenTheEndingThenTheMenu ()
	{
		game.saveData.count = 0;
		press('#');
		clearStage();
		waitFor("the record animation", () -> game.state == 30, 5000);
		// The ending (state 40) loads its sprite and scrolls, and by the time the menu returns the
		// sprite is unloaded again. Stage 5 is kept as level 6.
		waitFor("the ending", () -> game.state == 40 && game.endSprite.loaded && game.scrollY < 200, 8000);
		waitFor("the menu", () -> game.state == 0, 40000);
		assertFalse(game.endSprite.loaded);
		assertEquals(6, game.saveData.getLevel(0));
	}

	@Test
	public void theTableKeepsTheBestFiveInOrder ()
	{
		SaveData table = new SaveData();
		table.count = 0;
		// The first five fill the table as 500, 400, 300, 200, 100. Then 600 enters at the top and
		// drops 100, and 50 is refused. The kept levels are therefore 6, 3, 5, 1 and 4.
		int[] points = { 300, 100, 500, 200, 400, 600, 50 };
		for (int i = 0; i < points.length; i++)
			table.addEntry(i + 1, points[i]);
		int[] levels = { 6, 3, 5, 1, 4 };
		assertEquals(5, table.count);
		for (int i = 0; i < 5; i++)
		{
			assertEquals(levels[i], table.getLevel(i));
			assertEquals(600 - 100 * i, table.getScore(i));
		}
	}

	@Test
	public void aNewRecordNeedsPointsAndRoomOrMoreThanTheLowest ()
	{
		game.saveData.count = 0;
		game.engine.position = 0;
		assertFalse(SaveData.isNewRecord());
		game.engine.position = 1;
		assertTrue(SaveData.isNewRecord());
		for (int i = 0; i < SaveData.ENTRIES; i++)
			game.saveData.addEntry(1, 100);
		// With a full table of 100s, 100 only ties the lowest entry and is refused, while 101
		// beats it.
		game.engine.position = 100;
		assertFalse(SaveData.isNewRecord());
		game.engine.position = 101;
		assertTrue(SaveData.isNewRecord());
	}
}
