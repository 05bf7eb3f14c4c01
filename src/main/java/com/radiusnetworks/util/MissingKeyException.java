package com.radiusnetworks.util;

import androidx.annotation.NonNull;

/**
 * Thrown when a configuration lacks a required key.
 */
public class MissingKeyException extends IllegalArgumentException {
    @NonNull
    private final String key;

    public MissingKeyException(@NonNull final String message, @NonNull final String key) {
        super(message);
        this.key = key;
    }

    /** The missing key. */
    @NonNull
    public String getKey() {
        return key;
    }
}
