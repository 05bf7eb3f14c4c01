package com.galtelio.jonasapp.staffapp.Managers;

public interface POSConnectivityInterface {
    /**
     * Successfully resend chit to the back office
     */
    void posConnectivitySuccess_resentChit();
}
