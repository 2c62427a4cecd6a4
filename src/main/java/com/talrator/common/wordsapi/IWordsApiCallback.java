/*
 * Callbacks for a word check: a start notice, then one result.
 */
package com.talrator.common.wordsapi;

public interface IWordsApiCallback {
    void onCheckWordResultReceived(int resultCode, String response);

    void onCheckWord();
}
