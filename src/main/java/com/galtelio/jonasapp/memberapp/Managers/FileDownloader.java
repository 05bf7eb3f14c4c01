/*
 * Downloads a URL to a file over HttpURLConnection, sends an authentication cookie taken from
 * AppManager, and reports the outcome through a FileDownloaderInterface callback. The static
 * method blocks the calling thread until the copy ends. A malformed URL or any I/O error,
 * including a save file that cannot be opened, leads to the failure callback.
 */
package com.galtelio.jonasapp.memberapp.Managers;

import com.galtelio.jonasapp.shared.Managers.AppManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    private static final int MEGABYTE = 1024 * 1024;

    public FileDownloader()
    {
    }

    /**
     * fileName is only handed back to the success callback; the bytes go to saveFile.
     */
    public static void downloadFile(String fileURL, String fileName, File saveFile, FileDownloaderInterface fileDownloaderInterface)
    {
        HttpURLConnection httpURLConnection = null;
        try
        {
            URL url = new URL(fileURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            String cookieName = ".ASPXFORMSAUTH";
            String cookieValue = AppManager.getCHOAuthenticationID();
            String cookieString = cookieName + "=" + cookieValue;
            // Request headers must be set before connect(), after which HttpURLConnection no
            // longer accepts them.
            httpURLConnection.setRequestProperty("Cookie", cookieString);
            httpURLConnection.connect();

            // HttpURLConnection throws FileNotFoundException here for a 404 response, which lands
            // in the first catch. Both streams are closed when the copy ends, also when it fails.
            try (InputStream inputStream = httpURLConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(saveFile))
            {
                // One-megabyte buffer; read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[MEGABYTE];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
            }

            // Reached only after both streams are closed, so the file is complete when the
            // callback runs.
            fileDownloaderInterface.fileDownloadSuccess(fileName);
        }
        catch (FileNotFoundException e)
        {
            fileDownloaderInterface.fileDownloadFailure();
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            // MalformedURLException and FileNotFoundException are IOException subclasses, so they
            // must be caught before it; all three handlers act alike.
            fileDownloaderInterface.fileDownloadFailure();
            e.printStackTrace();
        }
        catch (IOException e)
        {
            fileDownloaderInterface.fileDownloadFailure();
            e.printStackTrace();
        }
        finally
        {
            // the connection's socket is released whether the download succeeded or failed
            if (httpURLConnection != null) { httpURLConnection.disconnect(); }
        }
    }
}
