/*
 * Contract shared by both recognizers here: init first, then start and stop recognition, with
 * token and language updates, and destory last.
 */
package com.garbelix.wrapper.sdk.speech;

public interface ISpeechHelper {
    public void init(String auth2Token, String region, long expirationTime,String gameid,String sourceLanguage,SpeechStateListener speechStateListener);
    public void updateToken(String auth2Token, String region);
    public void updateSourceLanguage(String sourceLanguage);
    public boolean startVoiceRecorder();
    public void stopVoiceRecorder();
    public void destory();
}
