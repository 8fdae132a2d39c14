package com.garderio.printengine.ble;

import com.garderio.printengine.monitoringengine.constants.PacketIdentiferGUID;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;

import net.jpountz.lz4.LZ4Factory;

/**
 * Reassembles the notifications of the PICL response characteristic into packets. The printer
 * chunks them as the app chunks its writes: each notification starts with a 3-byte header, the
 * type (1 continuation, 2 checkpoint, 3 last) and the little endian packet number, and packet
 * number 0 starts a new packet. A complete packet that starts with '{' is a compact JSON packet;
 * one that starts with the 0x8f 0x99 header is a compressed PICL packet, which is decompressed
 * back into a PICL packet; anything else is a PICL packet as it is.
 */
public class PiclDataProcessor {
    public enum PICLType {
        Compact,
        Picl
    }

    /**
     * The type of the packet nextPacket returned last.
     */
    public PICLType type;

    public final ByteArrayOutputStream currentPacket = new ByteArrayOutputStream();
    public final ArrayDeque<byte[]> completePackets = new ArrayDeque<>();

    public synchronized void addData(byte[] data) {
        if (data == null || data.length < 3) {
            return;
        }

        var packetNumber = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
        if (packetNumber == 0) {
            currentPacket.reset();
        }

        currentPacket.write(data, 3, data.length - 3);

        if (data[0] == 0x03) {
            completePackets.add(currentPacket.toByteArray());
            currentPacket.reset();
        }
    }

    /**
     * Returns the next complete packet and sets type, or null while none is complete.
     */
    public synchronized byte[] nextPacket() {
        var packet = completePackets.poll();
        if (packet == null) {
            return null;
        }

        if (packet.length > 0 && packet[0] == '{') {
            type = PICLType.Compact;
            return packet;
        }

        type = PICLType.Picl;
        if (packet.length >= 10 && packet[0] == (byte) 0x8f && packet[1] == (byte) 0x99) {
            return decompressPacket(packet);
        }

        return packet;
    }

    /**
     * Undoes BleDeviceConnection.compressPacket: bytes 2-5 hold the compressed size + 4 and bytes
     * 6-9 the size of the JSON; the JSON gets its 20-byte PICL header back.
     */
    public static byte[] decompressPacket(byte[] packet) {
        var header = ByteBuffer.wrap(packet, 2, 8).order(ByteOrder.LITTLE_ENDIAN);
        var compressedLength = header.getInt() - 4;
        var jsonLength = header.getInt();

        var result = new byte[20 + jsonLength];
        LZ4Factory.fastestInstance().safeDecompressor().decompress(packet, 10, compressedLength, result, 20, jsonLength);

        System.arraycopy(PacketIdentiferGUID.JSONIdentifierGUID, 0, result, 0, 16);
        ByteBuffer.wrap(result, 16, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(jsonLength);
        return result;
    }
}
