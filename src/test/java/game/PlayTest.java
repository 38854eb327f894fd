/*
 * Tests gameplay two ways. Some tests drive the running game with key presses. Others use
 * standalone Level objects built by stage() and ticked by hand, where exact positions and hit
 * points can be set. The running-game tests end by failing or clearing the stage and returning to
 * the menu's first row, so the next test starts from there.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends PhoneTest
{
	@Test
	public void planeChoiceRunsTheCarouselAndGoesBack ()
	{
		press(SELECT);
		assertEquals(5, game.state);
		press(RIGHT);
		// The carousel animates, so the test waits for moving to become false. One RIGHT from the
		// first plane reaches the third, so the choice wraps.
		waitFor("the third plane", () -> GameCanvas.selectedPlane == 2 && !game.moving, 3000);
		press(LEFT);
		waitFor("the first plane", () -> GameCanvas.selectedPlane == 0 && !game.moving, 3000);
		press(BACK);
		assertEquals(0, game.state);
	}

	@Test
	public void stageChoiceWrapsGoesBackAndStartsThePickedStage ()
	{
		press(SELECT, SELECT);
		assertEquals(6, game.state);
		press(UP);
		// UP from stage 0 wraps to 4, and the two DOWNs then give 0 and 1.
		assertEquals(4, game.selectedStage);
		press(DOWN, DOWN);
		assertEquals(1, game.selectedStage);
		press(BACK);
		assertEquals(5, game.state);
		press(SELECT, DOWN, SELECT);
		assertTrue(game.levelActive);
		assertEquals(1, game.level.stage);
		failStage();
		backToMenu();
	}

	@Test
	public void playingMovesFiresBombsAndClearsTheStage ()
	{
		press(SELECT, SELECT, SELECT);
		Level level = game.level;
		game.keyPressed(RIGHT);
		// Holding the key for 1.5 s moves the plane far enough to reach the right clamp at 176
		// minus PLANE.
		sleep(1500);
		game.keyReleased(RIGHT);
		assertEquals(176 - Level.PLANE, level.x);
		waitFor("a bullet", () -> level.by[0] > 0 || level.by[1] > 0, 1000);
		press('5');
		// One bomb from the starting 3 leaves 2.
		assertEquals(2, level.bombs);
		clearStage();
		assertTrue(new SaveData().readValue(GameCanvas.selectedPlane) > 0);
		backToMenu();
	}

	@Test
	public void hidingPausesTheStageAndSelectResumes ()
	{
		press(SELECT, SELECT, SELECT);
		Level level = game.level;
		// hideNotify is called directly, as the platform calls it when the canvas is hidden, and
		// it must request a pause.
		game.hideNotify();
		assertTrue(level.pauseRequested);
		sleep(100);
		// The tick is read after a short wait so that any tick in progress has finished; it must
		// then stay fixed while the game is paused.
		int tick = level.tick;
		sleep(300);
		assertEquals(tick, level.tick);
		press(SELECT);
		assertFalse(level.pauseRequested);
		assertTrue(level.tick > tick);
		failStage();
		backToMenu();
	}

	@Test
	public void hashStartsStageFiveWithTheCurrentPlane ()
	{
		press(SELECT, RIGHT);
		waitFor("the third plane", () -> GameCanvas.selectedPlane == 2 && !game.moving, 3000);
		// '#' from the menu starts stage 5 with the last plane chosen.
		press(BACK, '#');
		assertTrue(game.levelActive);
		assertEquals(5, game.level.stage);
		assertEquals(2, game.level.plane);
		failStage();
		backToMenu();
	}

	private static Level stage (int plane, int stage)
	{
		// The level gets its own engine, so its points and keys are kept apart from the running
		// game's. The canvas is still the running one, which supplies the sprites and takes the
		// recorded score.
		Level level = new Level(176, 208, new GameEngine(176, 208, 2), game, new Background(176, 208, 22, game));
		level.setPlane(plane);
		level.setStage(stage);
		level.start();
		return level;
	}

	private static void enemy (Level level, int i, int x, int y)
	{
		level.ex[i] = x;
		level.ey[i] = y;
		level.ehp[i] = 10;
	}

	@Test
	public void eachPlaneFiresItsShotsAndHitsWithItsAttack ()
	{
		for (int plane = 0; plane < 3; plane++)
		{
			Level level = stage(plane, 0);
			// The level's numbers must match the text that the plane screen shows.
			assertEquals(game.planeStats[plane], "攻击:" + level.attack + " 速度:" + level.speed + " 子弹:" + level.shots);
			// The fourth update reaches tick 4, which fires the first volley of one bullet per
			// shot.
			for (int i = 0; i < Level.FIRE_TICKS; i++)
				level.update();
			int shots = 0;
			for (int b = 0; b < Level.MAX_BULLETS; b++)
				if (level.by[b] > 0)
					shots++;
			assertEquals(plane + 1, shots);
		}
		Level level = stage(1, 0);
		enemy(level, 0, 50, 100);
		level.bx[0] = 50;
		// The bullet starts one step below the enemy, so this update moves it onto the enemy's
		// centre. Plane 1 hits with attack 4, leaving 6 hp and giving no points.
		level.by[0] = 100 + Level.BULLET_SPEED;
		level.update();
		assertEquals(10 - 4, level.ehp[0]);
		assertEquals(0, level.engine.position);
		// With 4 hp left, the next hit takes the enemy to 0 and destroys it for ENEMY_POINTS.
		level.ehp[0] = 4;
		level.by[0] = level.ey[0] + Level.BULLET_SPEED;
		level.update();
		assertEquals(0, level.ehp[0]);
		assertEquals(Level.ENEMY_POINTS, level.engine.position);
	}

	@Test
	public void aBombDestroysEveryEnemyAndHitsTheBossUntilNoneAreLeft ()
	{
		Level level = stage(0, 0);
		enemy(level, 0, 20, 50);
		enemy(level, 1, 150, 60);
		// bossIn is set by hand, and start gave the boss 100 hp at stage 0, so the bomb leaves it
		// 50.
		level.bossIn = true;
		level.engine.keys[5] = true;
		level.update();
		assertEquals(0, level.ehp[0] + level.ehp[1]);
		assertEquals(2 * Level.ENEMY_POINTS, level.engine.position);
		assertEquals(100 - Level.BOMB_DAMAGE, level.bossHp);
		assertEquals(2, level.bombs);
		assertFalse(level.engine.keys[5]);
		// With no bombs left, the key does nothing and the enemy survives.
		level.bombs = 0;
		enemy(level, 0, 20, 50);
		level.engine.keys[5] = true;
		level.update();
		assertTrue(level.ehp[0] > 0);
	}

	@Test
	public void aTouchCostsALifeAndTheLastOneFailsTheStage ()
	{
		Level level = stage(0, 0);
		// After falling 2 pixels the enemy is 18 above the plane, within PLANE + ENEMY = 23, so
		// the same tick's touch check hits it.
		enemy(level, 0, level.x, level.y - 20);
		level.update();
		assertEquals(2, level.lives);
		assertEquals(0, level.ehp[0]);
		level.lives = 1;
		enemy(level, 0, level.x, level.y - 20);
		level.update();
		assertTrue(level.failed && level.finished);
		// The finishing tick is followed by 39 updates that return true, then one that returns
		// false.
		for (int i = 1; i < Level.END_TICKS; i++)
			assertTrue(level.update());
		assertFalse(level.update());
	}

	@Test
	public void theBossDefeatClearsAndRecordsTheStageAndTheLastStagesEndTheGame ()
	{
		for (int stage = 3; stage <= 5; stage++)
		{
			Level level = stage(0, stage);
			level.bossIn = true;
			level.bossX = 88;
			level.bossY = Level.BOSS_Y;
			level.bossHp = 1;
			level.bx[0] = 88;
			// The bullet starts one step under the boss's centre, so it hits this tick and takes
			// the last hp. Stage 3 clears without the bonus, while stages 4 and 5 set it.
			level.by[0] = Level.BOSS_Y + Level.BULLET_SPEED;
			level.update();
			assertTrue(level.finished && !level.failed && !level.bossIn);
			assertEquals(stage >= 4, level.bonus);
			// The test expects stage 3 to be kept as 4 in the value slot of the canvas's selected
			// plane.
			if (stage == 3)
				assertEquals(4, new SaveData().readValue(GameCanvas.selectedPlane));
		}
	}
}
