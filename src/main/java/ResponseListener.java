/*
 * Callback interface that receives a response's headers, type, length and body stream, and may
 * fail with IOException.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

interface ResponseListener {

    void receive(Hashtable pHeaders, String pType, long pLength, InputStream pInputStream) throws IOException;
}
