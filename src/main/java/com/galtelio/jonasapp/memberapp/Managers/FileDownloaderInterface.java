/*
 * Callback receiving one download's outcome: the file name on success.
 */
package com.galtelio.jonasapp.memberapp.Managers;

public interface FileDownloaderInterface {
    void fileDownloadSuccess(String fileName);
    void fileDownloadFailure();
}
