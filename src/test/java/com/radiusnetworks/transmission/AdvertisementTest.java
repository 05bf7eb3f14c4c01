/*
 * Builds an iBeacon Advertisement and starts it against Robolectric's Bluetooth shadows. It then
 * checks that exactly one advertising request was made and that the manufacturer-specific data
 * under id 76 holds the expected bytes. The advertisement is stopped at the end.
 */
package com.radiusnetworks.transmission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.util.Arrays;

/** K7: an iBeacon advertisement is built from its identifiers and started on the Bluetooth LE advertiser. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {
    @Test
    public void buildsAndStartsAnIBeaconAdvertisement() {
        Context context = RuntimeEnvironment.getApplication();
        // The BLE feature, the enabled adapter and multiple advertisement support are all set
        // before startAdvertising runs.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);

        Advertisement advertisement = new Advertisement.Builder()
                .setLayout(Advertisement.BeaconLayout.IBEACON)
                .setIdentifiers(Arrays.asList("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6", "1", "2"))
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPower(-59)
                .build();
        advertisement.startAdvertising(context);

        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        AdvertiseData data = advertiser.getLastAdvertisingData();
        // Reads the payload filed under manufacturer id 76 in the last advertising data.
        byte[] iBeacon = data.getManufacturerSpecificData().get(76);
        // The UUID appears as lowercase bytes, major 1 and minor 2 take two bytes each, and the
        // final c5 is the tx power -59 as a signed byte (256 - 59 = 197 = 0xc5).
        assertEquals("02 15 2f 23 44 54 cf 6d 4a 0f ad f2 f4 91 1b a9 ff a6 00 01 00 02 c5",
                Advertisement.byteArrayToString(iBeacon));
        // Stops the advertisement that startAdvertising began.
        advertisement.stopAdvertising();
    }
}
