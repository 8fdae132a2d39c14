// Stand-in for a Wi-Fi printer (M611) on the network: a loopback TCP server, by default on the
// port TcpConnectionContext connects to, serving each connection with a PiclStreamLink over one
// PiclPrinterCore. Advertised, it registers its NSD service through Robolectric's NsdManager and
// plays the network's part for it: the shadow records discoveries and resolves but answers none,
// so the printer reports its service to each discovery of its type and resolves it to this
// machine's loopback address. It decodes the print jobs it receives into pages.
package standin;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.print.encoder.JsonPageWriter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.monitoringengine.TcpConnectionContext;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;
import com.garderio.printengine.printing.serialization.JsonPrintJobHeader;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiPiclPrinter implements Closeable {

    public static final String Host = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * The DNS-SD service type of raw page-description printers, which the code discovers.
     */
    public static final String ServiceType = "_pdl-datastream._tcp.";

    public final PiclPrinterCore core;
    private final ServerSocket server = new ServerSocket();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    private NsdManager nsdManager;
    private NsdManager.RegistrationListener registration;
    private Thread network;
    /**
     * Discoveries and resolves already answered.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());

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

    /**
     * The service name an M611 announces: its driver name and serial number.
     */
    public String getServiceName() {
        return PrinterData.M611PrinterName + "-" + core.get(PICLProperties.PrinterSerialNumber);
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
     * Registers the printer's service under its name and answers, as the network would, each
     * discovery of its type with the service and each resolve of it with the loopback address
     * and the server's port.
     */
    public void advertise(Context context) {
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(getServiceName());
        service.setServiceType(ServiceType);
        service.setPort(getPort());
        nsdManager = context.getSystemService(NsdManager.class);
        registration = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }
        };
        nsdManager.registerService(service, NsdManager.PROTOCOL_DNS_SD, registration);
        network = new Thread(this::answerDiscoveries, "WifiPiclPrinter network");
        network.setDaemon(true);
        network.start();
    }

    private void answerDiscoveries() {
        ShadowNsdManager shadow = Shadow.extract(nsdManager);
        while (true) {
            NsdServiceInfo service = shadow.getRegisteredServiceInfo(registration);
            if (service != null) {
                try {
                    List<NsdManager.DiscoveryListener> discoveries = shadow.getDiscoveryListeners(service.getServiceType());
                    for (NsdManager.DiscoveryListener discovery : discoveries == null ? List.<NsdManager.DiscoveryListener>of() : discoveries) {
                        if (answered.add(discovery))
                            discovery.onServiceFound(describe(service, false));
                    }
                    List<NsdManager.ResolveListener> resolves = shadow.getResolveListeners(service);
                    for (NsdManager.ResolveListener resolve : resolves == null ? List.<NsdManager.ResolveListener>of() : resolves) {
                        if (answered.add(resolve))
                            resolve.onServiceResolved(describe(service, true));
                    }
                } catch (ConcurrentModificationException e) {
                    // the code started or stopped a discovery meanwhile: look again
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private NsdServiceInfo describe(NsdServiceInfo service, boolean resolved) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(service.getServiceName());
        info.setServiceType(service.getServiceType());
        if (resolved) {
            info.setHost(InetAddress.getLoopbackAddress());
            info.setPort(service.getPort());
        }
        return info;
    }

    private void stopAdvertising() {
        if (network != null) {
            network.interrupt();
            network = null;
            nsdManager.unregisterService(registration);
        }
    }

    /**
     * Switches the printer off as a power cut would: its service leaves the network, new
     * connections are refused and the open ones go silent.
     */
    public void turnOff() throws IOException {
        core.setAnswering(false);
        stopAdvertising();
        server.close();
    }

    /**
     * The pages of the whole jobs received so far, in order.
     */
    public List<PrintJobDecoder.Page> pages() throws IOException {
        byte[] data = core.printData();
        List<PrintJobDecoder.Page> pages = new ArrayList<>();
        int start = 0;
        int end;
        while ((end = jobEnd(data, start)) > start) {
            pages.addAll(PrintJobDecoder.decode(Arrays.copyOfRange(data, start, end)).pages);
            start = end;
        }
        return pages;
    }

    /**
     * Waits until the whole jobs received hold at least the given number of pages.
     */
    public List<PrintJobDecoder.Page> awaitPages(int count, long timeoutMillis) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<PrintJobDecoder.Page> pages = pages();
        while (pages.size() < count && System.currentTimeMillis() < deadline) {
            core.awaitPrintData(core.printData().length + 1, deadline - System.currentTimeMillis());
            pages = pages();
        }
        return pages;
    }

    /**
     * End of the M611 job that starts at the given offset: its header block announces the page
     * blocks that follow. The start itself while the job has not all arrived.
     */
    private static int jobEnd(byte[] data, int start) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int identifier = JsonPageWriter.JOB_BLOCK_IDENTIFIER.length;
        int at = start;
        int blocks = 1;
        for (int block = 0; block < blocks; block++) {
            if (data.length < at + identifier + 4)
                return start;
            int length = in.getInt(at + identifier);
            if (data.length < at + identifier + 4 + length)
                return start;
            if (block == 0)
                blocks += new ObjectMapper().readTree(data, at + identifier + 4, length).get(JsonPrintJobHeader.PAGE_COUNT).asInt();
            at += identifier + 4 + length;
        }
        return at;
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
        stopAdvertising();
        server.close();
        dropConnections();
    }
}
