/*
 * Callbacks through which NetworkAction reports results. Each action uses the overloads matching
 * its constructor, tagging the reply with a function name and sometimes an echoed request code.
 */
package com.galtelio.jonasapp.shared.Managers;

public interface NetworkActionInterface {
    public void networkActionSuccess(String response, String function);
    public void networkActionSuccess(String response, String function, int requestCode);
    public void networkActionSuccess(String response);
    public void networkActionFailure(String response, String function, Throwable throwable);
    public void networkActionFailure(String response, String function, Throwable throwable, int requestCode);
    public void networkActionFailure(String response, Throwable throwable);
}
