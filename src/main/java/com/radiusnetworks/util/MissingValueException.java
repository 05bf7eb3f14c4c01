package com.radiusnetworks.util;

import androidx.annotation.NonNull;

/**
 * Thrown when a required configuration key is present but has no value (null or empty).
 */
public class MissingValueException extends IllegalArgumentException {
    @NonNull
    private final String key;

    public MissingValueException(@NonNull final String key) {
        super("Configuration missing value for required key: " + key);
        this.key = key;
    }

    /** The key without a value. */
    @NonNull
    public String getKey() {
        return key;
    }
}
