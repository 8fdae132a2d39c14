package app.ble;

import android.bluetooth.BluetoothGatt;

import com.garderio.printengine.ble.Requests.BleRequest;

/**
 * BLE request that carries the GATT status code of its result
 */
public class GattStatusRequest extends BleRequest
{
    /**
     * Defaults to 0, which equals BluetoothGatt.GATT_SUCCESS, so a completed request counts as OK
     * until another status is set.
     */
    public int gattStatus;

    /**
     * Get gatt status
     */
    public int getGattStatus() {
        return gattStatus;
    }

    /**
     * Returns whether the request completed OK
     */
    @Override
    public boolean isOk() { return isCompleted() && getGattStatus() == BluetoothGatt.GATT_SUCCESS; }

    /**
     * Sets gatt status
     */
    public void setGattStatus(int status) {
        gattStatus = status;
    }
}
