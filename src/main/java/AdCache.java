/*
 * Caches downloaded ads and login details in MIDP record stores. A table-of-contents store
 * "AdCacheTOC" uses fixed record numbers: 1 to 3 hold login fields, 4 the byte indexes of the
 * per-ad stores, 5 a space-separated log of cache entries, 6 the save time, 7 to 9 menu header
 * values, 10 a zero counter and 11 the raw menu options. receive() turns each streamed ad into a
 * RecordSaveThread named "AdCache" plus a running index. The calls must run in order:
 * beginPending(), then the receive() calls, then storeAds(). restoreAds() and loadAdStore() later
 * read the ads back, checking the in-memory threads before the stores.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AdCache implements Outcome, ResponseListener {

    /**
     * Supplies the context for each save thread and is where ads, errors and progress are shown.
     */
    private final Activation screen;

    /**
     * Indexes of the ad stores received since beginPending(). receive() appends to it, so it must
     * exist before any ad arrives; storeAds() sets it back to null.
     */
    private Vector pendingIds;
    /**
     * Incremented before each use, so the first ad of a run becomes "AdCache1". Because it is a
     * byte, it wraps from 127 to -128.
     */
    private byte recordIndex;
    /**
     * Body of the menu-options response. storeAds() writes it to record 11, and openCacheStream()
     * reads it back from there.
     */
    private byte[] menuOptions;
    /**
     * The one background save thread that may run at a time. joinWorker() waits for it before a
     * new one replaces it.
     */
    private RecordSaveThread worker;
    /**
     * Taken from the ShowAdsImmediately header, with true as the default. succeed() reads it to
     * decide whether to show ads now.
     */
    private boolean showImmediately;

    /**
     * Headers of the menu-options response. storeAds() reads Interval, ConcurrentAds, MaxReports
     * and ShowAdsImmediately from it, so the menu-options response must be received before
     * storeAds() runs.
     */
    private Hashtable menuHeaders;

    /**
     * Save threads for ads placed as "mx" or "st", keyed by store name. They are kept unsaved in
     * memory, and the readers take their fields in place of opening the store.
     */
    private Hashtable cachedAds = new Hashtable();

    /**
     * Appends "prefix=id@millis" to TOC record 5, with a space before it if the record is not
     * empty. For example, with "a=0@100" already stored, ('a', "7") at time 200 gives "a=0@100
     * a=7@200". The TOC is opened without create, so nothing is logged when it is missing.
     */
    public static void saveCacheEntry(char pPrefix, String pTransactionId) {

        if (pTransactionId == null) {
            return;
        }

        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", false);

            StringBuffer buffer = new StringBuffer(readRecordString(store, 5, ""));
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            buffer.append(pPrefix).append('=').append(pTransactionId).append('@').append(new Date().getTime());

            writeRecordString(store, 5, buffer.toString());
        } catch (RecordStoreException e) {
            // cache entry tracking is best effort
        } finally {
            Activation.closeStore(store);
        }
    }

    /**
     * Opens the TOC without create, so a missing store gives false. An empty record also counts as
     * absent, because MIDP returns null for a record with no data.
     */
    public static boolean hasLogin() {
        RecordStore lStore = null;
        try {
            lStore = RecordStore.openRecordStore("AdCacheTOC", false);
            return readRecordString(lStore, 1, null) != null
                    && readRecordString(lStore, 2, null) != null
                    && readRecordString(lStore, 3, null) != null;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            Activation.closeStore(lStore);
        }
    }

    /**
     * Returns {user name, activation key, password}, the order in which saveLogin() writes records
     * 1 to 3. A single element is null when its record is unreadable; the whole result is null
     * when the TOC is missing.
     */
    public static String[] readLogin() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", false);
            return new String[]{
                    readRecordString(store, 1, null),
                    readRecordString(store, 2, null),
                    readRecordString(store, 3, null)
            };
        } catch (RecordStoreException e) {
            return null;
        } finally {
            Activation.closeStore(store);
        }
    }

    /**
     * Gives a stream over TOC record 11, the menu options saved by storeAds(). It returns null if
     * the store or the record is missing, or if the record is empty.
     */
    public static DataInputStream openCacheStream() {
        RecordStore store = null;
        try {
            byte[] bytes = readRecordBytes(store = RecordStore.openRecordStore("AdCacheTOC", false), 11, null);
            if (bytes == null) {
                return null;
            }
            return new DataInputStream(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        } finally {
            Activation.closeStore(store);
        }
    }

    /**
     * Reads the ConcurrentAds limit from record 8 (default 1) and the ad indexes from record 4,
     * then passes the ads that qualify to screen.showAds(). When none qualify, it deletes every
     * listed ad store and returns false. A missing TOC also means there are no ads.
     */
    public final boolean restoreAds(Activation screen, boolean atStart) {

        RecordStore store = null;
        try {

            store = RecordStore.openRecordStore("AdCacheTOC", false);

            int max = readRecordInt(store, 8, 1);
            byte[] indexes = readRecordBytes(store, 4, null);

            byte[] probables = selectAdIds(indexes, max, atStart);

            if (probables.length == 0) {
                if (indexes != null) {
                    for (int i = 0; i < indexes.length; i++) {
                        RecordStore.deleteRecordStore("AdCache" + indexes[i]);
                    }
                }

                return false;
            }

            screen.showAds(probables, atStart);

            return true;
        } catch (RecordStoreFullException e) {
            // Errors here are reported, and control then reaches the final return false.
            screen.handleError(e);
        } catch (RecordStoreNotFoundException e) {
            // No ads avail
            return false;
        } catch (RecordStoreException e) {
            screen.handleError(e);
            return false;
        } finally {
            Activation.closeStore(store);
        }

        return false;
    }

    /**
     * Uses one view of an ad: it lowers the ad's remaining count, picks the matching transaction
     * id, sets it on the screen, and returns {type, payload}. The count is record 4 of store
     * pName, or the thread's count while the ad is held in cachedAds. Store errors are reported
     * and give null.
     */
    public final Object[] loadAdStore(Activation screen, String pName) {

        int remaining;

        String transactionIds = null;
        String type = null;

        String id = null;
        byte[] data = null;

        RecordSaveThread thread = null;
        if ((thread = (RecordSaveThread) cachedAds.get(pName)) == null) {

            RecordStore store = null;
            try {

                store = RecordStore.openRecordStore(pName, false);

                // A missing count defaults to 1, so the first use leaves 0 and selectAdIds() then
                // skips the ad.
                remaining = readRecordInt(store, 4, 1) - 1;
                writeRecordInt(store, 4, remaining);
                transactionIds = readRecordString(store, 2, null);
                type = readRecordString(store, 6, null);
                data = readRecordBytes(store, 7, null);
            } catch (RecordStoreException e) {
                screen.handleError(e);
                return null;
            } finally {
                Activation.closeStore(store);
            }
        } else {
            remaining = parseIntOr(thread.count, 1) - 1;
            thread.count = Integer.toString(remaining);
            transactionIds = thread.transactionIds;
            type = thread.type;
            data = thread.payload;
        }

        // Select an id
        if (transactionIds != null) {
            // split the comma separated id list
            Vector ids = new Vector();
            // Splits on commas. An empty list yields one empty id, and a trailing comma yields an
            // empty last id.
            StringBuffer token = new StringBuffer();
            for (int i = 0; i < transactionIds.length(); i++) {
                char ch = transactionIds.charAt(i);
                if (ch == ',') {
                    ids.addElement(token.toString());
                    token.setLength(0);
                } else {
                    token.append(ch);
                }
            }
            ids.addElement(token.toString());

            int idx = 0;
            // Picks the ids from first to last as the count runs down. With "a,b,c" and a stored
            // count of 3, the remaining counts 2, 1 and 0 give indexes 0, 1 and 2. A remaining
            // count of -1 gives 3, which is out of range and falls back to 0.
            if ((idx = ids.size() - remaining - 1) >= ids.size() || idx < 0) {
                idx = 0;
            }

            id = (String) ids.elementAt(idx);
            screen.setID(id.trim());
        }

        return new Object[]{type, data};
    }

    /**
     * Keeps the ads whose count is above 0 and whose expiry has not passed. Placement "st" is
     * allowed only at start, "en" only when not at start, and any other placement always. If the
     * limit covers all the qualifying ads, all are returned; otherwise that many distinct ads are
     * drawn at random.
     */
    private byte[] selectAdIds(byte[] bytes, int pConcurrentAds, boolean atStart) {

        if (bytes == null) {
            return new byte[0];
        }

        long now = new Date().getTime();

        RecordStore store = null;

        // Select which ads to show
        Vector available = new Vector();
        for (int i = 0; i < bytes.length; i++) {
            byte id = bytes[i];
            String key = "AdCache" + id;

            int count = 0;
            String placement = null;
            long expiry = 0;

            RecordSaveThread thread = null;
            if ((thread = (RecordSaveThread) cachedAds.get(key)) == null) {
                try {
                    // If the store cannot be opened, count stays 0 and the ad is left out.
                    count = readRecordInt(store = RecordStore.openRecordStore("AdCache" + id, false), 4, 1);
                    placement = readRecordString(store, 3, null);
                    // An absent expiry means the ad never expires.
                    expiry = readRecordLong(store, 5, Long.MAX_VALUE);
                } catch (RecordStoreException e) {
                    // fall through
                } finally {
                    Activation.closeStore(store);
                }
            } else {
                count = parseIntOr(thread.count, 1);
                expiry = parseLongOr(thread.expiry, Long.MAX_VALUE);
                placement = thread.placement;
            }

            if (count > 0 && expiry >= now && ((!"st".equals(placement)) || atStart) && ((!"en".equals(placement)) || (!atStart))) {
                available.addElement(new Byte(id));
            }
        }

        if (pConcurrentAds >= available.size()) {
            return toByteArray(available);
        }

        // If displaying less than the available ads, distribute randomly
        Vector selected = new Vector();

        Random random = new Random();
        // Redraws until it finds an ad not already chosen. The loop ends because this branch runs
        // only when the limit is below the number of candidates; a limit of 0 or less gives an
        // empty result.
        for (int i = 0; i < pConcurrentAds; i++) {
            Byte item = null;
            do {
                item = (Byte) available.elementAt(Activation.randomIndex(random, available.size()));
            } while (selected.contains(item));
            selected.addElement(item);
        }

        return toByteArray(selected);
    }

    /**
     * Returns the record's bytes, or null for a missing store or record. It also returns null for
     * an empty record, as MIDP getRecord does.
     */
    private static byte[] readRecordBytes(RecordStore pStore, int pIndex, byte[] pDefault) {
        try {
            return pStore.getRecord(pIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A missing, empty or non-numeric record gives pDefault.
     */
    private static int readRecordInt(final RecordStore pStore, final int pId, int pDefault) {
        return parseIntOr(readRecordString(pStore, pId, null), pDefault);
    }

    private static int parseIntOr(String pValue, int pDefault) {
        try {
            return Integer.parseInt(pValue);
        } catch (Exception e) {
            return pDefault;
        }
    }

    public static long readRecordLong(final RecordStore pStore, final int pId, final long pDefault) {
        return parseLongOr(readRecordString(pStore, pId, null), pDefault);
    }

    private static long parseLongOr(String pValue, long pDefault) {
        try {
            return Long.parseLong(pValue);
        } catch (Exception e) {
            return pDefault;
        }
    }

    /**
     * Decodes the bytes with the platform default encoding. An empty record reads as pDefault,
     * because getRecord returns null and the String constructor then throws.
     */
    public static String readRecordString(RecordStore pStore, int pIndex, String pDefault) {
        try {
            return new String(pStore.getRecord(pIndex));
        } catch (Exception e) {
            return pDefault;
        }
    }

    /**
     * Writes nothing and returns false if any argument is null. Otherwise it creates the TOC if
     * needed and stores the user name in record 1, the activation key in record 2 and the password
     * in record 3.
     */
    public static boolean saveLogin(String userName, String password, String activationKey) throws RecordStoreException {
        if (userName == null || password == null || activationKey == null) {
            return false;
        }

        RecordStore lStore = null;
        try {
            writeRecordString(lStore = RecordStore.openRecordStore("AdCacheTOC", true), 1, userName);
            writeRecordString(lStore, 2, activationKey);
            writeRecordString(lStore, 3, password);
        } finally {
            Activation.closeStore(lStore);
        }
        return true;
    }

    /**
     * RecordStore ids start at 1 and are handed out in sequence, so a fixed id can only be reached
     * by filling the gap with empty records. For example, writing id 4 to a new store (next id 1)
     * adds empty records 1 to 3 and then the value as 4. An id below the next id is overwritten in
     * place.
     */
    public static void writeRecordBytes(final RecordStore pStore, final int pId, byte[] pValue) throws RecordStoreException {

        // A null value is stored as an empty record.
        if (pValue == null) {
            pValue = new byte[0];
        }

        if (pStore.getNextRecordID() > pId) {
            pStore.setRecord(pId, pValue, 0, pValue.length);
        } else {
            while (pStore.getNextRecordID() < pId) {
                try {
                    pStore.addRecord(new byte[0], 0, 0);
                } catch (RecordStoreException e) {
                    throw new RecordStoreException("Failed at addRecord part 1.\n\n" + e);
                }
            }
            try {
                pStore.addRecord(pValue, 0, pValue.length);
            } catch (RecordStoreException e) {
                throw new RecordStoreException("Failed at addRecord part 2.\n\n" + e);
            }
        }
    }

    private static void writeRecordInt(final RecordStore pStore, final int pId, final int pValue) throws RecordStoreException {
        writeRecordString(pStore, pId, Integer.toString(pValue));
    }

    /**
     * A null value becomes an empty record, which the read helpers later return as their default.
     */
    public static void writeRecordString(final RecordStore pStore, final int pId, final String pValue) throws RecordStoreException {
        byte[] value = null;
        if (pValue != null) {
            value = pValue.getBytes();
        }
        writeRecordBytes(pStore, pId, value);
    }

    private static byte[] toByteArray(Vector pVector) {
        byte[] bytes = new byte[pVector.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = ((Byte) pVector.elementAt(i)).byteValue();
        }
        return bytes;
    }

    public AdCache(Activation pScreen) {
        screen = pScreen;
    }

    /**
     * A menu-options body is kept for storeAds(). A binary-xhtml or image body is packed into a
     * cache payload and saved. Any other type is ignored.
     */
    @Override
    public final void receive(Hashtable pHeaders, String pType, long pLength, InputStream pInputStream) throws IOException {
        if (pType.equals("application/vnd.hovr.menu+options")) {
            menuHeaders = pHeaders;
            menuOptions = new byte[(int) pLength];

            Activation.readFully(pInputStream, 0, menuOptions);
        } else if (pType.equals("application/vnd.hovr.binary+xhtml") || pType.startsWith("image")) {

            String countString = (String) pHeaders.get("Count");
            String ids = (String) pHeaders.get("TransactionIDs");
            String category = (String) pHeaders.get("GamePlacement");
            String expiry = (String) pHeaders.get("ExpiryDate");

            // Payload layout: the Activation.cacheHeader bytes, then each header as a UTF key and
            // value, an empty UTF string marking the end, the type as UTF, the body length as a
            // long, and then the body bytes.
            ExposedByteStream buffer = new ExposedByteStream(pHeaders.size() * 30);
            DataOutputStream out = new DataOutputStream(buffer);

            for (int i = 0; i < Activation.cacheHeader.length; i++) {
                out.writeByte(Activation.cacheHeader[i]);
            }

            Enumeration enumeration = pHeaders.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                String value = (String) pHeaders.get(key);
                out.writeUTF(key);
                out.writeUTF(value);
            }

            out.writeUTF("");
            out.writeUTF(pType);
            out.writeLong(pLength);

            // The array is sized for the serialized headers plus the body plus 64 more bytes, and
            // the body is read in straight after the headers.
            byte[] payload = new byte[buffer.getCount() + (int) pLength + 64];
            System.arraycopy(buffer.getBuffer(), 0, payload, 0, buffer.getCount());

            Activation.readFully(pInputStream, buffer.getCount(), payload);
            recordIndex++;
            pendingIds.addElement(new Byte(recordIndex));

            RecordSaveThread thread = new RecordSaveThread("AdCache" + recordIndex, screen.getContext(), ids, category, countString, expiry, pType, payload);
            // "mx" and "st" ads stay in memory until runCachedAds() runs them. Any other ad is
            // saved at once on the worker, after the previous worker has finished and had any
            // error rethrown.
            if ("mx".equals(category) || "st".equals(category)) {
                cachedAds.put("AdCache" + recordIndex, thread);
            } else {
                joinWorker();
                worker = thread;
                worker.start();
            }
        }
    }

    /**
     * Waits for the last save, then writes the TOC from the collected indexes and menu headers.
     * Any failure is rethrown as a RuntimeException. The finally block always clears the batch
     * state, so the next batch must start with beginPending() again.
     */
    public final void storeAds() {
        joinWorker();

        RecordStore store = null;

        try {
            // Create store of ad store indexes
            store = RecordStore.openRecordStore("AdCacheTOC", true);

            byte[] indexes = toByteArray(pendingIds);

            writeRecordBytes(store, 4, indexes);
            // Clears the cache-entry log that saveCacheEntry() appends to.
            writeRecordString(store, 5, "");
            writeRecordString(store, 6, Long.toString(new Date().getTime()));
            writeRecordString(store, 7, (String) menuHeaders.get("Interval"));
            writeRecordString(store, 8, (String) menuHeaders.get("ConcurrentAds"));
            writeRecordString(store, 9, (String) menuHeaders.get("MaxReports"));
            writeRecordInt(store, 10, 0);
            writeRecordBytes(store, 11, menuOptions);

            showImmediately = Activation.parseBoolean((String) menuHeaders.get("ShowAdsImmediately"), true);
        } catch (RecordStoreException e) {
            throw new RuntimeException("Failed to create record store.\n\n" + e.toString());
        } catch (Exception e) {
            throw new RuntimeException("Error encountered caching ads.\n\n" + e.toString());
        } finally {
            menuHeaders = null;
            pendingIds = null;
            menuOptions = null;
            Activation.closeStore(store);
        }
    }

    public final void beginPending() {
        pendingIds = new Vector();
    }

    @Override
    public final void begin() {
    }

    @Override
    public final void succeed() {
        // When ads are not to be shown at once, restoreAds() is never called. In that case, or
        // when no ad could be shown, an "a=0" entry is logged and the controller moves on.
        if (!showImmediately || !restoreAds(screen, true)) {
            saveCacheEntry('a', "0");
            screen.getController().proceed();
        }
    }

    @Override
    public final void fail(Exception pException) {
        // A security error takes a separate handler. Any other failure is logged and reported, and
        // the screen is then replaced with a prompt and the Goto Game command.
        if (pException instanceof SecurityException) {
            screen.handleSecurityError();
        } else {
            saveCacheEntry('a', "0");
            screen.handleError(pException);
            screen.deleteAll();
            screen.setTitle("Info");
            screen.append("Please press Goto Game to continue.");
            screen.addCommand(screen.gotoGameCommand);
        }
    }

    /**
     * Rethrows an interrupt or the worker's own error as a RuntimeException. In that case worker
     * is not cleared.
     */
    private void joinWorker() {
        if (worker != null) {
            if (worker.isAlive()) {
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e.toString());
                }
            }
            Throwable error = worker.getError();
            if (error != null) {
                throw new RuntimeException(error.toString());
            }

            worker = null;
        }
    }

    /**
     * Runs each held save thread on the calling thread, in Hashtable order. Entries are not
     * removed, so a second call runs them all again.
     */
    public final void runCachedAds() {
        Enumeration elements = cachedAds.elements();
        while (elements.hasMoreElements()) {
            RecordSaveThread thread = (RecordSaveThread) elements.nextElement();
            thread.run();
        }
    }
}
