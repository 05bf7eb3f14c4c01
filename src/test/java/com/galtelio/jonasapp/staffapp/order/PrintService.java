package com.galtelio.jonasapp.staffapp.order;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's print service for the print test, which Robolectric does not have: the WebView loads its page and hands it
 * to a print adapter, and the print manager keeps the jobs it is given.
 */
final class PrintService {
    /** The pages printed, in order, with their job names. */
    static final List<String> jobs = new ArrayList<>();
    static final List<String> pages = new ArrayList<>();

    private PrintService() {}

    /** A WebView whose page loads (its client is told) and whose print adapter carries that page. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            return new Page(getLastLoadDataWithBaseURL().data);
        }
    }

    /** The print manager: takes the job and answers with it. */
    @Implements(PrintManager.class)
    public static class Printer {
        @RealObject
        private PrintManager manager;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobs.add(printJobName);
            pages.add(((Page) documentAdapter).html);
            return ReflectionHelpers.callConstructor(PrintJob.class,
                    ClassParameter.from(PrintJobInfo.class, ReflectionHelpers.callConstructor(PrintJobInfo.class)),
                    ClassParameter.from(PrintManager.class, manager));
        }
    }

    static final class Page extends PrintDocumentAdapter {
        final String html;

        Page(String html) {
            this.html = html;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
                             LayoutResultCallback callback, Bundle extras) {
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
        }
    }
}
