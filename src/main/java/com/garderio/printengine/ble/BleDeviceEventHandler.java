/*
 * Receives Android GATT callbacks and turns each one into the completion of the request that is
 * currently pending. A caller stores the pending request with setBleRequest and then starts the
 * GATT operation. The matching callback checks the request's type, copies the status, state or MTU
 * into it, and marks it successful or failed. Callbacks whose type doesn't match the pending
 * request are ignored, except disconnects, which always complete the fixed disconnect request, and
 * notifications, which go raw to the consumer. All access to the pending request happens under one
 * lock.
 */
package com.garderio.printengine.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.garderio.printengine.ble.Requests.BleConnectRequest;
import com.garderio.printengine.ble.Requests.BleDescriptorWriteRequest;
import com.garderio.printengine.ble.Requests.BleDisconnectRequest;
import com.garderio.printengine.ble.Requests.BleMtuRequest;
import com.garderio.printengine.ble.Requests.BleRequest;
import com.garderio.printengine.ble.Requests.BleWriteRequest;
import com.garderio.printengine.ble.Requests.DiscoverBleServicesRequest;

import java.util.function.Consumer;

public class BleDeviceEventHandler extends BluetoothGattCallback {
    /**
     * Guards currentRequest, because GATT callbacks can arrive on a thread other than the one that
     * calls setBleRequest.
     */
    public final Object lock = new Object();
    public final BleDisconnectRequest disconnectRequest;
    public final Consumer<byte[]> handleIncomingPiclPacketData;
    /**
     * Only one request is pending at a time, and setBleRequest overwrites it without completing
     * the previous one.
     */
    public BleRequest currentRequest;

    public BleDeviceEventHandler(BleDisconnectRequest disconnectRequest, Consumer<byte[]> handleIncomingPiclPacketData) {
        this.disconnectRequest = disconnectRequest;
        this.handleIncomingPiclPacketData = handleIncomingPiclPacketData;
    }

    public Consumer<byte[]> getHandleIncomingPiclPacketData() {
        return handleIncomingPiclPacketData;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        synchronized (lock) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The value is handed to the consumer while the lock is held, so a slow consumer
            // delays every other callback in this class.
            byte[] data = characteristic.getValue();
            if (handleIncomingPiclPacketData != null)
                handleIncomingPiclPacketData.accept(data);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (lock) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (currentRequest instanceof BleWriteRequest) {
                BleWriteRequest request = (BleWriteRequest) currentRequest;
                // A failed write still completes the request: wasCompletedSuccessfully is false,
                // and the raw GATT status is kept on the request.
                request.setGattStatus(status);

                request.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
        synchronized (lock) {
            super.onConnectionStateChange(gatt, status, state);
            // Only CONNECTED and DISCONNECTED are handled; other states, such as CONNECTING, pass
            // through the switch without effect.
            switch (state) {
                case BluetoothProfile.STATE_CONNECTED:
                    BleRequest possibleConnectRequest = currentRequest;
                    if (possibleConnectRequest instanceof BleConnectRequest) {
                        BleConnectRequest request = (BleConnectRequest) possibleConnectRequest;
                        request.setGattStatus(status);
                        request.setState(state);
                        // Success needs both the CONNECTED state and GATT_SUCCESS; CONNECTED with
                        // any other status completes the connect request as failed.
                        currentRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    BleRequest possibleDisconnectRequest = currentRequest;
                    // A disconnect while a connect request is pending means the connect failed, so
                    // that request is completed as unsuccessful whatever the status.
                    if (possibleDisconnectRequest instanceof BleConnectRequest) {
                        BleConnectRequest request = (BleConnectRequest) possibleDisconnectRequest;
                        request.setGattStatus(status);
                        request.setState(state);
                        currentRequest.setWasCompletedSuccessfully(false);
                    }
                    // The fixed disconnect request is completed on every DISCONNECTED event,
                    // whether or not a disconnect was asked for, so anyone waiting on it also sees
                    // an unexpected loss of the link.
                    disconnectRequest.setGattStatus(status);
                    disconnectRequest.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
                    break;
            }
        }
    }


    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (lock) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (currentRequest instanceof BleDescriptorWriteRequest) {
                BleDescriptorWriteRequest request = (BleDescriptorWriteRequest) currentRequest;
                // For descriptor writes only success or failure is recorded; no GATT status is
                // stored on this request type.
                request.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.bluetooth.BluetoothGattCallback#onMtuChanged(android.bluetooth.BluetoothGatt, int, int)
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        synchronized (lock) {
            super.onMtuChanged(gatt, mtu, status);
            if (currentRequest instanceof BleMtuRequest) {
                BleMtuRequest request = (BleMtuRequest) currentRequest;
                // The MTU is stored before the status is checked, so it is set even on failure;
                // check wasCompletedSuccessfully before using it.
                request.setMtu(mtu);
                request.setGattStatus(status);
                boolean wasRequestSuccess = status == BluetoothGatt.GATT_SUCCESS;
                request.setWasCompletedSuccessfully(wasRequestSuccess);
            }
        }
    }


    /*
     * (non-Javadoc)
     * @see android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth.BluetoothGatt, int)
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        synchronized (lock) {
            super.onServicesDiscovered(gatt, status);
            if (currentRequest instanceof DiscoverBleServicesRequest) {
                DiscoverBleServicesRequest request = (DiscoverBleServicesRequest) currentRequest;
                request.setWasCompletedSuccessfully(status == BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /**
     * Call this before starting the matching GATT operation; a callback that fires earlier is
     * applied to whichever request was pending at that moment.
     */
    public void setBleRequest(BleRequest bleRequest) {
        synchronized (lock) {
            currentRequest = bleRequest;
        }
    }


}
