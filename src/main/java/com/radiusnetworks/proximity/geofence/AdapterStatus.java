/*
 * Reports the outcome of a geofence adapter call as a status code plus a success flag, with two
 * shared instances for plain success (code SUCCESS) and a generic failure (code ERROR).
 */
package com.radiusnetworks.proximity.geofence;

import androidx.annotation.NonNull;

public interface AdapterStatus {
    int SUCCESS = 0;
    int ERROR = 13;

    @NonNull AdapterStatus GENERIC_ERROR = new AdapterStatus() {
        @Override
        public int getStatusCode() {
            return ERROR;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }
    };

    @NonNull AdapterStatus SUCCESS_STATUS = new AdapterStatus() {
        @Override
        public int getStatusCode() {
            return SUCCESS;
        }

        @Override
        public boolean isSuccess() {
            return true;
        }
    };

    int getStatusCode();
    boolean isSuccess();
}
