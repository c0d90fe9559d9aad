import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread {
        String userId;
        String token;
        String flag;
        String extraA;
        String extraB;
        byte[] payload;

        private String storeName;
        private String url;
        private Exception error = null;
        public RecordSaveThread(String storeName, String url, String userId, String token,
                                     String flag, String extraA, String extraB,  byte[] payload) {
            this.storeName = storeName;
            this.url = url;
            this.userId = userId;
            this.token =token;
            this.flag = flag;
            this.extraA = extraA;
            this.extraB = extraB;
            this.payload = payload;
        }

        public final void run() {
          if("0".equals(flag))
             return;

          RecordStore store = null;
          try {
            store = RecordStore.openRecordStore(this.storeName, true);
            yield();
            AdCache.writeRecordString(store, 1, this.url);
            AdCache.writeRecordString(store, 2, this.userId);
            AdCache.writeRecordString(store, 3, this.token);
            AdCache.writeRecordString(store, 4, this.flag);
            AdCache.writeRecordString(store, 5, this.extraA);
            AdCache.writeRecordString(store, 6, this.extraB);

            yield();
            AdCache.writeRecordBytes(store, 7, this.payload);
            this.payload = null;
          } catch (Exception exception) {
            this.error = exception;
          } finally {
            Activation.closeStore(store);
          }
        }

        public final Exception getError() {
          return this.error;
        }
      }
