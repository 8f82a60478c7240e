/*
 * Keeps scores in an MIDP record store called "SkidCityScores", using two record kinds told apart
 * by length and first byte. A score record is 5 bytes: tag 1, then one big-endian int. A best
 * record is 13 bytes: tag 2, a key int at offset 1, and ints at offsets 5 and 9. openStore must
 * run before the save methods can write. saveScore stores the score and then calls loadBest with
 * that score as the key.
 */
package game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class ScoreStore
{

	/**
	 * Both buffers start tagged with zero ints, so the getters return 0 before anything is loaded.
	 * A bestRecordId of 0 means no best record is known yet.
	 */
	public ScoreStore()
	{
		scoreData = new byte[SCORE_DATA_SIZE];
		scoreData[0] = DATA_TAG;
		writeInt(scoreData, 1, 0);
		bestRecordId = 0;
		bestData = new byte[BEST_DATA_SIZE];
		bestData[0] = BEST_TAG;
		writeInt(bestData, 1, 0);
	}

	/**
	 * Returns false if the store cannot be opened. Otherwise recordId becomes the first 5-byte
	 * record tagged 1, or 0 if there is none. scoreData is left holding the last 5-byte record
	 * that was read.
	 */
	boolean openStore()
	{
		try
		{
			store = RecordStore.openRecordStore("SkidCityScores", true);
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
		if(store == null)
		{
			return false;
		}
		try
		{
			recordId = 0;
			RecordEnumeration enumeration = store.enumerateRecords(null,
					null, false);
			do
			{
				if(!enumeration.hasNextElement())
				{
					break;
				}
				int currentRecordId = enumeration.nextRecordId();
				// The size is checked first because getRecord throws if the record is longer than
				// the buffer.
				if(store.getRecordSize(currentRecordId) != SCORE_DATA_SIZE)
				{
					continue;
				}
				if(store.getRecord(currentRecordId, scoreData, 0) != SCORE_DATA_SIZE)
				{
					continue;
				}
				if(scoreData[0] == DATA_TAG)
				{
					recordId = currentRecordId;
					break;
				}
			}
			while(true);
			enumeration.destroy();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	boolean saveScore(int score)
	{
		// Both buffers are updated before the null check, so they change even when false is
		// returned.
		writeInt(scoreData, 1, score);
		writeInt(bestData, 1, score);
		if(store == null)
		{
			return false;
		}
		try
		{
			// MIDP record ids start at 1, so 0 safely marks "not stored yet".
			if(recordId == 0)
			{
				recordId = store.addRecord(scoreData, 0, scoreData.length);
			}
			else
			{
				store.setRecord(recordId, scoreData, 0, scoreData.length);
			}
		}
		catch(RecordStoreException e)
		{
			System.out.println("RecordStoreException");
			e.printStackTrace();
			return false;
		}
		loadBest(score);
		return true;
	}

	/**
	 * Looks for a 13-byte, tag-2 record whose key equals the argument. On a match, bestData and
	 * bestRecordId hold that record.
	 */
	boolean loadBest(int level)
	{
		try
		{
			bestRecordId = 0;
			RecordEnumeration enumeration = store.enumerateRecords(null,
					null, false);
			int currentRecordId;
			do
			{
				if(!enumeration.hasNextElement())
				{
					break;
				}
				currentRecordId = enumeration.nextRecordId();
				if(store.getRecordSize(currentRecordId) != BEST_DATA_SIZE)
				{
					continue;
				}
				if(store.getRecord(currentRecordId, bestData, 0) != BEST_DATA_SIZE)
				{
					continue;
				}
				if(bestData[0] == BEST_TAG && readInt(bestData, 1) == level)
				{
					bestRecordId = currentRecordId;
					enumeration.destroy();
					return true;
				}
			}
			while(true);
			enumeration.destroy();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
			return false;
		}
		// no stored record for this key yet: start from zeroed values
		bestData[0] = BEST_TAG;
		writeInt(bestData, 1, level);
		writeInt(bestData, 5, 0);
		writeInt(bestData, 9, 0);
		return true;
	}

	private int readInt(byte buffer[], int index)
	{
		// Reads a big-endian int; for example, bytes 0, 0, 1, 44 give 300.
		return ((buffer[index + 0] & 0xff) << 24)
				| ((buffer[index + 1] & 0xff) << 16)
				| ((buffer[index + 2] & 0xff) << 8)
				| ((buffer[index + 3] & 0xff) << 0);
	}

	private void writeInt(byte buffer[], int index, int value)
	{
		buffer[index + 0] = (byte) ((value >> 24) & 0xff);
		buffer[index + 1] = (byte) ((value >> 16) & 0xff);
		buffer[index + 2] = (byte) ((value >> 8) & 0xff);
		buffer[index + 3] = (byte) ((value >> 0) & 0xff);
	}

	/**
	 * Writes offsets 5 and 9 and keeps the key at offset 1 that loadBest set.
	 */
	boolean saveBest(int score, int level)
	{
		writeInt(bestData, 5, score);
		writeInt(bestData, 9, level);
		try
		{
			if(bestRecordId == 0)
			{
				bestRecordId = store.addRecord(bestData, 0, bestData.length);
			}
			else
			{
				store.setRecord(bestRecordId, bestData, 0, bestData.length);
			}
			return true;
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	int getBestScore()
	{
		return readInt(bestData, 5);
	}

	int getBestLevel()
	{
		return readInt(bestData, 9);
	}

	int getScore()
	{
		return readInt(scoreData, 1);
	}

	protected int version;
	private RecordStore store;
	private int recordId = 0;
	private byte scoreData[];
	private static final int SCORE_DATA_SIZE = 5;
	private static final byte DATA_TAG = 1;
	private int bestRecordId;
	private byte bestData[];
	private static final int BEST_DATA_SIZE = 13;
	private static final byte BEST_TAG = 2;

}
