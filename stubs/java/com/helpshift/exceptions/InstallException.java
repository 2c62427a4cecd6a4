// Stand-in for the support-desk SDK (com.helpshift): bad install credentials.
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
