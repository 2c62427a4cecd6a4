/*
 * Gson sets the private fields from the reply; only validity is exposed, while toString shows both
 * fields.
 */
package com.talrator.common.wordsapi;

/**
 * The words server's reply to one word (Gson), e.g. {"word":"house","valid":true}.
 */
public class WordsApiSingleResult {
    private String word;
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "WordsApiSingleResult{word=" + word + ", valid=" + valid + "}";
    }
}
