/*
 * Receives a reversal lookup result as a card number string, or the failure.
 */
package id.co.pelsavio.sdk;

import android.support.annotation.NonNull;

import id.co.pelsavio.sdk.exception.BrizziException;

public interface CallbackReversal {
    void OnSuccess(@NonNull String CardNumber);
    void OnFailure(BrizziException e);
}
