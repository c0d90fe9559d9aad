/*
 * A LCDUI Command that carries three extra strings (key, alt and extra), fixed at construction and
 * read back through getters. The short constructor leaves key and extra null.
 */
import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {

    private final String key;

    private final String extra;
    private final String alt;

    public MenuCommand(String pKey, int pType, int pPriority, String pAlt, String pExtra, String pLabel) {
        super(pLabel, pType, pPriority);
        key = pKey;
        alt = pAlt;
        extra = pExtra;
    }

    /**
     * Passes the arguments on in the long constructor's order, with null for key and extra.
     */
    public MenuCommand(String pAlt, String pLabel, int pType, int pPriority) {
        this(null, pType, pPriority, pAlt, null, pLabel);
    }

    public final String getKey() {
        return key;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getAlt() {
        return alt;
    }
}
