/*
 * Callbacks for one interstitial ad: ready, error with string codes, shown, clicked and closed.
 */
package com.talrator.advertising;

public interface InterstitialAdListener {
    void onPrepared();
    void onError(String errorCode, String errorMessage);
    void onShown();
    void onClicked();
    void onClosed();
}
