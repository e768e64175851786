/*
 * Receives notice that recognition began and the final recognized text, which is empty when
 * nothing started.
 */
package com.garbelix.wrapper.sdk.speech;

public interface SpeechStateListener {
    public void onSpeechRecognizeStart();
    public void onSpeechRecognized(String value);
}
