/*
 * Plays a one-shot growth effect over a fixed number of ticks. update advances the tick counter
 * and plays the sound slot once. draw scales the frame by tick/ticks, so the frame has no size
 * until update has run at least once. The points shown are the engine's position, drawn in the
 * engine's current font.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * The new-record animation: a frame that grows from the centre of its rectangle to full size, with
 * the points inside and a caption below.
 */
final class Animation
{
	int					width, height, left, top, right, bottom, ticks, captionY, slot, tick;
	GameEngine			engine;

	public Animation (int width, int height, int left, int top, int right, int bottom, int ticks,
			int captionY, GameEngine engine, int slot)
	{
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.ticks = ticks;
		this.captionY = captionY;
		this.engine = engine;
		this.slot = slot;
	}

	/**
	 * Advances a tick, playing the sound slot on the first; false once every tick has passed.
	 */
	public final boolean update ()
	{
		if (tick == ticks)
			return false;
		if (tick++ == 0)
			engine.playSound(slot);
		return true;
	}

	public final void draw (Graphics g)
	{
		// The size scales linearly, and ticks must be nonzero. For example, with right - left 100
		// and ticks 10, tick 3 gives w 30, and x = (left + right - 30) / 2 then centres it.
		int w = (right - left) * tick / ticks;
		int h = (bottom - top) * tick / ticks;
		int x = (left + right - w) / 2;
		int y = (top + bottom - h) / 2;
		g.setClip(0, 0, width, height);
		g.setColor(0x000000);
		g.fillRect(x, y, w, h);
		g.setColor(0xffd700);
		g.drawRect(x, y, w, h);
		engine.drawScore(g, 0, (top + bottom - engine.rowHeights[engine.rowIndex]) / 2, engine.position, SpriteSheet.ALIGN_CENTER_H);
		g.drawString("新纪录", width / 2, captionY, Graphics.TOP | Graphics.HCENTER);
	}
}
