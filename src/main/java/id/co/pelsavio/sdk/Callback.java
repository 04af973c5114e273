/*
 * Receives a request's result: the filled card object, or the failure.
 */
package id.co.pelsavio.sdk;

import android.support.annotation.NonNull;

import id.co.pelsavio.sdk.exception.BrizziException;

public interface Callback {
    void OnSuccess(@NonNull BrizziCardObject brizziCardObject);
    void OnFailure(BrizziException e);
}
