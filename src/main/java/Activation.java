/*
 * A Form that runs the ad screens around a game. start shows it and fetches a package from the
 * configured server URL on a new thread. handleResponse either appends a text reply or splits the
 * binary package into marker-prefixed parts, hands them to the ad cache and then stores them.
 * showAds and showNextAd page through cached ad record stores one Continue at a time, and proceed
 * ends that run by quitting at exit or by building a menu from the cached menu options. The
 * atStart flag, set by start, verify and showAds, picks the 's' or 'e' prefix in setID and decides
 * what proceed does, while menu choices arrive through select and the login and help screens
 * return to the stored menu through commandAction.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Activation extends Form implements CommandListener {

    // The marker that starts a start package and each cached ad.
    public static final byte[] cacheHeader = {'H', 'O', 'V', 'R', 1};

    /**
     * Offered only by handleSecurityError; choosing it restarts the wrapper.
     */
    final Command gotoGameCommand = new Command("Goto Game", Command.OK, 1);
    private final Command nextCommand = new Command("Continue", Command.OK, 1);
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    private final Command okCommand = new Command("OK", Command.OK, 1);

    private final MIDlet midlet;
    private final Display display;
    /**
     * One cache for the life of this form: start opens it for receiving, handleResponse fills and
     * stores it, and showNextAd and proceed read from it.
     */
    private final AdCache adCache = new AdCache(this);
    private final String url;
    /**
     * Sent as the X-Activation-Key request header when not null, and passed with the login to
     * saveLogin.
     */
    private String key;
    private WRAPPER wrapper;
    /**
     * True while the ads belong to the start of play and false at exit: setID prefixes 's' or 'e'
     * by it, and proceed quits when it is false.
     */
    private boolean atStart;
    /**
     * Ids still to show, read at adIndex; each id n names the record store "AdCache" + n, so id 2
     * opens "AdCache2".
     */
    private byte[] adIds;
    private int adIndex;
    private Gauge progress;
    /**
     * Set by proceed; OK and Back return here, so it is null until a menu has been built.
     */
    private MenuCanvas menu;
    private TextField nameField;
    private TextField passwordField;

    public Activation(MIDlet pMidlet) {
        super("hovr");
        midlet = pMidlet;
        display = Display.getDisplay(pMidlet);
        // Null when the application property is absent.
        url = pMidlet.getAppProperty("Hovr-Server-URL");
        setCommandListener(this);
    }

    public final void setKey(String pKey) {
        key = pKey;
    }

    public final void attach(WRAPPER pWrapper) {
        wrapper = pWrapper;
    }

    public final String getContext() {
        return url;
    }

    public final Activation getController() {
        return this;
    }

    public final void start() {
        atStart = true;
        display.setCurrent(this);
        // beginPending runs before the loader thread exists, so the cache is ready before any part
        // can arrive; the fetch then runs on its own thread so this form stays on screen while it
        // waits.
        adCache.beginPending();
        UrlAdLoader loader = new UrlAdLoader(this, url, "application/vnd.hovr.package");
        loader.setListener(new ChainedOutcome(this, adCache));
        new Thread(loader).start();
    }

    public final void verify() {
        atStart = false;
        // Asks for ads with atStart false; when restoreAds reports none, the wrapper quits at once
        // and no ad screen appears.
        if (!adCache.restoreAds(this, false)) {
            wrapper.quit();
        }
    }

    /**
     * Opens pUrl, hands the open stream to pHandler, and closes stream and connection in every
     * outcome, ignoring close failures. The length is cast to int, so an unknown length arrives as
     * -1.
     */
    public static void fetch(Activation pScreen, ResponseHandler pHandler, String pUrl, String pType) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(pUrl);
            // Request headers must be set here, before getResponseCode moves the connection into
            // the connected state.
            connection.setRequestProperty("Accept", pType);
            if (pScreen.key != null) {
                connection.setRequestProperty("X-Activation-Key", pScreen.key);
            }
            int status = connection.getResponseCode();
            // Any status but 200 fails the fetch; a 503, for example, raises an IOException naming
            // 503 and the URL.
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status + " from " + pUrl);
            }
            in = connection.openInputStream();
            // The handler must finish with the stream before it returns, since the finally block
            // closes it.
            pHandler.onResponse((int) connection.getLength(), connection.getType(), connection.getEncoding(), in);
        } catch (IOException e) {
            // Checked failures leave as unchecked ones that carry only the message text.
            throw new RuntimeException(e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /**
     * A text reply is read to its end byte by byte and shown as UTF-8 text. Anything else must be
     * a package: the marker, then parts, each made of name/value header pairs ending in an empty
     * name, a UTF type, a long length and that many bytes.
     */
    public final void handleResponse(int pLength, String pType, String pEncoding, InputStream pInputStream) {
        try {
            if (pType != null && pType.startsWith("text")) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                int ch;
                while ((ch = pInputStream.read()) != -1) {
                    text.write(ch);
                }
                append(new String(text.toByteArray(), "UTF-8"));
                return;
            }
            DataInputStream data = readCacheHeader(pInputStream);
            Hashtable headers;
            // A null from readPartHeaders means the stream ended cleanly between parts.
            while ((headers = readPartHeaders(data)) != null) {
                String type = data.readUTF();
                long length = data.readLong();
                LimitedInputStream part = new LimitedInputStream(data, length);
                adCache.receive(headers, type, length, part);
                // Reading the part to -1 after receive puts the next loop on the next part's
                // headers, however much receive consumed.
                while (part.read() != -1) {
                    // skip what the cache left unread
                }
            }
            // Only reached once every part is read; an IOException earlier skips storing.
            adCache.storeAds();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // Reads the marker that starts a start package and each cached ad; the parts follow.
    private static DataInputStream readCacheHeader(InputStream pInputStream) throws IOException {
        DataInputStream data = new DataInputStream(pInputStream);
        byte[] header = new byte[cacheHeader.length];
        readFully(data, 0, header);
        // readFully does not fail on a short stream, but a truncated header keeps a 0 in its last
        // slot, and the marker's last byte is 1, so the check still rejects it.
        for (int i = 0; i < header.length; i++) {
            if (header[i] != cacheHeader[i]) {
                throw new IOException("Not a start package or cached ad");
            }
        }
        return data;
    }

    // Reads a part's headers; null at the end of the stream.
    private static Hashtable readPartHeaders(DataInputStream pData) throws IOException {
        // Only an EOF on the first name counts as the end; an EOF inside the pairs propagates. An
        // empty first name gives an empty table, not null, so a part may carry no headers. The
        // names "Count", "2", "" give {Count=2}, and a repeated name keeps its last value.
        Hashtable headers = new Hashtable();
        String name;
        try {
            name = pData.readUTF();
        } catch (EOFException e) {
            return null;
        }
        while (name.length() > 0) {
            headers.put(name, pData.readUTF());
            name = pData.readUTF();
        }
        return headers;
    }

    /**
     * Fills pBuffer from pOffset until it is full or read returns 0 or -1, without throwing on a
     * short stream; a 10-byte buffer fed 4 bytes ends with bytes 4 to 9 unchanged.
     */
    public static void readFully(InputStream pInputStream, int pOffset, byte[] pBuffer) throws IOException {
        int count;
        while (pOffset < pBuffer.length && (count = pInputStream.read(pBuffer, pOffset, pBuffer.length - pOffset)) > 0) {
            pOffset += count;
        }
    }

    /**
     * Accepts null and swallows any exception from closing.
     */
    public static void closeStore(RecordStore pStore) {
        try {
            if (pStore != null) {
                pStore.closeRecordStore();
            }
        } catch (Exception e) {
            // already closed
        }
    }

    /**
     * Gives 0 to pCount - 1; a pCount of 0 or below makes nextInt throw IllegalArgumentException.
     */
    public static int randomIndex(Random pRandom, int pCount) {
        return pRandom.nextInt(pCount);
    }

    /**
     * Null gives pDefault, but any other text decides on its own: " TRUE " gives true and "yes"
     * gives false even when pDefault is true.
     */
    public static boolean parseBoolean(String pValue, boolean pDefault) {
        if (pValue == null) {
            return pDefault;
        }
        return "true".equalsIgnoreCase(pValue.trim());
    }

    public final void showProgress() {
        // The null check keeps a second call from adding a second gauge.
        if (progress == null) {
            progress = new Gauge("Loading", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            append(progress);
        }
    }

    public final void hideProgress() {
        // Compares by identity; once the gauge is deleted, progress is null and the loop condition
        // ends the scan, so the index shift after delete does no harm.
        for (int i = 0; progress != null && i < size(); i++) {
            if (get(i) == progress) {
                delete(i);
                progress = null;
            }
        }
    }

    public final void reportError(Exception pException) {
        handleError(pException);
    }

    public final void handleError(Exception pException) {
        // The alert shows over this form and returns to it when dismissed; an exception with no
        // message gives an alert with no text.
        display.setCurrent(new Alert("Error", pException.getMessage(), null, AlertType.ERROR), this);
    }

    public final void handleSecurityError() {
        // Replaces everything on the form, so any gauge or ad content goes, then offers Goto Game.
        deleteAll();
        setTitle("Info");
        append("Network access was refused. Please press Goto Game to continue.");
        addCommand(gotoGameCommand);
    }

    public final void setID(String pId) {
        AdCache.saveCacheEntry(atStart ? 's' : 'e', pId);
    }

    /**
     * Resets the cursor and shows the first ad; an empty array goes straight to proceed.
     */
    public final void showAds(byte[] pIds, boolean pAtStart) {
        atStart = pAtStart;
        adIds = pIds;
        adIndex = 0;
        showNextAd();
    }

    private void showNextAd() {
        // Past the last id the run is over and proceed decides what follows.
        if (adIndex >= adIds.length) {
            proceed();
            return;
        }
        // adIndex moves on before loading, so an id whose store is missing is skipped by the
        // recursive call below. The byte id is added as a decimal number, so -3 would give
        // "AdCache-3".
        Object[] ad = adCache.loadAdStore(this, "AdCache" + adIds[adIndex++]);
        if (ad == null) {
            showNextAd();
            return;
        }
        deleteAll();
        setTitle("Advertisement");
        try {
            // ad[1] holds one stored part in the package layout: the marker, headers that are read
            // and discarded, the type, the length and the content.
            DataInputStream data = readCacheHeader(new ByteArrayInputStream((byte[]) ad[1]));
            readPartHeaders(data);
            String type = data.readUTF();
            byte[] content = new byte[(int) data.readLong()];
            readFully(data, 0, content);
            // Image types become a centred image with the type as alternative text; anything else
            // is decoded as UTF-8 text.
            if (type.startsWith("image")) {
                append(new ImageItem(null, Image.createImage(content, 0, content.length), Item.LAYOUT_CENTER, type));
            } else {
                append(new String(content, "UTF-8"));
            }
        } catch (Exception e) {
            // Any failure, bad image data included, is shown as text so Continue is still offered.
            append(e.toString());
        }
        // commandAction removes this again before the next ad is built.
        addCommand(nextCommand);
        display.setCurrent(this);
    }

    // Carries the flow on past the ads: the wrapper's game menu at start, the end at exit.
    public final void proceed() {
        // runCachedAds comes first on both paths, before the flow leaves this screen.
        adCache.runCachedAds();
        if (!atStart) {
            wrapper.quit();
            return;
        }
        MenuCommand[] items = null;
        try {
            // The cached menu options: an int count, then for each item a UTF, two ints and three
            // UTFs, in constructor order.
            DataInputStream data = AdCache.openCacheStream();
            items = new MenuCommand[data.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new MenuCommand(data.readUTF(), data.readInt(), data.readInt(), data.readUTF(), data.readUTF(), data.readUTF());
            }
        } catch (Exception e) {
            // A short or missing options record counts as an empty menu.
            items = null;
        }
        // With no usable item the game restarts directly rather than showing an empty menu.
        if (items == null || items.length == 0) {
            wrapper.restart();
            return;
        }
        menu = new MenuCanvas(this, items);
        display.setCurrent(menu);
    }

    public final void select(MenuCommand pCommand) {
        // Dispatches on the item's alt string; an alt that matches none of the five does nothing.
        String alt = pCommand.getAlt();
        if ("cmd:start".equals(alt)) {
            wrapper.restart();
        } else if ("cmd:exit".equals(alt)) {
            wrapper.quit();
        } else if ("cmd:login".equals(alt)) {
            Form loginForm = new Form(pCommand.getLabel());
            // Both fields take up to 32 characters; commandAction reads them when OK is chosen.
            nameField = new TextField("Name", "", 32, TextField.ANY);
            passwordField = new TextField("Password", "", 32, TextField.PASSWORD);
            loginForm.append(nameField);
            loginForm.append(passwordField);
            loginForm.addCommand(okCommand);
            loginForm.addCommand(backCommand);
            loginForm.setCommandListener(this);
            display.setCurrent(loginForm);
        } else if ("cmd:help".equals(alt)) {
            // Help reuses this form: its contents are cleared and Back is removed, then the text
            // at the item's extra URL is fetched on a new thread with a listener chain that is
            // given backCommand.
            deleteAll();
            removeCommand(backCommand);
            setTitle(pCommand.getLabel());
            display.setCurrent(this);
            UrlAdLoader loader = new UrlAdLoader(this, pCommand.getExtra(), "text/plain");
            loader.setListener(new ChainedOutcome(this, new CommandOutcome(this, backCommand)));
            new Thread(loader).start();
        } else if ("cmd:community".equals(alt)) {
            try {
                // The extra string goes to the platform as it is; a refusal is shown as an error
                // alert.
                midlet.platformRequest(pCommand.getExtra());
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    /**
     * Commands from this form and from the login form both arrive here, told apart by identity.
     */
    public final void commandAction(Command pCommand, Displayable pDisplayable) {
        if (pCommand == gotoGameCommand) {
            wrapper.restart();
        } else if (pCommand == nextCommand) {
            // Removed so it does not stay when showNextAd moves on to proceed instead of another
            // ad.
            removeCommand(nextCommand);
            showNextAd();
        } else if (pCommand == okCommand) {
            try {
                // The activation key goes with the login; if saving throws, an alert appears and
                // then returns to the menu.
                AdCache.saveLogin(nameField.getString(), passwordField.getString(), key);
                display.setCurrent(menu);
            } catch (Exception e) {
                display.setCurrent(new Alert("Error", e.getMessage(), null, AlertType.ERROR), menu);
            }
        } else if (pCommand == backCommand) {
            display.setCurrent(menu);
        }
    }
}
