/*
 * Background thread that writes one cached item into a named record store, using AdCache's write
 * helpers. The six string fields go to records 1 to 6, and the payload bytes go to record 7. A
 * count of "0" skips writing altogether. Any exception is kept instead of thrown, and the store is
 * closed through Activation.closeStore in finally.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread {
        String transactionIds;
        String placement;
        String count;
        String expiry;
        String type;
        byte[] payload;

        private String storeName;
        private String url;
        private Exception error = null;
        public RecordSaveThread(String storeName, String url, String transactionIds, String placement,
                                     String count, String expiry, String type,  byte[] payload) {
            this.storeName = storeName;
            this.url = url;
            this.transactionIds = transactionIds;
            this.placement =placement;
            this.count = count;
            this.expiry = expiry;
            this.type = type;
            this.payload = payload;
        }

        public final void run() {
          if("0".equals(count))
             return;

          RecordStore store = null;
          try {
            store = RecordStore.openRecordStore(this.storeName, true);
            // yield() hints to the scheduler that other threads may run between the groups of
            // writes.
            yield();
            AdCache.writeRecordString(store, 1, this.url);
            AdCache.writeRecordString(store, 2, this.transactionIds);
            AdCache.writeRecordString(store, 3, this.placement);
            AdCache.writeRecordString(store, 4, this.count);
            AdCache.writeRecordString(store, 5, this.expiry);
            AdCache.writeRecordString(store, 6, this.type);

            yield();
            AdCache.writeRecordBytes(store, 7, this.payload);
            // Drops the payload reference after writing so its bytes can be garbage-collected.
            this.payload = null;
          } catch (Exception exception) {
            this.error = exception;
          } finally {
            Activation.closeStore(store);
          }
        }

        /**
         * Null when the writes succeeded or were skipped.
         */
        public final Exception getError() {
          return this.error;
        }
      }
