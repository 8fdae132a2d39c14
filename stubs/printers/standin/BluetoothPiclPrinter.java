// Stand-in for a Bluetooth Classic label printer (M611) reached over PICL: a device of Robolectric's
// BluetoothAdapter, bonded or found by a discovery scan (the ACTION_FOUND broadcast), whose RFCOMM
// socket is Robolectric's BluetoothSocket with the printer on the other end of its pipes, served by
// a PiclStreamLink over a PiclPrinterCore.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Robolectric hands every caller of createRfcommSocketToServiceRecord the same socket, whatever
 * the device or service record, until ShadowBluetoothDevice.reset, and a closed socket never
 * connects again; so one printer at a time serves it. The printer holds each connect until it has
 * looked at it: a bonded printer accepts it, any other refuses it as an unpaired device's socket
 * fails. Once the code closes the socket, the printer ends its side and offers a fresh socket.
 */
public class BluetoothPiclPrinter implements Closeable {
    public final String name;
    public final String address;
    public final PiclPrinterCore core = new PiclPrinterCore();
    public final BluetoothDevice device;

    private final Application application = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter;
    private final Thread watcher;
    private volatile boolean running = true;
    private volatile boolean bonded;
    private boolean wasDiscovering;
    private BluetoothSocket socket;
    private Connection connection;

    /**
     * A printer in range of the adapter (which it switches on), not bonded.
     */
    public BluetoothPiclPrinter(String name, String address) throws IOException {
        this.name = name;
        this.address = address;
        adapter = application.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        offerSocket();
        watcher = new Thread(this::watch, "BluetoothPiclPrinter:" + address);
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Pairs the printer with the device: it is bonded and among the adapter's bonded devices.
     */
    public void bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
        devices.add(device);
        shadowOf(adapter).setBondedDevices(devices);
        bonded = true;
    }

    public boolean isBonded() {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Whether a connection is being served.
     */
    public synchronized boolean isConnected() {
        return connection != null;
    }

    /**
     * Switches the printer off: its connection ends and later connects fail.
     */
    @Override
    public void close() throws IOException {
        running = false;
        try {
            watcher.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            if (connection != null) {
                connection.close();
                connection = null;
            }
            refuse();
        }
    }

    /**
     * Fails the connect the code is making or will make, as a printer out of reach does.
     */
    private void refuse() throws IOException {
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        socket.close();
    }

    /**
     * Follows the adapter and the socket: a bond the code removed leaves the bonded devices, a
     * scan the code started finds the printer, a connect is accepted or refused, and a socket the
     * code closed ends the connection.
     */
    private void watch() {
        while (running) {
            try {
                if (bonded && !isBonded()) {
                    bonded = false;
                    Set<BluetoothDevice> devices = new HashSet<>(adapter.getBondedDevices());
                    devices.remove(device);
                    shadowOf(adapter).setBondedDevices(devices);
                }
                boolean discovering = adapter.isDiscovering();
                if (discovering && !wasDiscovering) {
                    application.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, name)
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                }
                wasDiscovering = discovering;
                serveSocket();
                Thread.sleep(10);
            } catch (InterruptedException | IOException e) {
                return;
            }
        }
    }

    private synchronized void serveSocket() throws IOException {
        if (connection == null && socket.isConnected()) {
            if (isBonded()) {
                connection = new Connection(shadowOf(socket));
                shadowOf(socket).unblockConnect();
            } else {
                refuse();
                offerSocket();
            }
        } else if (connection != null && !socket.isConnected()) {
            connection.close();
            connection = null;
            offerSocket();
        }
    }

    /**
     * Makes the socket the code's next createRfcommSocketToServiceRecord gets, with its connect
     * held until the printer has looked at it.
     */
    private void offerSocket() throws IOException {
        ShadowBluetoothDevice.reset();
        socket = device.createRfcommSocketToServiceRecord(null);
        shadowOf(socket).blockConnect();
    }

    /**
     * The printer's end of one connection. A pipe fails a read once the thread that last wrote to
     * it has ended, which a radio link does not do: the printer reads on while the connection is
     * open, and writes everything from one thread of its own that lives as long as the connection.
     */
    private final class Connection implements Closeable {
        private final ShadowBluetoothSocket socket;
        private final LinkedBlockingQueue<byte[]> outgoing = new LinkedBlockingQueue<>();
        private volatile boolean open = true;

        Connection(ShadowBluetoothSocket socket) {
            this.socket = socket;
            InputStream in = new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    while (true) {
                        try {
                            return socket.getOutputStreamSink().read(b, off, len);
                        } catch (IOException e) {
                            if (!open)
                                return -1;
                            pause();
                        }
                    }
                }
            };
            OutputStream out = new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    outgoing.add(Arrays.copyOfRange(b, off, off + len));
                }
            };
            start(new PiclStreamLink(core, in, out, this), "link");
            start(this::send, "writer");
        }

        private void start(Runnable runnable, String role) {
            Thread thread = new Thread(runnable, "BluetoothPiclPrinter " + role);
            thread.setDaemon(true);
            thread.start();
        }

        private void send() {
            try {
                while (open) {
                    byte[] bytes = outgoing.poll(100, TimeUnit.MILLISECONDS);
                    if (bytes != null) {
                        socket.getInputStreamFeeder().write(bytes);
                        socket.getInputStreamFeeder().flush();
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the connection ended
            }
        }

        private void pause() throws IOException {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }

        /**
         * Ends the printer's side: the code reads the end of the stream.
         */
        @Override
        public void close() throws IOException {
            open = false;
            socket.getInputStreamFeeder().close();
            socket.getOutputStreamSink().close();
        }
    }
}
