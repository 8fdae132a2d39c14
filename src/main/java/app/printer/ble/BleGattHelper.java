/*
 * Wraps the Android Bluetooth LE calls used to scan, connect, discover services, set the MTU,
 * write values and disconnect. Each call runs under one shared lock and, on Android 12 (API 31,
 * Build.VERSION_CODES.S) and later, only after a runtime check of BLUETOOTH_CONNECT or
 * BLUETOOTH_SCAN. When that permission is missing, the methods that return a boolean return false,
 * connectGatt returns null, getConnectionState returns 0 and the void methods do nothing. Callers
 * pass in every platform object. Apart from the lock the helper keeps no state, so callers must
 * follow the platform's order: discover services before looking up services or characteristics,
 * and disconnect before close.
 */
package app.printer.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.garderio.printengine.ble.BleDeviceEventHandler;
import com.garderio.printengine.ble.BleScanCallback;

import java.util.ArrayList;
import java.util.UUID;

public final class BleGattHelper {
    /**
     * Public, so other code can synchronize on the same monitor. Every method here holds it, so no
     * two helper calls overlap across threads, even for different devices or gatt objects.
     */
    final public static Object lock = new Object();

    /**
     * Looks up the descriptor at the Bluetooth base UUID with short value 0x2902, the standard
     * Client Characteristic Configuration descriptor, which is written to turn notifications or
     * indications on. Returns null when the characteristic has none.
     */
    public static BluetoothGattDescriptor getCccDescriptor(BluetoothGattCharacteristic bluetoothGattCharacteristic){
        synchronized (lock){
            return bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        }
    }

    /**
     * Searches only services that have already been discovered, so it returns null until
     * discoverServices has finished, or if the device does not offer this UUID.
     */
    public static BluetoothGattService getFd1cService(BluetoothGatt mGatt){
        synchronized (lock) {
            return mGatt.getService(UUID.fromString("0000fd1c-0000-1000-8000-00805f9b34fb"));
        }
    }

    /**
     * Returns the device's GATT profile state as the manager sees it, such as
     * BluetoothProfile.STATE_CONNECTED.
     */
    public static int getConnectionState(Context mContext, BluetoothManager mManager, BluetoothDevice remoteDevice) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // 0 equals BluetoothProfile.STATE_DISCONNECTED, so with BLUETOOTH_CONNECT
                    // denied the device always reads as disconnected.
                    return 0;
                }
                else {
                    return mManager.getConnectionState(remoteDevice, BluetoothProfile.GATT);
                }
            }
            else {
                return mManager.getConnectionState(remoteDevice, BluetoothProfile.GATT);
            }
        }
    }

    /**
     * The adapter builds the device object from the address string without contacting the device.
     * A malformed address makes it throw IllegalArgumentException.
     */
    public static BluetoothDevice getRemoteDevice(BluetoothAdapter mAdapter, String address) {
        synchronized (lock){
            return mAdapter.getRemoteDevice(address);
        }
    }

    /**
     * autoConnect is false, so the system makes a direct connection attempt rather than waiting in
     * the background. TRANSPORT_LE forces LE on dual-mode devices, and all later GATT events go to
     * the given handler.
     */
    public static BluetoothGatt connectGatt(Context mContext, BluetoothDevice remoteDevice, BleDeviceEventHandler mBleDeviceEventHandler) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    // Null here means the permission is missing, not that a connection failed. The
                    // platform reports connection results later through the handler.
                    return null;
                }else {
                    return remoteDevice.connectGatt(mContext, false, mBleDeviceEventHandler, BluetoothDevice.TRANSPORT_LE);
                }
            } else {
                return remoteDevice.connectGatt(mContext, false, mBleDeviceEventHandler, BluetoothDevice.TRANSPORT_LE);
            }
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a badly formed string, and a
     * characteristic the service lacks gives null.
     */
    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGattService service, String uuid) {
        synchronized (lock){
            return service.getCharacteristic(UUID.fromString(uuid));
        }
    }

    /**
     * close releases the GATT client. With permission denied on API 31 and above nothing happens
     * and the gatt object is left unclosed.
     */
    public static void closeGatt(Context mContext, BluetoothGatt mGatt) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    mGatt.close();
                }
            } else {
                mGatt.close();
            }
        }
    }

    /**
     * Stops only the scan that was started with this same callback object. The permission-denied
     * branch returns without any signal.
     */
    public static void stopScan(Context mContext, BluetoothLeScanner mBluetoothLeScanner, BleScanCallback mScanCallback) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    mBluetoothLeScanner.stopScan(mScanCallback);
                }
            } else {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        }
    }

    /**
     * Results arrive on the callback. When BLUETOOTH_SCAN is denied on API 31 and above no scan
     * starts and nothing reports it.
     */
    public static void startScan(Context mContext, BluetoothLeScanner mBluetoothLeScanner, ArrayList<ScanFilter> filters, ScanSettings scanSettings, BleScanCallback mScanCallback) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    mBluetoothLeScanner.startScan(filters, scanSettings, mScanCallback);
                }
            } else {
                mBluetoothLeScanner.startScan(filters, scanSettings, mScanCallback);
            }
        }
    }

    /**
     * Sends the value already stored on the characteristic, so its value and write type must be
     * set before this call. True only means the write was started; the outcome comes through the
     * gatt callback.
     */
    public static boolean writeCharacteristic(Context mContext, BluetoothGatt mGatt, BluetoothGattCharacteristic characteristic) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    return mGatt.writeCharacteristic(characteristic);
                }
            } else {
                return mGatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Sends the value set on the descriptor beforehand, for example on the descriptor from
     * getCccDescriptor. As with characteristics, completion is reported through the callback.
     */
    public static boolean writeDescriptor(Context mContext, BluetoothGatt mGatt, BluetoothGattDescriptor descriptor) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    return mGatt.writeDescriptor(descriptor);
                }
            } else {
                return mGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * disconnect only drops the link; closeGatt is still needed afterwards to release the client.
     */
    public static void disconnectGatt(Context mContext, BluetoothGatt mGatt) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    mGatt.disconnect();
                }
            } else {
                mGatt.disconnect();
            }
        }
    }

    /**
     * Discovery runs asynchronously. getFd1cService and getCharacteristic only see services after
     * the callback reports that discovery finished.
     */
    public static boolean discoverServices(Context mContext, BluetoothGatt mGatt) {
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }else{
                    return mGatt.discoverServices();
                }
            } else {
                return mGatt.discoverServices();
            }
        }
    }

    public static boolean requestMtu(Context mContext, BluetoothGatt mGatt) {
        synchronized (lock){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                } else {
                    // Asks for an ATT MTU of 255 bytes. The size actually agreed with the device
                    // arrives in the callback and can be smaller.
                    return mGatt.requestMtu(255);
                }
            } else {
                return mGatt.requestMtu(255);
            }
        }
    }
}
