/*
 * Holds the input and presentation state that the canvas and level share. Key events become
 * boolean flags that the level polls each tick. Text is drawn in the font picked by setMode.
 * Sounds play from slots that loadSound fills. setLanguage must run before drawRow shows anything,
 * and setScreen picks the player that playMusic and stopMusic act on. soundOn gates setScreen and
 * playSound but not playMusic.
 */
package game;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Shared by the canvas and the level: the key flags, the fonts and text rows, and the sound slots
 * (0 looping background music, 1-2 effects, 3 victory music).
 */
final class GameEngine
{
	/**
	 * One flag per digit key, indexed by the digit; Level reads 4, 6, 2 and 8 to steer and 5 to
	 * bomb or resume.
	 */
	boolean[]			keys		= new boolean[10];
	boolean				upPressed, downPressed, leftPressed, rightPressed, fire, back, startRequested;
	boolean				soundOn		= true;
	boolean				helpEnabled	= true;
	/**
	 * The running points of the current game; Level adds to it and SaveData.isNewRecord reads it.
	 */
	int					position;
	/**
	 * Index into fonts and rowHeights; it must stay below the modes count given to the
	 * constructor.
	 */
	int					rowIndex;
	int[]				rowHeights;
	Font[]				fonts;
	String[]			rows		= new String[0];
	Player[]			players		= new Player[4];
	Player				music;
	int					width;

	/**
	 * modes is the number of fonts: mode 0 is a small system font, every other mode a medium one.
	 */
	public GameEngine (int width, int height, int modes)
	{
		this.width = width;
		this.fonts = new Font[modes];
		this.rowHeights = new int[modes];
		for (int m = 0; m < modes; m++)
		{
			fonts[m] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, m == 0 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
			rowHeights[m] = fonts[m].getHeight();
		}
	}

	public final void pressKey (int keyCode)
	{
		setKey(keyCode, true);
	}

	public final void releaseKey (int keyCode)
	{
		setKey(keyCode, false);
	}

	public final void clearKeys ()
	{
		for (int i = 0; i < keys.length; i++)
			keys[i] = false;
		// Only pressKey sets these flags again, so a key still held when this runs stays off until
		// it is pressed anew.
		upPressed = downPressed = leftPressed = rightPressed = fire = back = startRequested = false;
	}

	/**
	 * Digits set keys[0..9], '#' asks for the stage 5 shortcut; the arrows, SELECT (-5) and the
	 * right soft key (-7) are the codes of the emulator's default phone.
	 */
	private void setKey (int keyCode, boolean down)
	{
		// Codes outside these cases are ignored. A digit maps by subtraction, so '5' - '0' gives
		// keys[5].
		if (keyCode >= '0' && keyCode <= '9')
			keys[keyCode - '0'] = down;
		else if (keyCode == '#')
			startRequested = down;
		else if (keyCode == -1)
			upPressed = down;
		else if (keyCode == -2)
			downPressed = down;
		else if (keyCode == -3)
			leftPressed = down;
		else if (keyCode == -4)
			rightPressed = down;
		else if (keyCode == -5)
			fire = down;
		else if (keyCode == -7)
			back = down;
	}

	public final void setMode (int mode)
	{
		rowIndex = mode;
	}

	/**
	 * Reads /lang/<lang>.txt, UTF-8, one row a line: row N is line N+1.
	 */
	public final void setLanguage (String lang)
	{
		Vector lines = new Vector(320);
		try
		{
			// A missing or unreadable file ends up in the catch below, and rows then holds only
			// the lines finished before the failure, possibly none.
			InputStream in = getClass().getResourceAsStream("/lang/" + lang + ".txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1)
			{
				// A line is stored only when its newline is read, so text after the last newline
				// is dropped. Carriage returns are skipped so CRLF files give the same rows.
				if (c == '\n')
				{
					lines.addElement(line.toString());
					line.setLength(0);
				}
				else if (c != '\r')
					line.append((char) c);
			}
			reader.close();
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: language " + lang + ": " + ex);
		}
		rows = new String[lines.size()];
		lines.copyInto(rows);
	}

	public final void drawRow (Graphics g, int x, int y, int row, int align)
	{
		if (row < rows.length)
			drawText(g, x, y, rows[row], align);
	}

	public final void drawScore (Graphics g, int x, int y, int score, int align)
	{
		drawText(g, x, y, String.valueOf(score), align);
	}

	public final void drawLevel (Graphics g, int x, int y, int level)
	{
		drawText(g, x, y, String.valueOf(level), 0);
	}

	/**
	 * White text in the current mode's font. As in SpriteSheet, ALIGN_RIGHT and ALIGN_CENTER_H
	 * place the text against the full width, and x is an offset from there.
	 */
	private void drawText (Graphics g, int x, int y, String text, int align)
	{
		Font font = fonts[rowIndex];
		// free is the width left beside the text. With width 176 and a 40-pixel string it is 136,
		// so right alignment with x -2 draws at 134 and centring at 68.
		int free = width - font.stringWidth(text);
		if ((align & SpriteSheet.ALIGN_RIGHT) != 0)
			x += free;
		if ((align & SpriteSheet.ALIGN_CENTER_H) != 0)
			x += free / 2;
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A player that cannot be made leaves its slot empty, and the game goes on without that sound.
	 */
	public final void loadSound (String path, boolean midi, boolean loop, int slot)
	{
		try
		{
			Player player = Manager.createPlayer(getClass().getResourceAsStream(path), midi ? "audio/midi" : "audio/x-wav");
			// realize is called at load time, so a file that cannot be prepared fails here and is
			// logged.
			player.realize();
			if (loop)
				player.setLoopCount(-1);
			players[slot] = player;
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: sound " + path + ": " + ex);
		}
	}

	/**
	 * Makes the slot's player the music, and plays it when sound is on.
	 */
	public final void setScreen (int slot)
	{
		// An empty slot leaves music null, and playMusic and stopMusic then do nothing.
		music = players[slot];
		if (soundOn)
			playMusic();
	}

	public final void playMusic ()
	{
		start(music);
	}

	public final void stopMusic ()
	{
		try
		{
			if (music != null)
				music.stop();
		}
		catch (Exception ex)
		{
		}
	}

	public final void playSound (int slot)
	{
		if (soundOn)
			start(players[slot]);
	}

	/**
	 * Exceptions from start are swallowed, so a sound that fails to play never stops the caller.
	 */
	private static void start (Player player)
	{
		try
		{
			if (player != null)
				player.start();
		}
		catch (Exception ex)
		{
		}
	}
}
