/*
 * Byte output stream that exposes its internal buffer and byte count, so written bytes can be read
 * without the copy that toByteArray makes.
 */
import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
	
    public ExposedByteStream(int capacity) {
        super(capacity);
    }
    public final byte[] getBuffer() {
        return this.buf;
    }
    public final int getCount() {
        return this.count;
    }
}
