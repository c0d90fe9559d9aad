/*
 * Input stream wrapper that lets at most length bytes through from its source. It counts the bytes
 * actually delivered by read and skip, and getBytesRead reports that count. Once the count reaches
 * the limit, every read returns -1 without touching the source.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
        private final InputStream source;
        private final int length;
        private int bytesRead;

        public LimitedInputStream(InputStream source, long length) {
            this.source = source;
            this.length = (int)length;
        }

        public final int read() throws IOException {
            if (this.bytesRead >= this.length) {
                return -1;
            }
            int result = this.source.read();
            if (result != -1) {
                this.bytesRead++;
            }
            return result;
        }

        public final int read(byte[] buffer, int offset, int length) throws IOException {
            if (this.bytesRead >= this.length) {
                return -1;
            }
            int bytesLeft = this.length - this.bytesRead;
            // Clamps the request to what remains. With a limit of 10, 7 bytes already read and a
            // request of 8, only 3 bytes are asked for.
            if (length + this.bytesRead >= this.length) {
                length = bytesLeft;
            }
            int bytes = this.source.read(buffer, offset, length);
            // A source result of -1 or 0 leaves the count unchanged.
            if (bytes > 0) {
                this.bytesRead = this.bytesRead + bytes;
            }
            return bytes;
        }

        public final long skip(long n) throws IOException {
            long bytesLeft = this.length - this.bytesRead;
            // Clamps the skip the same way, then counts only what the source really skipped.
            if (n + this.bytesRead > this.length) {
                n = bytesLeft;
            }
            long result = this.source.skip(n);
            this.bytesRead = this.bytesRead + (int)result;
            return result;
        }

        public final int getBytesRead() {
            return this.bytesRead;
        }
    }
