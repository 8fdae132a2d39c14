/*
 * Packs the outcome of a BLE connect attempt into three public fields: whether it connected, a
 * numbered error reason, and a three-way ownership state built from a nullable Boolean. The
 * constructor does all the work, and callers then read the fields directly.
 */
package com.garderio.printengine.ble;

public class BleConnectResult {
    public enum Ownership {
        DontKnow,
        OwnedByMe,
        OwnedBySomeoneElse
    }

    /**
     * Each constant carries a fixed numeric code from 1 to 20; lookups compare by code, so codes
     * must stay unique.
     */
    public enum BleConnectError {
        NullBluetoothDevice(1),
        ConnectedToDifferentPrinter(2),
        CouldNotFindDevice(3),
        UserDisconnect(4),
        AlreadyDisconnect(5),
        DisconnectBeforeConnect(6),
        Unknown(7),
        DontHaveOwnership(8),
        Connected(9),
        BluetoothGattNull(10),
        CouldNotDiscoverServices(11),
        CouldNotStartDiscoveringServices(12),
        CouldNotSetMTU(13),
        CouldNotRequestMTU(14),
        ConnectionTimeout(15),
        RemoteOwnershipWasPreviouslyTakenAway(16),
        CouldNotWriteDescriptor(17),
        WriteDescriptorTimeout(18),
        CouldNotEnableNotification(19),
        MTUIsTooSmall(20);

        public int code;

        BleConnectError(int code) {
            this.code = code;
        }

        /**
         * Walks values() in declaration order and returns the first constant with the same code;
         * Unknown comes back only when no constant matches.
         */
        public final BleConnectError fromCode() {
            for(BleConnectError bleConnectError : BleConnectError.values()) {
                if(bleConnectError.code == this.code)
                    return bleConnectError;
            }

            return Unknown;
        }
    }

    public boolean connected;
    public Ownership ownership;
    public BleConnectError bleConnectError;

    public BleConnectResult(boolean wasSuccessful, BleConnectError bleConnectError, Boolean ownedByMe) {
        // First is detailed level of success
        this.connected = wasSuccessful;

        // Second will be nullable way to tell if they have ownership
        Ownership ownershipResult = Ownership.DontKnow;

        // The null check must come first because the next line unboxes the Boolean; null gives
        // DontKnow, true gives OwnedByMe, and false gives OwnedBySomeoneElse.
        if (ownedByMe != null) {
            if (ownedByMe)
                ownershipResult = Ownership.OwnedByMe;
            else
                ownershipResult = Ownership.OwnedBySomeoneElse;
        }

        this.ownership = ownershipResult;

        this.bleConnectError = bleConnectError;
    }
}
