/*
 * Runs continuous speech recognition with the Microsoft Speech SDK and reports the joined final
 * text to a SpeechStateListener. Each start closes any earlier recognizer, builds a new config
 * from the stored token and region, and picks either a fixed language or automatic detection among
 * four candidates. SDK events arrive on other threads: a session start notifies the listener, each
 * final recognized phrase is appended to a buffer, and a session stop that follows
 * stopVoiceRecorder hands the buffer over. init only stores values, so it must precede start, and
 * destory releases the native handles.
 */
package com.garbelix.wrapper.sdk.speech;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.garbelix.wrapper.sdk.utils.common.GameIDHelper;
import com.syvitia.util.LogUtils;
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.util.EventHandler;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class SpeechHelper implements ISpeechHelper {
    private static final String TAG="SpeechHelper";
    private SpeechStateListener speechStateListener;
    private String region;
    private String auth2Token;
    private  SpeechRecognizer reco;
    private SpeechConfig speechConfig;
    private AutoDetectSourceLanguageConfig autoDetectConfig;
    /**
     * Starts true, is cleared once recognition is requested, and is set again by stop, so the
     * session-stopped handler reports text only for stops this helper asked for. Volatile because
     * that handler reads it on an SDK thread.
     */
    private volatile boolean isStop=true;
    private String gameid;
    private String sourceLanguage;
    /**
     * A new buffer is made on each start, so text from an earlier session never reaches the next
     * answer.
     */
    private StringBuilder sb;

    private boolean startSuccess=false;

    private enum RecognizeState{
        Recognizing,
        Recognized,
    }
    @Override
    public void init(String auth2Token, String region, long expirationTime,String gameid,String sourceLanguage, SpeechStateListener speechStateListener) {
        this.auth2Token=auth2Token;
        this.region=region;
        this.gameid=gameid;
        this.sourceLanguage=sourceLanguage;
        this.speechStateListener=speechStateListener;
    }

    @Override
    public void updateToken(String auth2Token, String region) {
        this.auth2Token=auth2Token;
        this.region=region;
    }

    @Override
    public void updateSourceLanguage(String sourceLanguage) {
        this.sourceLanguage=sourceLanguage;
    }

    @Override
    public boolean startVoiceRecorder() {
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                    new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET},
                    5);
            startSuccess =false;
            return false;
        }
        // Releases the previous recognizer and configs before replacing them, since start may be
        // called again without destory.
        closeRecognizer();
        sb=new StringBuilder("");
        try {
            // The config is built from the fields on each start, so updateToken and
            // updateSourceLanguage take effect only at the next start.
            SpeechConfig config = SpeechConfig.fromAuthorizationToken(auth2Token, region);
            String lanType = GameIDHelper.GetLanguageFromGameID(gameid);
            // The candidate list always has four entries, and an empty game language puts ar-EG in
            // the last slot. For example, a game language of "fr-FR" gives zh-CN, en-US, de-DE,
            // fr-FR.
            List<String> lanTypeList = Arrays.asList("zh-CN", "en-US", "de-DE", TextUtils.isEmpty(lanType) ?  "ar-EG" : lanType);
            AutoDetectSourceLanguageConfig autoConfig =AutoDetectSourceLanguageConfig.fromLanguages(lanTypeList);
            LogUtils.i(TAG,"sourceLanguage:"+sourceLanguage);
            // An empty source language selects automatic detection, and any other value fixes the
            // language. The auto-detect config is kept in both cases so closeRecognizer releases
            // it.
            if(TextUtils.isEmpty(sourceLanguage)) {
                reco = new SpeechRecognizer(config, autoConfig);
            }else{
                reco = new SpeechRecognizer(config,sourceLanguage);
            }
            speechConfig = config;
            autoDetectConfig = autoConfig;
            LogUtils.i(TAG,"startContinuousRecognitionAsync:"+System.currentTimeMillis() );

            // The call is asynchronous; the listener learns of the start only through the
            // sessionStarted event.
            reco.startContinuousRecognitionAsync();

            isStop=false;

            this.reco.speechStartDetected.addEventListener((s, e) -> {
                LogUtils.i(TAG,String.format("speechStartDetected" ));
            });

            this.reco.sessionStarted.addEventListener(new EventHandler<SessionEventArgs>() {
                @Override
                public void onEvent(Object s, SessionEventArgs e) {
                    LogUtils.i(TAG,"sessionStarted:"+e.getSessionId() );
                    LogUtils.i(TAG,"sessionStarted:"+System.currentTimeMillis() );
                    speechStateListener.onSpeechRecognizeStart();
                }
            });

            this.reco.recognized.addEventListener(new EventHandler<SpeechRecognitionEventArgs>() {
                @Override
                public void onEvent(Object sender, SpeechRecognitionEventArgs e) {
                    LogUtils.i(TAG,"recognized");
                    SpeechHelper.this.onEvent(RecognizeState.Recognized, sender, e);
                }
            });

            this.reco.sessionStopped.addEventListener((s, e) -> {
                if (isStop) {
                    speechStateListener.onSpeechRecognized(sb.toString());
                }
            });
            startSuccess=true;
            return true;

        }catch (Exception e){
            LogUtils.e(TAG," ",e );
            startSuccess =false;
            return false;
        }
    }

    @Override
    public void stopVoiceRecorder() {
        try {
            LogUtils.i(TAG,"stopVoiceRecorder");
            // Set before the stop request, so every event that follows sees a stopped session.
            isStop=true;
            if (startSuccess){
                // Stopping is asynchronous; the session-stopped event arrives after the final
                // recognized event and delivers the accumulated text once.
                reco.stopContinuousRecognitionAsync();
            }else{
                speechStateListener.onSpeechRecognized("");
            }

        }catch (Exception e){
            LogUtils.e(TAG,"",e);
        }

    }

    public void onEvent(RecognizeState state, Object sender, SpeechRecognitionEventArgs args) {
        SpeechRecognitionResult result = args.getResult();

        // Only final recognized speech is appended; the session-stopped event reports the text
        // gathered so far.
        if (result != null && result.getReason() == ResultReason.RecognizedSpeech && state == RecognizeState.Recognized) {
            LogUtils.i(TAG,"result raw:"+result.getText());
            // Phrases are joined without a separator, so finals "Hello." and "How are you?" become
            // "Hello.How are you?".
            sb.append(result.getText());
            LogUtils.i(TAG,"result:"+sb);
        }
        }
    @Override
    public void destory() {
        // Unlike stopVoiceRecorder, it requests no stop and does not call the listener itself.
        closeRecognizer();
    }

    /**
     * Each handle is closed and nulled, so repeated calls do nothing; the recognizer is closed
     * before the configs it was built from.
     */
    private void closeRecognizer() {
        if (reco != null) {
            reco.close();
            reco = null;
        }
        if (autoDetectConfig != null) {
            autoDetectConfig.close();
            autoDetectConfig = null;
        }
        if (speechConfig != null) {
            speechConfig.close();
            speechConfig = null;
        }
    }
}
