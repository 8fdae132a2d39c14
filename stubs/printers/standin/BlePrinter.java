// Stands in for a Bluetooth LE label printer (M211 with the compact property protocol, M611 with
// PICL answered by the PICL stand-in's core): it advertises through Robolectric's
// BluetoothLeScanner and is the GATT peer behind ShadowBluetoothGatt.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.garderio.printengine.ble.BleDeviceConnection;
import com.garderio.printengine.ble.BlePiclState.PropertyKey;
import com.garderio.printengine.ble.JSONApolloPICLObject;
import com.garderio.printengine.ble.PiclDataProcessor;
import com.garderio.printengine.common.PrinterData;
import com.garderio.printengine.labelpartsdb.LabelPartInfo;
import com.garderio.printengine.labelpartsdb.LabelZoneInfo;
import com.garderio.printengine.labelpartsdb.ZoneType;
import com.garderio.printengine.monitoringengine.constants.PICLProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The printer keeps its properties as the compact protocol's id -> value text. It answers a
 * subscribe with the subscribed values and then notifies every change of a subscribed property,
 * from its own thread, chunked like the app's writes. A print-job datagram starts with the job's
 * UUID (16 bytes, most significant half first, each half big-endian); the printer keeps the
 * datagram and reports "uuid:Successful" (or ":Failed" while a fault is set) in PrintJobIdAndStatus.
 * An M611 hands its PICL packets, decompressed, and its print data to a PiclPrinterCore and
 * indicates the core's packets.
 */
public class BlePrinter implements PiclPrinterCore.Link {
    /**
     * The status a session write gets while another session owns the printer.
     */
    public static final int SESSION_OWNED_ELSEWHERE = BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION;

    /**
     * Gives the project's characteristic ids, which are instance fields of the connection.
     */
    private static final BleDeviceConnection IDS = new BleDeviceConnection(null, null, null);

    private static final PropertyKey[] FAULTS = {PropertyKey.FatalError, PropertyKey.LowPowerError,
            PropertyKey.CutError, PropertyKey.MediaIsInvalid, PropertyKey.SubstrateRemainingOut};

    public final String name;
    public final String address;
    /**
     * The PICL printer of an M611, null for the compact protocol.
     */
    public final PiclPrinterCore core;
    public final Map<String, String> properties = new HashMap<>();
    public final Set<String> subscribed = new LinkedHashSet<>();
    public final List<byte[]> receivedDatagrams = Collections.synchronizedList(new ArrayList<>());
    public byte[] owner;
    public int cuts;
    public int feeds;
    /**
     * A print-job chunk with this packet number is refused once, so the app resends from its
     * last checkpoint; -1 refuses none.
     */
    public int refuseJobPacket = -1;
    /**
     * Out of range, a connection attempt ends as Android ends one that timed out.
     */
    public boolean inRange = true;

