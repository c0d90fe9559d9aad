/*
 * Persists game data in two RMS record stores. "PingPong" holds one 15-byte settings record whose
 * first byte is the sound flag, and "PingPongGame" holds one saved-match record written with
 * DataOutputStream. Every method opens its store, works on record 1 and closes the store in
 * finally, so no store stays open between calls. The saved values are mostly GameScreen statics,
 * plus a few fields of the GameScreen instance given to the constructor. Failures are caught and
 * turned into a false result instead of being thrown.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class GameStore
{
  private GameScreen game;
  
  public GameStore(GameScreen game)
  {
	  this.game = game;
      RecordStore store = null;
      try
      {
	      // The second argument creates the store when it is absent.
	      store = RecordStore.openRecordStore("PingPong", true);
	      // Seeds a first settings record with sound on, because saveSettings only overwrites
	      // record 1 with setRecord and does not add it.
	      if (store.getNumRecords() < 1) {
	        byte[] data = new byte[15];
	        data[0] = 1;
	        GameScreen.soundOn = true;
	        store.addRecord(data, 0, data.length);
	      }
      } catch (Exception ex) {
    	  
      } finally {
        try {
          if (store != null)
          {
            store.closeRecordStore();
          }
        } catch (Exception exception) {}
      }
    	  
    
  }
  
  public final boolean saveSettings()
  {
    RecordStore store = null;
    boolean result = false;
    try {
      store = RecordStore.openRecordStore("PingPong", true);
      byte[] data = new byte[15];
      if (GameScreen.soundOn)
      {
        data[0] = 1;
      }
      else
      {
        data[0] = 0;
      }
      // Bytes 1 to 14 are written as zero; only byte 0 carries state.
      store.setRecord(1, data, 0, data.length);
      result = true;
    } catch (Exception ex) {
      result = false;
    } finally {
      try {
        if (store != null)
        {
          store.closeRecordStore();
        }
      } catch (Exception exception) {}
    }
    return result;
  }
  

  public final boolean loadSettings()
  {
    RecordStore store = null;
    try {
    	 store = RecordStore.openRecordStore("PingPong", true);
    	 byte[] data = new byte[15];
        // On an empty store soundOn keeps its current value and the method still returns true.
        if (store.getNumRecords() >= 1) {
          store.getRecord(1, data, 0);
          if (data[0] == 1)
          {
            GameScreen.soundOn = true;
          }
          else
          {
            GameScreen.soundOn = false;
          }
        }
    } catch (Exception ex) {
      return false;
    } finally {
      try {
        if (store != null)
        {
          store.closeRecordStore();
        }
      } catch (Exception exception) {}
    }
    return true;
  }
  
  public final boolean saveGame() {
	    RecordStore store = null;
	    boolean result = false;
	    try
	    {
	      store = RecordStore.openRecordStore("PingPongGame", true);
	      // Record layout is one boolean byte, then ten ints, then 15 pairs of slot ints: 1 + 40 +
	      // 120 = 161 bytes, within the 170-byte buffer that loadGame reads into.
	      ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(170);
	      DataOutputStream dataOut = new DataOutputStream(bytesOut);
	      dataOut.writeBoolean(GameScreen.versusMode);
	      dataOut.writeInt(GameScreen.playerScore);
	      dataOut.writeInt(GameScreen.opponentScore);
	      dataOut.writeInt(GameScreen.totalPlayerWins);
	      dataOut.writeInt(GameScreen.totalOpponentWins);
	      dataOut.writeInt(GameScreen.sideIndex);
	      dataOut.writeInt(this.game.backgroundIndex);
	      dataOut.writeInt(this.game.opponentIndex);
	      dataOut.writeInt(this.game.tournamentRound);
	      dataOut.writeInt(GameScreen.unusedIndex);
	      dataOut.writeInt(GameScreen.selectedFlagIndex);
	      // Flags and players interleave per slot, and loadGame reads them back in the same order.
	      for (int i = 0; i < 15; i++) {
	        dataOut.writeInt(this.game.slotFlags[i]);
	        dataOut.writeInt(this.game.slotPlayers[i]);
	      }
	      dataOut.flush();
	      dataOut.close();
	      byte[] record = bytesOut.toByteArray();
	      // Overwrites record 1 when the store already has a record, so that loadGame finds the
	      // match at id 1.
	      if (store.getNumRecords() >= 1) {
	        store.setRecord(1, record, 0, record.length);
	      } else {
	        store.addRecord(record, 0, record.length);
	      }
	      result = true;
	    }
	    catch (Exception ex) {
	      result = false;
	    } finally {
	      try {
	        if (store != null)
	        {
	          store.closeRecordStore();
	        }
	      }
	      catch (Exception exception) {}
	    }
	    return result;
	  }
	  

	  // Returns true when no saved game record exists, false when one does or on error.
	  public static boolean noSavedGame()
	  {
	    RecordStore store = null;
	    try {
	    	store = RecordStore.openRecordStore("PingPongGame", true);
	      if (store.getNumRecords() >= 1) {
	    	  return false;
	      } else {
	        return true;
	      }
	    } catch (Exception ex) {
	    } finally {
	      try {
	        if (store != null)
	        {
	          store.closeRecordStore();
	        }
	      }
	      catch (Exception exception) {}
	    }
	    // Reached when opening or counting the store throws.
	    return false;
	  }
	  
	 	  
	  public final boolean loadGame()
	  {
	    RecordStore store = null;
	    boolean result = false;
	    try
	    {
	      store = RecordStore.openRecordStore("PingPongGame", true);
	      if (store.getNumRecords() >= 1)
	      {
	    	  // 170 bytes holds the 161-byte record from saveGame. A longer record makes getRecord
	    	  // throw, which ends in the catch and gives false.
	    	  byte[] buffer = new byte[170];
	        store.getRecord(1, buffer, 0);
	        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(buffer));
	        // Reads in exactly the order saveGame writes, so any change to one must be made to the
	        // other.
	        GameScreen.versusMode = dataIn.readBoolean();
	        GameScreen.playerScore = dataIn.readInt();
	        GameScreen.opponentScore = dataIn.readInt();
	        GameScreen.totalPlayerWins = dataIn.readInt();
	        GameScreen.totalOpponentWins = dataIn.readInt();
	        GameScreen.sideIndex = dataIn.readInt();
	        this.game.backgroundIndex = dataIn.readInt();
	        this.game.opponentIndex = dataIn.readInt();
	        this.game.tournamentRound = dataIn.readInt();
	        GameScreen.unusedIndex = dataIn.readInt();
	        GameScreen.selectedFlagIndex = dataIn.readInt();
	        for (int i = 0; i < 15; i++) {
	          this.game.slotFlags[i] = dataIn.readInt();
	          this.game.slotPlayers[i] = dataIn.readInt();
	        }
	        dataIn.close();
	        result = true;
	      }
	    }
	    catch (Exception ex) {
	      result = false;
	    } finally {
	      try {
	        if (store != null)
	        {
	          store.closeRecordStore();
	        }
	      }
	      catch (Exception exception) {}
	    }
	    return result;
	  }
	}
