/*
 * Builds and transmits a BLE beacon advertisement. Builder checks the layout, identifier strings,
 * mode, tx power and power level, and build() turns the strings into Identifiers using the chosen
 * BeaconLayout's parser, so parse errors surface there. startAdvertising checks transmitter
 * support and that Bluetooth is on, builds a Beacon, then points the single static
 * BeaconTransmitter at this layout's parser and settings before starting it. Every Advertisement
 * shares that one transmitter, so stopAdvertising on any instance stops whatever it is sending.
 * Each BeaconLayout constant creates its BeaconParser lazily and caches it.
 */
package com.radiusnetworks.transmission;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

/**
 * A BLE Advertisement that will be transmitted once started.
 */
public class Advertisement {
    private static final String TAG = "Advertisement";

    /**
     * Shared by all instances. It is created by the first startAdvertising call with that call's
     * context; later calls only swap the parser and settings, so their contexts are not used.
     */
    @Nullable
    private static BeaconTransmitter sBeaconTransmitter;

    /** The offered advertisement layout. */
    @NonNull
    private final BeaconLayout mAdvertiseLayout;

    @NonNull
    private final List<Identifier> mAdvertiseIDs;

    /**
     * An AdvertiseSettings advertise mode, already range-checked by the Builder.
     */
    private final int mAdvertiseMode;
    /**
     * Calibrated tx power in the range -128 to 0; the layout's power correction is added when the
     * Beacon is built.
     */
    private final int mAdvertiseTxPower;
    /**
     * An AdvertiseSettings tx power level; unlike mAdvertiseTxPower, it is handed to the
     * transmitter rather than written into the packet.
     */
    private final int mAdvertiseTxPowerLevel;

    private Advertisement(@NonNull BeaconLayout advertiseLayout,
                          @NonNull List<Identifier> advertiseIDs,
                          int advertiseMode,
                          int advertiseTxPower,
                          int advertiseTxPowerLevel) {
        mAdvertiseLayout = advertiseLayout;
        mAdvertiseIDs = advertiseIDs;
        mAdvertiseMode = advertiseMode;
        mAdvertiseTxPower = advertiseTxPower;
        mAdvertiseTxPowerLevel = advertiseTxPowerLevel;
    }

    /** Starts advertising this Advertisement. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startAdvertising(@NonNull Context context) {
        // Checked explicitly because @NonNull is not enforced at run time.
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }

        // Runs before any Bluetooth service lookup, so an unsupported device fails with its
        // support code rather than an adapter error.
        int result = BeaconTransmitter.checkTransmissionSupported(context);

        if (result != BeaconTransmitter.SUPPORTED) {
            throw new IllegalStateException("Beacon transmitter not supported, code=" + result);
        }

        // check for bluetooth
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = manager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            throw new RuntimeException("Bluetooth not enabled");
        }

        // manufacturer id is 76 when the type code is 533, 280 for others
        int manufacturer = 280;
        // Reads the type code from the layout's parser: 533 selects manufacturer 76, and any other
        // type code keeps 280.
        if (mAdvertiseLayout.getParser().getMatchingBeaconTypeCode() == 533) {
            manufacturer = 76;
        }

        // With setTxPower(-59) and a parser power correction of c, the packet carries -59 + c. A
        // single data field of 0 is always supplied.
        Beacon.Builder builder =
                new Beacon.Builder()
                        .setManufacturer(manufacturer)
                        .setTxPower(mAdvertiseTxPower + mAdvertiseLayout.getParser().getPowerCorrection())
                        .setDataFields(Arrays.asList(new Long[]{0L}));

        builder.setIdentifiers(mAdvertiseIDs);

        Beacon beacon = builder.build();

        // Reuses the static transmitter when one exists, swapping only the parser, so switching
        // layouts needs no new transmitter.
        if (sBeaconTransmitter == null) {
            sBeaconTransmitter = new BeaconTransmitter(context, mAdvertiseLayout.getParser());
        } else {
            sBeaconTransmitter.setBeaconParser(mAdvertiseLayout.getParser());
        }
        sBeaconTransmitter.setAdvertiseTxPowerLevel(mAdvertiseTxPowerLevel);
        sBeaconTransmitter.setAdvertiseMode(mAdvertiseMode);

        // get(0) relies on build() having produced at least one identifier, which both
        // getIdentifiers versions ensure or else throw.
        Log.d(TAG, "ID1 size is " + mAdvertiseIDs.get(0).getByteCount() +
                " Advertisement packet size is: " + mAdvertiseLayout.getParser().getBeaconAdvertisementData(beacon).length);
        Log.d(TAG, "Advertisement packet is: " + byteArrayToString(mAdvertiseLayout.getParser().getBeaconAdvertisementData(beacon)));

        // start transmitting
        sBeaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Log.i(TAG, "Advertisement " + (sBeaconTransmitter.isStarted() ? "start" : "stop")
                        + " succeeded.");
            }

            @Override
            public void onStartFailure(int errorCode) {
                Log.e(TAG, "Advertisement start failed. errorCode=" + errorCode);
            }
        });

    }

    /** Stops the Advertisement. */
    public void stopAdvertising() {
        // Does nothing if no Advertisement has started yet.
        if (sBeaconTransmitter != null) {
            Log.d(TAG, "Stopping advertising");
            sBeaconTransmitter.stopAdvertising();
        }
    }

