// Stand-in for the host program's message box: prints the message on standard error.
package com.almenix.nfc.api;

public class DMessageBox {
    public void Warning(String message) {
        System.err.println("[Warning] " + message);
    }

    public void Alert(String message) {
        System.err.println("[Alert] " + message);
    }
}
