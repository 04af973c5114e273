/*
 * The error codes ("01" to "07", "17") and their messages.
 */
package id.co.pelsavio.sdk;

import id.co.pelsavio.sdk.exception.BrizziException;

class BrizziErrors {
    private static final String[] MESSAGES = {"No NFC, or NFC is off", "No IsoDep tag", "Card failed",
        "Invalid amount", "Host unreachable", "Host refused", "No reversal data"};

    /**
     * Code "17" has its own message, and other codes index MESSAGES by code minus one ("01" gives
     * the first entry, "07" the last); any other code throws.
     */
    static BrizziException create(String code) {
        return new BrizziException(code, code.equals("17") ? "No user name" : MESSAGES[Integer.parseInt(code) - 1]);
    }
}
