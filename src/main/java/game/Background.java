/*
 * Scrolls a two-tone checkerboard downward. update moves the offset by STEP and wraps it, and draw
 * repaints the whole screen from that offset.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * The level's backdrop: tile-sized squares in two tones filling the screen, moving down.
 */
final class Background
{
	static final int	STEP	= 2;

	int					width, height, tile, offset;

	public Background (int width, int height, int tile, GameCanvas canvas)
	{
		this.width = width;
		this.height = height;
		this.tile = tile;
	}

	/**
	 * The pattern repeats every two tiles, so the offset wraps there.
	 */
	public final void update ()
	{
		offset = (offset + STEP) % (2 * tile);
	}

	public final void draw (Graphics g)
	{
		g.setClip(0, 0, width, height);
		// Rows start at -2 because the offset can reach just under two tiles, and row -1 alone
		// would then leave a gap along the top edge.
		for (int row = -2; row * tile < height; row++)
			for (int col = 0; col * tile < width; col++)
			{
				g.setColor(((row + col) & 1) == 0 ? 0x2a5d8a : 0x336b9c);
				g.fillRect(col * tile, row * tile + offset, tile, tile);
			}
	}
}
