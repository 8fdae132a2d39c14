// Stand-in for the printer end of one PICL byte stream (a TCP connection, an RFCOMM socket): cuts
// what arrives into PICL packets for the printer core, passes every byte between packets to it as
// print data, and writes the core's packets back.
package standin;

import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PiclStreamLink implements PiclPrinterCore.Link, Runnable {

    private static final byte[] GUID = PacketIdentiferGUID.JSONIdentifierGUID;

    private final PiclPrinterCore core;
    private final InputStream in;
    private final OutputStream out;
    private final Closeable connection;

    private byte[] buffer = new byte[8192];
    private int count;

    public PiclStreamLink(PiclPrinterCore core, InputStream in, OutputStream out, Closeable connection) {
        this.core = core;
        this.in = in;
        this.out = out;
        this.connection = connection;
    }

    @Override
    public synchronized void send(byte[] packet) throws IOException {
        out.write(packet);
        out.flush();
    }

    /**
     * Serves the stream until it ends, then closes the connection.
     */
    @Override
    public void run() {
        core.opened(this);
        try {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) >= 0) {
                if (count + read > buffer.length)
                    buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, count + read));
                System.arraycopy(chunk, 0, buffer, count, read);
                count += read;
                split();
            }
        } catch (IOException e) {
            // the connection was closed
        } finally {
            core.closed(this);
            try {
                connection.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * Hands on every whole packet and all print data in the buffer. Bytes that could be the start
     * of a packet identifier wait for more data.
     */
    private void split() throws IOException {
        while (count > 0) {
            int packetAt = indexOfGuid();
            if (packetAt != 0) {
                int printData = packetAt > 0 ? packetAt : count - guidPrefixAtEnd();
                if (printData == 0)
                    return;
                core.receivePrintData(buffer, 0, printData);
                consume(printData);
                continue;
            }
            if (count < 20)
                return;
            int length = ByteBuffer.wrap(buffer, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (count < 20 + length)
                return;
            byte[] packet = Arrays.copyOf(buffer, 20 + length);
            consume(20 + length);
            core.receive(this, packet);
        }
    }

    private int indexOfGuid() {
        for (int i = 0; i + GUID.length <= count; i++) {
            if (Arrays.equals(buffer, i, i + GUID.length, GUID, 0, GUID.length))
                return i;
        }
        return -1;
    }

    /**
     * Length of the longest end of the buffer that begins the identifier.
     */
    private int guidPrefixAtEnd() {
        for (int length = Math.min(GUID.length - 1, count); length > 0; length--) {
            if (Arrays.equals(buffer, count - length, count, GUID, 0, length))
                return length;
        }
        return 0;
    }

    private void consume(int length) {
        System.arraycopy(buffer, length, buffer, 0, count - length);
        count -= length;
    }
}
