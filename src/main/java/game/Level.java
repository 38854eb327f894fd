/*
 * Runs one stage's simulation: start resets it, update advances one tick, and render draws the
 * result. update works in a fixed order: pause check, movement, firing and bomb, bullets against
 * enemies and boss, enemy descent and touches, spawning, then boss entry and motion. Enemies and
 * bullets live in fixed parallel arrays, where a slot is free while its hp or y is not positive.
 * Spawning and firing reuse free slots and do nothing when none is left. Points go to the engine's
 * position, and the boss's defeat calls back into the canvas.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One stage of the shooter, ticked every 50 ms: the plane with its bullets and bombs, the enemies
 * coming down from the top, then the boss. Positions are centres, sizes half sizes.
 */
final class Level
{
	static final int	MAX_ENEMIES		= 12;
	static final int	MAX_BULLETS		= 40;
	static final int	ENEMY			= 8;
	static final int	PLANE			= 15;
	static final int	BOSS_W			= 24;
	static final int	BOSS_H			= 12;
	static final int	BOSS_Y			= 40;
	static final int	FIRE_TICKS		= 4;
	static final int	BULLET_SPEED	= 8;
	static final int	BOMB_DAMAGE		= 50;
	static final int	ENEMY_POINTS	= 100;
	static final int	BOSS_POINTS		= 1000;
	static final int	END_TICKS		= 40;

	int					width, height;
	GameEngine			engine;
	GameCanvas			canvas;
	Background			background;
	Random				random			= new Random();

	int					plane, attack, speed, shots, stage, score;
	int					x, y, lives, bombs, tick, endTicks;
	int					toCome, bossHp, bossX, bossY, bossStep;
	boolean				bossIn, finished, failed, bonus, pauseRequested;
	int[]				ex				= new int[MAX_ENEMIES];
	int[]				ey				= new int[MAX_ENEMIES];
	int[]				ehp				= new int[MAX_ENEMIES];
	int[]				bx				= new int[MAX_BULLETS];
	int[]				by				= new int[MAX_BULLETS];

	public Level (int width, int height, GameEngine engine, GameCanvas canvas, Background background)
	{
		this.width = width;
		this.height = height;
		this.engine = engine;
		this.canvas = canvas;
		this.background = background;
	}

	/**
	 * The numbers the plane screen shows: attack 3/4/5, speed 5/4/3, bullets 1/2/3.
	 */
	public final void setPlane (int plane)
	{
		this.plane = plane;
		attack = 3 + plane;
		speed = 5 - plane;
		shots = 1 + plane;
	}

	/**
	 * Stages 0-4 come from the stage screen, 5 from the shortcut; score is the stage counted from 1.
	 */
	public final void setStage (int stage)
	{
		this.stage = stage;
		score = stage + 1;
	}

	public final void start ()
	{
		// Only these fields are reset; tick, the arrays and the finished, failed and bossIn flags
		// keep their values.
		engine.position = 0;
		lives = 3;
		bombs = 3;
		x = width / 2;
		y = height - PLANE - 10;
		// Stage 0 sends 6 enemies and a 100-hp boss; stage 5 sends 16 enemies and a 400-hp boss.
		toCome = 6 + 2 * stage;
		bossHp = 100 + 60 * stage;
		bossStep = 2;
	}

