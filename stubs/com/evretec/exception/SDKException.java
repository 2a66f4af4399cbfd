// Stand-in: the device SDK's (com.evretec) general exception.
package com.evretec.exception;

public class SDKException extends Exception {

    public SDKException(String message) {
        super(message);
    }
}