    private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ble-printer");
        thread.setDaemon(true);
        return thread;
    });
    private final ChunkedPacket requestChunks = new ChunkedPacket();
    private final ChunkedPacket jobChunks = new ChunkedPacket();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic response;
    private volatile boolean indicating;
    private volatile int mtu = 23;

    /**
     * A printer without media: its media counts as invalid until loadMedia.
     */
    public BlePrinter(String name, String address) {
        this.name = name;
        this.address = address;
        this.core = name.contains(PrinterData.M611PrinterName) ? new PiclPrinterCore() : null;
        for (PropertyKey key : new PropertyKey[]{PropertyKey.FatalError, PropertyKey.CutError, PropertyKey.SubstrateRemainingOut,
                PropertyKey.LowPowerError, PropertyKey.DismissibleError, PropertyKey.SubstrateOutError, PropertyKey.PrintJobError,
                PropertyKey.JobPrintingComplete, PropertyKey.LeadingEdgeErrorIdentifier, PropertyKey.SubstrateStallErrorIdentifier,
                PropertyKey.HeadOpenErrorIdentifier, PropertyKey.BatteryACConnected}) {
            properties.put(key.keyValue, "False");
        }
        properties.put(PropertyKey.MediaIsInvalid.keyValue, "True");
        properties.put(PropertyKey.BatteryChargeStatus.keyValue, "High");
        properties.put(PropertyKey.ShutdownTimeoutInMins.keyValue, "30");
        properties.put(PropertyKey.FirmwareVersion.keyValue, "1.0.0");
    }

    /**
     * Puts the printer in the scan results (name and the 0xFD1C service) of the adapter's LE
     * scanner; a scan started afterwards finds it.
     */
    public BlePrinter advertise() {
        BluetoothAdapter adapter = manager().getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);

        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(3 + 4 + 2 + nameBytes.length);
        record.put(new byte[]{2, 0x01, 0x06});
        record.put(new byte[]{3, 0x03, 0x1C, (byte) 0xFD});
        record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return this;
    }

    /**
     * Inserts a supply: its chip id, Y number, size and offsets in 1/100 in, and kind.
     */
    public void loadMedia(int chipId, int yNumber, int width, int height, int leftOffset, int verticalOffset,
                          boolean dieCut, boolean permaSleeve, boolean selfLam) {
        set(PropertyKey.SubstrateUniqueId, String.valueOf(chipId));
        set(PropertyKey.MediaYNumberIdentifier, String.valueOf(yNumber));
        set(PropertyKey.SubstratePrintableWidth, String.valueOf(width));
        set(PropertyKey.SubstratePrintableHeight, String.valueOf(height));
        set(PropertyKey.SubstrateLabelLinerLeftOffset, String.valueOf(leftOffset));
        set(PropertyKey.SubstrateVerticalOffset, String.valueOf(verticalOffset));
        set(PropertyKey.SubstrateIsBlackStriped, "False");
        set(PropertyKey.SubstrateIsDieCut, dieCut ? "True" : "False");
        set(PropertyKey.SubstrateIsPermasleeve, permaSleeve ? "True" : "False");
        set(PropertyKey.SubstrateIsSelfLam, selfLam ? "True" : "False");
        set(PropertyKey.SubstrateRemainingPercent, "100");
        set(PropertyKey.MediaIsInvalid, "False");
    }

    /**
     * Inserts a supply of the parts catalogue, reporting what a printer reads from its chip: over
     * the compact protocol the chip id, the part's Y number, size and offsets in 1/100 in and
     * whether it is die-cut or a sleeve; over PICL (M611, no chip id) the part's name, Y number,
     * sizes in 1/1000 in and its first zone.
     */
    public void loadPart(int chipId, LabelPartInfo part) {
        if (core == null) {
            loadMedia(chipId, Integer.parseInt(part.getDefaultYNumber()), (int) Math.round(part.getWidth() / 100), (int) Math.round(part.getHeight() / 100),
                    (int) Math.round(part.getMarginLeft() / 100), (int) Math.round(part.getMarginTop() / 100), !part.isContinuous(), part.isSlitSleeve(), false);
            return;
        }
        LabelZoneInfo zone = part.getZones().get(0);
        core.set(PICLProperties.SubstratePartNumber, part.getName());
        core.set(PICLProperties.SubstrateYNumber, part.getDefaultYNumber());
        core.set(PICLProperties.SubstrateWidth, String.valueOf(Math.round(part.getWidth() / 10)));
        core.set(PICLProperties.SubstrateHeight, String.valueOf(Math.round(part.getHeight() / 10)));
        core.set(PICLProperties.SubstrateLabelLinerLeftOffset, String.valueOf(Math.round(part.getMarginLeft() / 10)));
        core.set(PICLProperties.SubstrateIsDieCut, String.valueOf(!part.isContinuous()));
        core.set(PICLProperties.SubstrateIsContinuous, String.valueOf(part.isContinuous()));
        core.set(PICLProperties.SubstrateArea0Width, String.valueOf(zone.getWidth() / 10));
        core.set(PICLProperties.SubstrateArea0Height, String.valueOf(zone.getHeight() / 10));
        core.set(PICLProperties.SubstrateArea0IsPrintable, String.valueOf(zone.getZoneType() == ZoneType.Printable));
    }

    /**
     * Changes a property of the printer; a subscribed one is notified.
     */
    public synchronized void set(PropertyKey key, String value) {
        properties.put(key.keyValue, value);
        if (subscribed.contains(key.keyValue)) {
            answer(Collections.singletonList(key.keyValue));
        }
    }

    /**
     * The bodies of the datagrams received for the job, in order, without their UUID.
     */
    public byte[] receivedJob(String jobId) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        synchronized (receivedDatagrams) {
            for (byte[] datagram : receivedDatagrams) {
                if (jobIdOf(datagram).equals(jobId)) {
                    job.write(datagram, 16, datagram.length - 16);
                }
            }
        }
        return job.toByteArray();
    }

    /**
     * The pages of the job with this id, as the printer reads them (an M611's print data is one
     * stream).
     */
    public PrintJobDecoder.Job decodeJob(String jobId) throws IOException {
        return PrintJobDecoder.decode(core != null ? core.printData() : receivedJob(jobId));
    }

    private static BluetoothManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class);
    }

    private static String jobIdOf(byte[] datagram) {
        ByteBuffer buffer = ByteBuffer.wrap(datagram);
        return new UUID(buffer.getLong(), buffer.getLong()).toString();
    }

    /**
     * The app's connectGatt: the printer offers its service and accepts the link.
     */
    private void connected(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (!inRange) {
            shadow.getGattCallback().onConnectionStateChange(newGatt, BluetoothGatt.GATT_CONNECTION_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        app = shadow.getGattCallback();
        gatt = newGatt;

        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleDeviceConnection.APOLLO_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleDeviceConnection.APOLLO_SERVICE_PICL_REQUEST_CHARACTERISTIC_UUID), write, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(IDS.APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID), write, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(IDS.APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        response = new BluetoothGattCharacteristic(UUID.fromString(IDS.APOLLO_SERVICE_PICL_RESPONSE_CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleDeviceConnection.APOLLO_SERVICE_PICL_RESPONSE_CONFIG_DESCRIPTOR_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(response);

        if (core != null) {
            core.opened(this);
        }
        shadow.setGattCallback(new Peer());
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        shadowOf(manager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        newGatt.connect();
    }

    /**
     * Handles one written value and returns the GATT status the write gets.
     */
    private synchronized int written(BluetoothGattCharacteristic characteristic, byte[] value) {
        String id = characteristic.getUuid().toString();
        if (id.equals(IDS.APOLLO_SERVICE_SESSION_ID_CHARACTERISTIC_UUID)) {
            return takeSession(value);
        }

        if (id.equals(IDS.APOLLO_SERVICE_PRINT_JOB_CHARACTERISTIC_UUID)) {
            if (ChunkedPacket.number(value) == refuseJobPacket) {
                refuseJobPacket = -1;
                return BluetoothGatt.GATT_FAILURE;
            }
            byte[] datagram = jobChunks.add(value);
            if (datagram != null) {
                printJobReceived(datagram);
            }
        } else {
            byte[] packet = requestChunks.add(value);
            if (packet != null) {
                requestReceived(packet);
            }
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * The first session written owns the printer until all zeros clear it.
     */
    private int takeSession(byte[] value) {
        if (Arrays.equals(value, new byte[value.length])) {
            owner = null;
        } else if (owner != null && !Arrays.equals(owner, value)) {
            return SESSION_OWNED_ELSEWHERE;
        } else {
            owner = value.clone();
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    private void printJobReceived(byte[] datagram) {
        receivedDatagrams.add(datagram);
        if (core != null) {
            core.receivePrintData(datagram, 0, datagram.length);
            return;
        }

        boolean fault = false;
        for (PropertyKey key : FAULTS) {
            fault |= "True".equalsIgnoreCase(properties.get(key.keyValue));
        }
        set(PropertyKey.PrintJobIdAndStatus, jobIdOf(datagram) + (fault ? ":Failed" : ":Successful"));
    }

    /**
     * A compact request: subscribes are answered with the current values, sets are carried out.
     */
    private void requestReceived(byte[] packet) {
        try {
            if (core != null) {
                core.receive(this, packet[0] == (byte) 0x8f && packet[1] == (byte) 0x99 ? PiclDataProcessor.decompressPacket(packet) : packet);
                return;
            }

            JSONObject request = new JSONObject(new String(packet, StandardCharsets.UTF_8));
            JSONArray subscribe = request.optJSONArray("PropertySubscribeRequests");
            if (subscribe != null) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < subscribe.length(); i++) {
                    ids.add(subscribe.getJSONObject(i).getString("ID"));
                }
                subscribed.addAll(ids);
                answer(ids);
            }

            JSONArray sets = request.optJSONArray("PropertySetRequests");
            for (int i = 0; sets != null && i < sets.length(); i++) {
                String id = sets.getJSONObject(i).getString("ID");
                String value = sets.getJSONObject(i).getString("Value");
                if (id.equals(PropertyKey.CutButtonIdentifier.keyValue)) {
                    cuts += Boolean.parseBoolean(value) ? 1 : 0;
                } else if (id.equals(PropertyKey.FeedButtonIdentifier.keyValue)) {
                    feeds += Boolean.parseBoolean(value) ? 1 : 0;
                } else {
                    for (PropertyKey key : PropertyKey.values()) {
                        if (key.keyValue.equals(id)) {
                            set(key, value);
                        }
                    }
                }
            }
        } catch (JSONException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sends the values of the ids as one compact response, from the printer's thread.
     */
    private void answer(List<String> ids) {
        JSONArray responses = new JSONArray();
        try {
            for (String id : ids) {
                JSONObject response = new JSONObject().put("ID", id);
                String value = properties.get(id);
                response.put("Status", value != null ? "Successful" : "Property Not Found");
                if (value != null) {
                    response.put("Value", value);
                }
                responses.put(response);
            }
            byte[] packet = JSONApolloPICLObject.encode(new JSONObject().put("PropertyGetResponses", responses).toString());
            send(packet);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Indicates the packet from the printer's thread.
     */
    @Override
    public void send(byte[] packet) {
        notifier.execute(() -> indicate(packet));
    }

    private void indicate(byte[] packet) {
        if (!indicating) {
            return;
        }
        int size = mtu - 8;
        for (int number = 0, offset = 0; offset < packet.length; number++, offset += size) {
            int length = Math.min(size, packet.length - offset);
            byte[] chunk = new byte[3 + length];
            chunk[0] = (byte) (offset + length == packet.length ? 3 : 1);
            chunk[1] = (byte) number;
            chunk[2] = (byte) (number >> 8);
            System.arraycopy(packet, offset, chunk, 3, length);
            response.setValue(chunk);
            app.onCharacteristicChanged(gatt, response, chunk);
        }
    }

    /**
     * Forwards the GATT events to the app, seeing them first as the printer's end of the link.
     */
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED) {
                indicating = false;
                if (core != null) {
                    core.closed(BlePrinter.this);
                }
            }
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            indicating = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                    || Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            app.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, written(characteristic, characteristic.getValue()));
        }
    }

    /**
     * Reassembles one chunked write. A chunk numbered lower than the next expected one is a resend
     * from a checkpoint (or, numbered 0, a new packet): what followed that number is dropped.
     */
    static class ChunkedPacket {
        private byte[] data = new byte[0];
        private final List<Integer> starts = new ArrayList<>();

        static int number(byte[] chunk) {
            return (chunk[1] & 0xFF) | ((chunk[2] & 0xFF) << 8);
        }

        byte[] add(byte[] chunk) {
            int number = number(chunk);
            if (number < starts.size()) {
                data = Arrays.copyOf(data, starts.get(number));
                starts.subList(number, starts.size()).clear();
            }
            starts.add(data.length);
            int length = data.length;
            data = Arrays.copyOf(data, length + chunk.length - 3);
            System.arraycopy(chunk, 3, data, length, chunk.length - 3);

            if (chunk[0] != 3) {
                return null;
            }
            byte[] packet = data;
            data = new byte[0];
            starts.clear();
            return packet;
        }
    }
}
