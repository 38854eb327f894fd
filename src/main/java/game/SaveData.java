/*
 * Keeps all persistent data in memory and mirrors it to one record. The constructor loads it,
 * writeValue and addEntry change only memory, and save writes everything back. The record is a
 * flat run of ints: the five values, then count, then count pairs of level and points. Load and
 * save must therefore use the same order.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Everything the game keeps, in one record of one record store: the five value slots (0-2 the best
 * stage of each plane, 3 the sound setting, 4 the unlock marker) and the record table, at most five
 * entries of (level, points), best first.
 */
final class SaveData
{
	static final String	STORE	= "plane-shooter";
	static final int	ENTRIES	= 5;

	int[]				values	= new int[5];
	int					count;
	int[]				levels	= new int[ENTRIES];
	int[]				points	= new int[ENTRIES];

	/**
	 * Loads the record; on a first run everything stays zero.
	 */
	public SaveData ()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() > 0)
			{
				// Record IDs start at 1, so the only record is always read as ID 1.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int i = 0; i < values.length; i++)
					values[i] = in.readInt();
				count = in.readInt();
				// Entries beyond count stay zero.
				for (int i = 0; i < count; i++)
				{
					levels[i] = in.readInt();
					points[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: loading " + STORE + ": " + ex);
		}
	}

	public final void save ()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < values.length; i++)
				out.writeInt(values[i]);
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				out.writeInt(levels[i]);
				out.writeInt(points[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first save adds the record, which gets ID 1, and later saves overwrite it in
			// place.
			if (store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("ERROR: saving " + STORE + ": " + ex);
		}
	}

	public final int readValue (int slot)
	{
		return values[slot];
	}

	public final int getLevel (int i)
	{
		return levels[i];
	}

	public final int getScore (int i)
	{
		return points[i];
	}

	public final void writeValue (int slot, int value)
	{
		values[slot] = value;
	}

	/**
	 * Puts the entry in its place in the table; when the table is full, the lowest entry drops out,
	 * and an entry no better than it is not taken.
	 */
	public final void addEntry (int level, int score)
	{
		if (!hasPlaceFor(score))
			return;
		// When the table is full, the new entry starts in the last slot and moves up past every
		// entry with fewer points. Ties stay below the entry already there. For example, with 500
		// and 300 stored, a new 400 starts at index 2, shifts 300 down, stops under 500 and lands
		// at 1.
		int i = count < ENTRIES ? count++ : ENTRIES - 1;
		for (; i > 0 && points[i - 1] < score; i--)
		{
			levels[i] = levels[i - 1];
			points[i] = points[i - 1];
		}
		levels[i] = level;
		points[i] = score;
	}

	private boolean hasPlaceFor (int score)
	{
		// With room any score fits, even 0; when the table is full, the score must strictly beat
		// the lowest entry.
		return count < ENTRIES || score > points[ENTRIES - 1];
	}

	/**
	 * Whether the points of the game that just ended earn a place in the table.
	 */
	public static boolean isNewRecord ()
	{
		int score = GameMidlet.game.engine.position;
		// Reads the running game through GameMidlet.game, so the MIDlet must already be started;
		// zero points never count.
		return score > 0 && GameMidlet.game.saveData.hasPlaceFor(score);
	}
}
