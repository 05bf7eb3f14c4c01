/*
 * Stand-in for the FragNav library (not served by any registry), written from this project's
 * callers: only the members they use. The callers only pass it on, so it carries no options.
 */
package com.ncapdevi.fragnav;

public final class FragNavTransactionOptions {

    FragNavTransactionOptions() {
    }
}