	/**
	 * One tick; false once the level has been over for END_TICKS ticks.
	 */
	public final boolean update ()
	{
		if (finished)
			return ++endTicks < END_TICKS;
		if (pauseRequested)
		{
			// Resuming consumes the key, so keys[5] does not also drop a bomb on the next tick.
			if (engine.fire || engine.keys[5])
				pauseRequested = engine.fire = engine.keys[5] = false;
			return true;
		}
		tick++;
		background.update();
		if (engine.leftPressed || engine.keys[4])
			x = Math.max(PLANE, x - speed);
		if (engine.rightPressed || engine.keys[6])
			x = Math.min(width - PLANE, x + speed);
		if (engine.upPressed || engine.keys[2])
			y = Math.max(PLANE, y - speed);
		if (engine.downPressed || engine.keys[8])
			y = Math.min(height - PLANE, y + speed);

		// The offsets spread the shots 12 pixels apart around x: 3 shots give -12, 0 and 12, and 2
		// shots give -6 and 6.
		if (tick % FIRE_TICKS == 0)
			for (int i = 0; i < shots; i++)
				addBullet(x + (2 * i - shots + 1) * 6, y - PLANE);
		if (engine.keys[5] && bombs > 0)
		{
			// The flag is cleared so that one press drops one bomb, not one per tick.
			engine.keys[5] = false;
			bombs--;
			for (int i = 0; i < MAX_ENEMIES; i++)
				if (ehp[i] > 0)
					destroy(i);
			// hitBoss ignores damage while the boss is not in, so a bomb dropped before it appears
			// does the boss no harm.
			hitBoss(BOMB_DAMAGE);
		}

		// A bullet is alive while it is below the top edge.
		for (int b = 0; b < MAX_BULLETS; b++)
		{
			if (by[b] <= 0)
				continue;
			by[b] -= BULLET_SPEED;
			// The by[b] > 0 condition stops the scan at the first hit, so one bullet damages only
			// one enemy.
			for (int i = 0; i < MAX_ENEMIES && by[b] > 0; i++)
				if (ehp[i] > 0 && Math.abs(bx[b] - ex[i]) <= ENEMY && Math.abs(by[b] - ey[i]) <= ENEMY)
				{
					by[b] = 0;
					// With attack 4, an enemy of 10 hp drops to 6, then to 2, and dies on the
					// third hit.
					if ((ehp[i] -= attack) <= 0)
						destroy(i);
				}
			if (by[b] > 0 && bossIn && Math.abs(bx[b] - bossX) <= BOSS_W && Math.abs(by[b] - bossY) <= BOSS_H)
			{
				by[b] = 0;
				hitBoss(attack);
			}
		}

		for (int i = 0; i < MAX_ENEMIES; i++)
		{
			if (ehp[i] <= 0)
				continue;
			// Enemies fall 2 pixels a tick plus one more for every two stages: 2 at stages 0 and
			// 1, 4 at stages 4 and 5.
			ey[i] += 2 + stage / 2;
			// Leaving past the bottom frees the slot without giving points.
			if (ey[i] > height + ENEMY)
				ehp[i] = 0;
			else if (!finished && Math.abs(x - ex[i]) < PLANE + ENEMY && Math.abs(y - ey[i]) < PLANE + ENEMY)
			{
				ehp[i] = 0;
				engine.playSound(2);
				// The plane starts with 3 lives, so the third touch fails the stage.
				if (--lives == 0)
					failed = finished = true;
			}
		}

		// At most one enemy spawns every 15 - stage ticks, that is every 15 ticks at stage 0 and
		// every 10 at stage 5. When every slot is busy, toCome is kept and the spawn waits for the
		// next interval.
		if (toCome > 0 && tick % (15 - stage) == 0)
			for (int i = 0; i < MAX_ENEMIES; i++)
				if (ehp[i] <= 0)
				{
					// Keeps x at least ENEMY from both edges; a width of 176 gives 8 to 167.
					ex[i] = ENEMY + random.nextInt(width - 2 * ENEMY);
					ey[i] = -ENEMY;
					ehp[i] = 3 + stage;
					toCome--;
					break;
				}
		// bossHp > 0 stops a defeated boss from coming back after hitBoss has cleared bossIn.
		if (toCome == 0 && !bossIn && bossHp > 0)
		{
			bossIn = true;
			bossX = width / 2;
			bossY = -BOSS_H;
		}
		if (bossIn)
		{
			// The boss slides in from above at 2 pixels a tick until it reaches BOSS_Y. It then
			// sweeps sideways and turns whenever it comes within BOSS_W of either edge.
			if (bossY < BOSS_Y)
				bossY += 2;
			else if ((bossX += bossStep) <= BOSS_W || bossX >= width - BOSS_W)
				bossStep = -bossStep;
		}
		return true;
	}

	private void addBullet (int bulletX, int bulletY)
	{
		for (int b = 0; b < MAX_BULLETS; b++)
			if (by[b] <= 0)
			{
				bx[b] = bulletX;
				by[b] = bulletY;
				return;
			}
	}

	private void destroy (int i)
	{
		ehp[i] = 0;
		engine.position += ENEMY_POINTS;
		engine.playSound(1);
	}

	/**
	 * The boss's defeat clears the stage and records it for the plane; stages 4 and 5 are the last.
	 */
	private void hitBoss (int damage)
	{
		// Only the hit that takes hp to 0 or below ends the stage, because hitBoss clears bossIn
		// and later hits are then ignored.
		if (bossIn && (bossHp -= damage) <= 0)
		{
			bossIn = false;
			engine.position += BOSS_POINTS;
			engine.playSound(1);
			canvas.recordScore(stage);
			bonus = stage >= 4;
			finished = true;
		}
	}

	public final void render (Graphics g)
	{
		background.draw(g);
		g.setColor(0xe03030);
		for (int i = 0; i < MAX_ENEMIES; i++)
			if (ehp[i] > 0)
				g.fillRect(ex[i] - ENEMY, ey[i] - ENEMY, 2 * ENEMY, 2 * ENEMY);
		g.setColor(0xffff40);
		for (int b = 0; b < MAX_BULLETS; b++)
			if (by[b] > 0)
				g.fillRect(bx[b] - 1, by[b] - 3, 3, 6);
		if (bossIn)
		{
			g.setColor(0x9030c0);
			g.fillRect(bossX - BOSS_W, bossY - BOSS_H, 2 * BOSS_W, 2 * BOSS_H);
		}
		canvas.planeSprites[plane].drawCentered(g, x, y);
		g.setClip(0, 0, width, height);
		// Mode 0 selects the small font; the engine keeps this rowIndex for any later text as
		// well.
		engine.setMode(0);
		// drawScore leaves the small font and white set for the texts after it.
		engine.drawScore(g, -2, 2, engine.position, SpriteSheet.ALIGN_RIGHT);
		g.drawString("生命:" + lives + " 炸弹:" + bombs, 2, 2, Graphics.TOP | Graphics.LEFT);
		// Pause takes priority over the outcome, and no message shows while the stage is still
		// running.
		String message = pauseRequested ? "暂停" : !finished ? null : failed ? "失败" : "过关";
		if (message != null)
			g.drawString(message, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
	}
}
