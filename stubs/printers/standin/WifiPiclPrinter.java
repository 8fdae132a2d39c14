// Stand-in for a Wi-Fi printer (M611) on the network: a loopback TCP server, by default on the
// port TcpConnectionContext connects to, serving each connection with a PiclStreamLink over one
// PiclPrinterCore.
package standin;

import com.garderio.printengine.monitoringengine.TcpConnectionContext;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiPiclPrinter implements Closeable {

    public static final String Host = InetAddress.getLoopbackAddress().getHostAddress();

    public final PiclPrinterCore core;
    private final ServerSocket server = new ServerSocket();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    public WifiPiclPrinter(PiclPrinterCore core) throws IOException {
        this(core, new TcpConnectionContext(Host).getPort());
    }

    /**
     * Port 0 takes any free port.
     */
    public WifiPiclPrinter(PiclPrinterCore core, int port) throws IOException {
        this.core = core;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(Host, port));
        Thread acceptor = new Thread(this::accept, "WifiPiclPrinter:" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public TcpConnectionContext getConnectionContext() {
        return new TcpConnectionContext(Host, getPort());
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                connections.add(socket);
                Thread link = new Thread(new PiclStreamLink(core, socket.getInputStream(), socket.getOutputStream(), socket), "WifiPiclPrinter link");
                link.setDaemon(true);
                link.start();
            }
        } catch (IOException e) {
            // the server was closed
        }
    }

    /**
     * Closes every open connection from the printer's side; the server keeps listening.
     */
    public void dropConnections() throws IOException {
        for (Socket socket : connections) {
            socket.close();
            connections.remove(socket);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        dropConnections();
    }
}
