package com.garderio.printengine.monitoringengine.constants;

/**
 * The first 16 bytes of every PICL packet, marking its body as JSON: the GUID
 * FE733738-ED6A-4D64-9015-26E4E5880822, written in text order.
 */
public final class PacketIdentiferGUID {

    public static final byte[] JSONIdentifierGUID = {
            (byte) 0xFE, (byte) 0x73, (byte) 0x37, (byte) 0x38, (byte) 0xED, (byte) 0x6A, (byte) 0x4D, (byte) 0x64,
            (byte) 0x90, (byte) 0x15, (byte) 0x26, (byte) 0xE4, (byte) 0xE5, (byte) 0x88, (byte) 0x08, (byte) 0x22
    };

    private PacketIdentiferGUID() {
    }
}
