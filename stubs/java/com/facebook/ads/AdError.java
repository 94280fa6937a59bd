/*
 * Stand-in for Facebook's Audience Network SDK (com.facebook.ads), which is not rebuilt here: only
 * the members the app calls. See stubs/README.md.
 */
package com.facebook.ads;

public class AdError {

    private final String _message;

    public AdError(String message) {
        _message = message;
    }

    public String getErrorMessage() {
        return _message;
    }
}
