/*
 * A failed request: the error code from BrizziErrors and its message.
 */
package id.co.pelsavio.sdk.exception;

public class BrizziException extends Exception {
    private final String code;

    public BrizziException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
