/*
 * Checks how PiclDataProcessor rebuilds a packet from BLE chunks: a compact JSON packet split over
 * two chunks, and a compressed PICL packet with its header sent in one. Data goes in through
 * addData, and nextPacket returns null until a packet is complete and null again once it has been
 * taken. The type field records which kind of packet was read.
 */
package com.garderio.printengine.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;
import com.garderio.printengine.printerservices.BleGenericPrinterInformation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiclDataProcessorTest {
    /**
     * Builds a chunk with a 3-byte header (type in byte 0, packet number in byte 1, byte 2 left
     * zero) followed by data[from, to); for example, from 30 to a 79-byte array gives 3 + 49 = 52
     * bytes.
     */
    private static byte[] chunk(int type, int number, byte[] data, int from, int to) {
        byte[] chunk = new byte[3 + to - from];
        chunk[0] = (byte) type;
        chunk[1] = (byte) number;
        System.arraycopy(data, from, chunk, 3, to - from);
        return chunk;
    }

    @Test
    public void aCompactPacketIsWholeOnlyAfterItsLastChunk() {
        byte[] json = "{\"PropertyGetResponses\":[{\"ID\":\"0016\",\"Status\":\"Successful\",\"Value\":\"42\"}]}".getBytes(StandardCharsets.UTF_8);
        PiclDataProcessor processor = new PiclDataProcessor();
        // A fragment left over from an earlier packet is dropped by packet 0.
        processor.addData(chunk(1, 0, json, 0, 5));

        // Packet number 0 starts a new packet; the earlier fragment is dropped here.
        processor.addData(chunk(1, 0, json, 0, 30));
        assertNull(processor.nextPacket());
        // In both tests type 3 marks the chunk that completes a packet, and type 1 a chunk that
        // does not.
        processor.addData(chunk(3, 1, json, 30, json.length));

        assertArrayEquals(json, processor.nextPacket());
        assertEquals(PiclDataProcessor.PICLType.Compact, processor.type);
        assertEquals("42", JSONApolloPICLObject.parse(json).getPropertyGetResponses().get(0).value);
        assertNull(processor.nextPacket());
    }

    @Test
    public void aCompressedPiclPacketComesBackWithItsHeader() {
        byte[] json = "{\"PropertyGetResponses\":[{\"Component\":\"C\",\"GUID\":\"G:P\",\"Status\":\"Successful\",\"Value\":\"M611\"}]}".getBytes(StandardCharsets.UTF_8);
        // 20 bytes leave room for the 16-byte identifier and the 4-byte little-endian length
        // placed before the JSON.
        byte[] packet = ByteBuffer.allocate(20 + json.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(PacketIdentiferGUID.JSONIdentifierGUID).putInt(json.length).put(json).array();
        BleGenericPrinterInformation piclPrinter = new BleGenericPrinterInformation("0C:A6:94:00:61:10");
        piclPrinter.piclEnabled = true;
        // Compression comes from a connection built with no context, for a printer that has PICL
        // enabled.
        byte[] compressed = new BleDeviceConnection(null, piclPrinter, null).compressPacket(packet);
        PiclDataProcessor processor = new PiclDataProcessor();

        processor.addData(chunk(3, 0, compressed, 0, compressed.length));

        // The result is the whole decompressed packet, including the identifier and length header,
        // not the JSON alone.
        assertArrayEquals(packet, processor.nextPacket());
        assertEquals(PiclDataProcessor.PICLType.Picl, processor.type);
    }
}
