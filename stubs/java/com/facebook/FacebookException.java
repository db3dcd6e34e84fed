// Stand-in for the Facebook SDK's FacebookException (not served here): the error a stand-in login
// reports through FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
