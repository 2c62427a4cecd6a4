/*
 * Lets a caller read an interstitial's load state before showing it.
 */
package com.talrator.advertising;

public interface StatefulInterstitialAd extends InterstitialAd {
	State getState();
}