    @NonNull
    static String byteArrayToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i]));
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * The Builder for an Advertisement.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static final class Builder {
        /**
         * Defaults used when the matching setter is never called.
         */
        private static final int DEFAULT_MODE = AdvertiseSettings.ADVERTISE_MODE_LOW_POWER;
        private static final int DEFAULT_POWER_LEVEL = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;

        @NonNull
        private BeaconLayout mLayout = BeaconLayout.ALTBEACON;

        @NonNull
        private List<String> mIDs = Collections.emptyList();

        /**
         * Default calibrated power of 0, the top of the allowed range.
         */
        private int mTxPower = 0;

        private int mTxPowerLevel = DEFAULT_POWER_LEVEL;

        private int mMode = DEFAULT_MODE;

        public Builder() { }

        /** Sets the offered advertisement layout. */
        @NonNull
        public Builder setLayout(@NonNull BeaconLayout layout) {
            if (layout == null) {
                throw new NullPointerException("Invalid beacon layout");
            }
            mLayout = layout;
            return this;
        }

        /** Sets the advertisement ids. */
        @NonNull
        public Builder setIdentifiers(@NonNull List<String> ids) {
            if (ids == null) {
                throw new NullPointerException("ids cannot be null");
            }
            // The list is kept as passed and is read only when build() runs.
            mIDs = ids;
            return this;
        }

        /** Sets the advertisement mode. */
        @NonNull
        public Builder setAdvertiseMode(int mode) {
            // Accepts every value from ADVERTISE_MODE_LOW_POWER to ADVERTISE_MODE_LOW_LATENCY
            // inclusive.
            if (mode < AdvertiseSettings.ADVERTISE_MODE_LOW_POWER ||
                    mode > AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) {
                throw new IllegalArgumentException("unknown mode " + mode);
            }
            mMode = mode;
            return this;
        }

        /**
         * Sets the tx power.
         * The range is from -128 to 0.
         */
        @NonNull
        public Builder setTxPower(@IntRange(from = -128, to = 0) int txPower) {
            // Matches the @IntRange bounds, so a value such as -129 or 1 is rejected here and not
            // at transmit time.
            if (txPower < -128 || txPower > 0) {
                throw new IllegalArgumentException(
                        "Invalid txPower. Must be from -128 to 0.");
            }
            mTxPower = txPower;
            return this;
        }

        /** Sets the advertisement tx power level. */
        @NonNull
        public Builder setTxPowerLevel(int txPowerLevel) {
            // Accepts every level from ADVERTISE_TX_POWER_ULTRA_LOW to ADVERTISE_TX_POWER_HIGH
            // inclusive.
            if (txPowerLevel < AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW ||
                    txPowerLevel > AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) {
                throw new IllegalArgumentException("unknown tx power level " +
                        txPowerLevel);
            }
            mTxPowerLevel = txPowerLevel;
            return this;
        }

        /** The Advertisement builder method. */
        @NonNull
        public Advertisement build() {
            // Parses the ids against the layout now, so bad ids fail in build() and not in
            // startAdvertising.
            List<Identifier> advertiseIDs = mLayout.getIdentifiers(mIDs);
            return new Advertisement(mLayout, advertiseIDs, mMode, mTxPower, mTxPowerLevel);
        }
    }

    /**
     * The supported BLE Advertisement layouts:
     * IBEACON: iBeacon format
     * ALTBEACON: AltBeacon format
     * EDDYSTONE_UID: Eddystone-UID (80bit namespace, 48bit instance)
     * EDDYSTONE_URL: Eddystone-URL (Compressed URL)
     */
    public enum BeaconLayout {
        /**
         * Each constant's text is the layout expression handed to BeaconParser.setBeaconLayout in
         * getParser.
         */
        IBEACON("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"),
        ALTBEACON("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"),
        EDDYSTONE_UID("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"),
        /**
         * Overrides getIdentifiers: only the first string is used, as a URL. Its compressed bytes
         * become a single Identifier, and any further strings are ignored. There is no empty check
         * here, so an empty list fails on get(0).
         */
        EDDYSTONE_URL("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v") {
            @Override
            @NonNull List<Identifier> getIdentifiers(@NonNull List<String> ids) {
                List<Identifier> identifiers = new ArrayList<Identifier>();
                byte[] compressedURL;
                try {
                    compressedURL = UrlBeaconUrlCompressor.compress(ids.get(0));
                } catch (MalformedURLException e) {
                    // A malformed URL becomes an unchecked exception, which reaches the caller of
                    // Builder.build().
                    throw new RuntimeException("Invalid URL");
                }
                Log.d(TAG, "Converted url: " + ids.get(0) + " to bytes: " + byteArrayToString(compressedURL));
                // Built big-endian from the whole compressed array, so the bytes keep their order
                // in the identifier.
                Identifier urlIdentifier = Identifier.fromBytes(compressedURL, 0, compressedURL.length, false);
                identifiers.add(urlIdentifier);
                Log.d(TAG, "now it is an identifier with bytes: " + byteArrayToString(urlIdentifier.toByteArray()));

                return identifiers;
            }
        };

        /** The beacon layout expression. */
        @NonNull
        private final String layout;

        /** Specifies a parser that knows the rules of this Advertisement. */
        @Nullable
        private BeaconParser parser;

        BeaconLayout(@NonNull String layout) {
            this.layout = layout;
        }

        /**
         * Returns a parser that knows the rules of this Advertisement.
         * A parser will be created on-demand then cached for faster return.
         */
        BeaconParser getParser() {
            // Built on first use and cached on the enum constant, so the same parser is shared by
            // every Advertisement with this layout. It is named after the constant, and a rejected
            // layout is rethrown as a RuntimeException carrying the parser's message.
            if (parser == null) {
                try {
                    parser = new BeaconParser(name()).setBeaconLayout(layout);
                } catch (Exception e) {
                    throw new RuntimeException("BeaconParser layout exception: " + e.getMessage());
                }
            }
            return parser;
        }

        /**
         * Converts a String ID to an {@link Identifier} for this Advertisement
         * with regards to a parser.
         */
        @NonNull
        List<Identifier> getIdentifiers(@NonNull List<String> ids) {
            // Only the first id is lowercased before parsing. Byte widths come from the parser,
            // and the number of ids used follows the parser's identifier count, up to three. For a
            // three-identifier layout, ids "X", "1", "2" give three Identifiers, and a list of two
            // fails with "Missing ID"; for a two-identifier layout, a third id is ignored.
            if (ids == null || ids.size() == 0) {
                throw new IllegalArgumentException("IDs list is empty");
            }

            List<Identifier> identifiers = new ArrayList<Identifier>();

            Identifier identifierOne = Identifier.parse(ids.get(0).toLowerCase(),
                    getParser().getIdentifierByteCount(0));
            identifiers.add(identifierOne);
            if (getParser().getIdentifierCount() >= 2) {
                if (ids.size() < 2) {
                    throw new IllegalArgumentException("Missing ID in the list");
                }
                Identifier identifierTwo = Identifier.parse(ids.get(1),
                        getParser().getIdentifierByteCount(1));
                identifiers.add(identifierTwo);
            }
            if (getParser().getIdentifierCount() >= 3) {
                if (ids.size() < 3) {
                    throw new IllegalArgumentException("Missing ID in the list");
                }
                Identifier identifierThree = Identifier.parse(ids.get(2),
                        getParser().getIdentifierByteCount(2));
                identifiers.add(identifierThree);
            }
            return identifiers;
        }
    }
}
