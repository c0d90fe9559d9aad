/*
 * A CallbackTask whose work() asks Activation.fetch for the URL with the expected MIME type,
 * passing itself as the handler. Each response is then handed unchanged to the owner's
 * handleResponse.
 */
import java.io.InputStream;

final class UrlAdLoader extends CallbackTask implements ResponseHandler {

    private final String url;
    private final String mimeType;

    public UrlAdLoader(Activation pScreen, String pUrl, String pMimeType) {
        super(pScreen);
        url = pUrl;
        mimeType = pMimeType;
    }

    @Override
    protected final void work() {
        Activation.fetch(owner, this, url, mimeType);
    }

    @Override
    public final void onResponse(int pContentSize, String pType, String pEncoding, InputStream pInputStream) {
        owner.handleResponse(pContentSize, pType, pEncoding, pInputStream);
    }
}
