// Stand-in for Tencent COS SDK (com.tencent.cos.xml), not served: uploads go to the app's server replacement, only the members this app calls.
package com.tencent.cos.xml.exception;

/** The upload could not be made: no server set, file unreadable, connection failed. */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
