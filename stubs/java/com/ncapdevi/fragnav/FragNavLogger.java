/*
 * Stand-in for the FragNav library (not served by any registry), written from this project's
 * callers: only the members they use. FragNavController reports the problems it gets past here.
 */
package com.ncapdevi.fragnav;

public interface FragNavLogger {

    void error(String message, Throwable throwable);
}
