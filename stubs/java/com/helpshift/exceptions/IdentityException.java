// Stand-in for the support-desk SDK (com.helpshift): no user identity for a request.
package com.helpshift.exceptions;

public class IdentityException extends Exception {
    public IdentityException(String message) {
        super(message);
    }
}
