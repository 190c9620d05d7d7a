/*
 * Checked exception that carries an integer error code beside its message; the code is fixed at
 * construction and read back through getErrorCode.
 */
package com.adventnet.servicedesk;

public class ServiceDeskException extends Exception
{
    private final int errorCode;

    public ServiceDeskException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
