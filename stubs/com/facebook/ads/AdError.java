// Stand-in for Facebook Audience Network's ad error (an ad service; no version served here has
// all the calls the banner makes).
package com.facebook.ads;

/**
 * No getters here, unlike the real getErrorCode and getErrorMessage.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
