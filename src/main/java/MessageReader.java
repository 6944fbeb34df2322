/*
 * Reads a socket stream on its own thread and appends the bytes to a shared ByteArrayOutputStream.
 * busy is raised around each append so the consuming side can tell a write is in progress. stop()
 * ends the loop only once the current blocking read returns.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/**
 * Поток чтения сокета: складывает пришедшие байты в buffer,
 * busy - пока пишет в него.
 */
public final class MessageReader implements Runnable {
    public volatile boolean busy;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataInputStream input;
    private final byte[] chunk;
    private volatile boolean running = true;

    public MessageReader(DataInputStream input, int bufferSize) {
        this.input = input;
        chunk = new byte[bufferSize];
    }

    public void run() {
        try {
            int n;
            // The loop ends on stop, at end of stream (read returns -1), or at once if bufferSize
            // is 0, since read then returns 0.
            while (running && (n = input.read(chunk)) > 0) {
                busy = true;
                buffer.write(chunk, 0, n);
                busy = false;
            }
        } catch (Exception ignored) {
        }
        // Cleared again so an exception thrown during write cannot leave busy stuck at true.
        busy = false;
    }

    public void stop() {
        running = false;
    }
}
