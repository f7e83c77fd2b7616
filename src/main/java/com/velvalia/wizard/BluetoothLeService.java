/*
 * Keeps one BluetoothGatt connection for the bound clients and turns each GATT callback into an
 * app broadcast, so the wizard activity learns of events through a receiver. A client binds
 * through LocalBinder, calls initialize to get the adapter, then connect with an address. The
 * connected event starts service discovery, and once discovery is broadcast, reads, writes and
 * notification setup can use the discovered characteristics. The bluetoothGatt field is the shared
 * state: each operation is skipped or returns false while it is null, and connect to another
 * address or onUnbind closes it.
 */
package com.velvalia.wizard;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection of the Bluetooth setup wizard. BleDeviceWizardActivity binds it,
 * connects to an address, then reads and writes characteristics. The GATT events come back as
 * broadcasts "bluetooth.le.ACTION_*" whose Bundle extra "bluetooth.le.bundle" carries the link's
 * "status" and "newState", or a characteristic's UUID ("bluetooth.le.bundle.NAME") and value
 * ("bluetooth.le.EXTRA_DATA").
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * Standard Bluetooth UUID of the Client Characteristic Configuration descriptor (0x2902);
     * writing this descriptor is what turns a peripheral's notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    /**
     * Set only by initialize; connect refuses to work while it is null, so initialize has to come
     * first.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Address of the last connectGatt call, compared in connect to choose between reusing and
     * replacing bluetoothGatt.
     */
    private String deviceAddress;

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Every handler only packs what it received into a broadcast, so the receiver decides what
     * happens next.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            bundle.putInt("newState", newState);
            // Other states, such as connecting or disconnecting, produce no broadcast.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("bluetooth.le.ACTION_GATT_CONNECTED", bundle);
                // Discovery starts right here, so a client waits for
                // ACTION_GATT_SERVICES_DISCOVERED before it asks for services; the log shows
                // whether the request was accepted.
                Log.i(TAG, "Connected, discovering services: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast("bluetooth.le.ACTION_GATT_DISCONNECTED", bundle);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED", null);
            } else {
                // A failed discovery is only logged, so the client hears nothing further for that
                // attempt.
                Log.w(TAG, "onServicesDiscovered status: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed read is dropped without a broadcast, and so is a failed write below.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastValue("bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications arrive here once setCharacteristicNotification has enabled them, and
            // they share the read action, so the action alone does not tell a read result from a
            // notification.
            broadcastValue("bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only a successful write is broadcast, under its own action, with the UUID and
                // the characteristic's value.
                broadcastValue("bluetooth.le.ACTION_DATA_WRITED", characteristic);
            }
        }
    };

    private void broadcastValue(String action, BluetoothGattCharacteristic characteristic) {
        Bundle bundle = new Bundle();
        // The UUID string is what a receiver can pass to BleGattAttributes.lookup to name the
        // characteristic.
        bundle.putString("bluetooth.le.bundle.NAME", characteristic.getUuid().toString());
        bundle.putByteArray("bluetooth.le.EXTRA_DATA", characteristic.getValue());
        broadcast(action, bundle);
    }

    private void broadcast(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        // Only the services-discovered event passes no bundle, so its intent carries no extra.
        if (bundle != null) {
            intent.putExtra("bluetooth.le.bundle", bundle);
        }
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The last client gone, the GATT connection is released.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Closing, not just disconnecting, releases the connection; the null makes later calls
        // no-ops until connect runs again.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    /**
     * The same address again reconnects the GATT connection held; the result comes as a broadcast.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Connecting twice to the same address keeps the same BluetoothGatt and asks it to
        // reconnect; a different address closes the old one first.
        if (address.equals(deviceAddress) && bluetoothGatt != null) {
            return bluetoothGatt.connect();
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        // autoConnect is false, so the link is tried directly and the outcome arrives through
        // onConnectionStateChange.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        // The address is stored even when connectGatt returned null; the null check in the reuse
        // branch then sends a retry down this path again.
        deviceAddress = address;
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only disconnects; the object stays for connect to reuse and is closed by onUnbind or
            // by a connect to another address.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Null before a connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Empty until ACTION_GATT_SERVICES_DISCOVERED has been broadcast.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            // The value comes back only as ACTION_DATA_AVAILABLE; a read the stack refuses gives
            // no answer here.
            bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Writes the value set on the characteristic; true when the write was started.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return bluetoothGatt != null && bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Also writes the client configuration descriptor, so that the device sends its changes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // Without that descriptor only the local notification flag changes and no descriptor write
        // is sent.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }
}
