/*
 * Keeps the game's settings, saved game and high-score table in fields, and stores them in the
 * "Kabaddi" record store as three records: the sound flag as record 1, the music flag as record 2
 * and a serialized snapshot of everything else as record 3. saveSettings writes only the first two
 * records, saveAll writes all three, and load reads them back into the fields. When the store
 * holds fewer than three records, load fills in defaults and saves them, so later loads find all
 * three. serialize and deserialize must keep the same field order, because the snapshot carries no
 * field tags.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameStore
{

    public boolean active;
    public int level;
    /**
     * Both grids are 5 rows by 9 columns, and serialize and deserialize loop over exactly those
     * sizes.
     */
    public int[][] pattern;
    public int[][] board;
    public int cursorCol;
    public int cursorRow;
    public int turnCount;
    public boolean capturing;
    public boolean gameOver;
    public int eventFrames;
    public boolean formed;
    public int lastRank;
    /**
     * Five entries are written and read, and index i here pairs with index i of scores.
     */
    public String[] highScoreNames;
    public int[] scores;
    public boolean boardsMatch;
    public boolean helpShown;
    public boolean millShown;
     
    public int score = 0;
    public boolean soundOff;
    public boolean musicEnabled;
    public boolean stopped;
    public boolean gameWon;
    public boolean bonusUnlocked;
    /**
     * Set by writeState. True makes saveRecord append new records, and false overwrites records 1
     * to 3 in place.
     */
    public boolean appendMode;
    public boolean levelComplete;
    public boolean outOfSteps;
    public boolean congratulationShown;
    public boolean paused;
    public boolean pendingMove;

    /**
     * Builds the record-3 snapshot. Each int takes 4 bytes, each boolean 1 byte, and each string a
     * 2-byte length plus modified UTF-8, so the two 5x9 grids alone take 360 bytes. If writing
     * fails, for example on a null grid or name, the exception is swallowed and null is returned.
     */
    private byte[] serialize()
    {

        byte[] recordData = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(score);
            dos.writeBoolean(active);
            dos.writeBoolean(stopped);

            dos.writeInt(level);
            // Rows 0 to 4 are written in turn, each with columns 0 to 8, and deserialize reads in
            // the same order.
            for (int i = 0; i < 5; i++)
            {
                for (int j = 0; j < 9; j++)
                {
                    dos.writeInt(pattern[i][j]);
                }
            }
            for (int i = 0; i < 5; i++)
            {
                for (int j = 0; j < 9; j++)
                {
                    dos.writeInt(board[i][j]);
                }
            }

            dos.writeInt(cursorCol);
            dos.writeInt(cursorRow);
            dos.writeInt(turnCount);
            dos.writeBoolean(capturing);
            dos.writeBoolean(gameOver);
            dos.writeInt(eventFrames);
            dos.writeBoolean(formed);
            dos.writeBoolean(gameWon);
            dos.writeInt(lastRank);

            for (int i = 0; i < 5; i++)
            {
                dos.writeUTF(highScoreNames[i]);
            }

            for (int i = 0; i < 5; i++)
            {
                dos.writeInt(scores[i]);
            }
            dos.writeBoolean(helpShown);
            dos.writeBoolean(millShown);
            dos.writeBoolean(bonusUnlocked);
            dos.writeBoolean(boardsMatch);

            recordData = baos.toByteArray();
        }
        catch (Exception e)
        {
        }
        finally
        {
            // A ByteArrayOutputStream is unaffected by close, so the array already taken from baos
            // stays usable.
            try
            {
                dos.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                baos.close();
            }
            catch (Exception e)
            {
            }
        }
        return recordData;
    }

    /**
     * Reads fields back in exactly the order serialize writes them. The grids are replaced before
     * reading, so if the data ends early, fields read so far keep their new values and later ones
     * keep what they held, and the exception is swallowed.
     */
    private void deserialize(byte[] recordData)
    {
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(new ByteArrayInputStream(recordData));
            score = dis.readInt();
            active = dis.readBoolean();
            stopped = dis.readBoolean();

            level = dis.readInt();

            pattern = new int[5][9];
            board = new int[5][9];
            for (int i = 0; i < 5; i++)
            {
                for (int j = 0; j < 9; j++)
                {
                    pattern[i][j] = dis.readInt();
                }
            }
            for (int i = 0; i < 5; i++)
            {
                for (int j = 0; j < 9; j++)
                {
                    board[i][j] = dis.readInt();
                }
            }

            cursorCol = dis.readInt();
            cursorRow = dis.readInt();
            turnCount = dis.readInt();
            capturing = dis.readBoolean();
            gameOver = dis.readBoolean();
            eventFrames = dis.readInt();
            formed = dis.readBoolean();
            gameWon = dis.readBoolean();
            lastRank = dis.readInt();

            // Only the first five slots are filled from the record, so the remaining slots stay
            // null and 0.
            highScoreNames = new String[10];
            scores = new int[10];
            for (int i = 0; i < 5; i++)
            {
                highScoreNames[i] = dis.readUTF();
            }
            for (int i = 0; i < 5; i++)
            {
                scores[i] = dis.readInt();
            }

            helpShown = dis.readBoolean();

            millShown = dis.readBoolean();
            bonusUnlocked = dis.readBoolean();
            boardsMatch = dis.readBoolean();
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                dis.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * When appendMode is set, IDs are assigned in call order, which gives 1, 2 and 3 in a new
     * store, and index is ignored. Otherwise the record with ID index is overwritten. Failures are
     * ignored.
     */
    private void saveRecord(RecordStore rs, byte[] recordData, int index)
    {
        try
        {
            if (appendMode)
                rs.addRecord(recordData, 0, recordData.length);
            else
                rs.setRecord(index, recordData, 0, recordData.length);
        }
        catch (RecordStoreNotFoundException ex)
        {
        }
        catch (Exception ex)
        {
        }
    }

    public final void saveSettings()
    {
        writeState(false);
    }

    public final void saveAll()
    {
        writeState(true);
    }

    /**
     * Opens the store, creating it if needed, and picks append or overwrite from the record count.
     * It then writes the two one-byte flags and, when pausedState is true, the snapshot. The flags
     * are stored inverted: soundOff true is written as 0 and false as 1, and load maps 1 back to
     * false.
     */
    private void writeState(boolean pausedState)
    {

        RecordStore rs = null;
        byte[] recordData = null;

        try
        {
            rs = RecordStore.openRecordStore("Kabaddi", true);
            int recCount = rs.getNumRecords();
            // With 0 records, appending gives IDs 1 and 2 (and 3 when saving all), which match the
            // fixed IDs load reads.
            if (recCount < 3)
            {
                appendMode = true;
            }
            else
            {
                appendMode = false;
            }

            recordData = new byte[1];
            recordData[0] = soundOff ? (byte) 0 : (byte) 1;
            saveRecord(rs, recordData, 1);

            recordData = new byte[1];
            recordData[0] = musicEnabled ? (byte) 0 : (byte) 1;
            saveRecord(rs, recordData, 2);

            if (pausedState)
            {
                recordData = serialize();
                saveRecord(rs, recordData, 3);
            }
            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Reads records 1, 2 and 3 into the fields. Any stored flag byte other than 1 reads as true
     * for soundOff and musicEnabled.
     */
    public final void load()
    {

        RecordStore rs = null;
        byte[] recordData = null;

        try
        {
            rs = RecordStore.openRecordStore("Kabaddi", true);
            int recCount = rs.getNumRecords();
            // A new or partial store gets defaults, and saveAll writes all three records so the
            // next load takes the full path.
            if (recCount < 3)
            {
                rs.closeRecordStore();
                resetDefaults();
                saveAll();
                return;
            }

            recordData = rs.getRecord(1);
            if (recordData[0] == 1)
                soundOff = false;
            else
                soundOff = true;

            recordData = rs.getRecord(2);
            if (recordData[0] == 1)
                musicEnabled = false;
            else
                musicEnabled = true;

            recordData = rs.getRecord(3);
            deserialize(recordData);

            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    private void markStopped()
    {
        stopped = true;
    }

    /**
     * Sets the first-run state: stopped is set, active is cleared, both flags are off and the
     * high-score table gets five descending scores.
     */
    private void resetDefaults()
    {
        markStopped();

        active = false;
        score = 0;

        soundOff = false;
        musicEnabled = false;

        highScoreNames = new String[5];
        scores = new int[5];

        highScoreNames[0] = "Rohan";
        highScoreNames[1] = "Priya";
        highScoreNames[2] = "Deepak";
        highScoreNames[3] = "Neha";
        highScoreNames[4] = "Vikram";

        scores[0] = 1200;
        scores[1] = 800;
        scores[2] = 500;
        scores[3] = 400;
        scores[4] = 300;

        lastRank = 0;

        // The two grids have the same layout of -1 and 0 cells and differ only in where the single
        // 1 sits.
        pattern = new int[][]{
                {-1, -1, 0, -1, 0, -1, 0, -1, -1},
                {-1, 0, -1, 0, -1, 0, -1, 0, -1},
                { 0, -1, 0, -1, 1, -1, 0, -1, 0},
                {-1, 0, -1, 0, -1, 0, -1, 0, -1},
                {-1, -1, 0, -1, 0, -1, 0, -1, -1}
        };

        board = new int[][]{
                {-1, -1, 0, -1, 0, -1, 0, -1, -1},
                {-1, 0, -1, 0, -1, 0, -1, 0, -1},
                { 0, -1, 0, -1, 0, -1, 1, -1, 0},
                {-1, 0, -1, 0, -1, 0, -1, 0, -1},
                {-1, -1, 0, -1, 0, -1, 0, -1, -1}
        };

        cursorCol = 0;
        cursorRow = 2;
    }
}
