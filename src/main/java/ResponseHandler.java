/*
 * Callback interface through which an implementer receives a response body stream with its size,
 * type and encoding.
 */
import java.io.InputStream;

interface ResponseHandler {

    void onResponse(int pContentSize, String pType, String pEncoding, InputStream pInputStream);
}
