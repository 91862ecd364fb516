// Stand-in for the Samsung Pass SDK: thrown by startIdentify while the sensor is locked out
// after too many failed identifications.
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {
    public SpassInvalidStateException(String message) {
        super(message);
    }
}
