/*
 * Streams microphone audio to the Google Cloud Speech streaming recognizer and hands the joined
 * final transcript to a SpeechStateListener. init builds one SpeechClient whose credentials read
 * the current token field. startVoiceRecorder opens a bidirectional stream and starts an
 * AudioEmitter whose chunks become requests, the first one carrying the recognition config.
 * stopVoiceRecorder completes the request side and stops the emitter, and the response observer's
 * onCompleted or onError then reports the text. init must run before start, and the instance lock
 * guards the request observer shared by the emitter callback and stop.
 */
package com.garbelix.wrapper.sdk.speech;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.rpc.ApiStreamObserver;
import com.google.auth.Credentials;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.SpeechClient;
import com.google.cloud.speech.v1.SpeechSettings;
import com.google.cloud.speech.v1.StreamingRecognitionConfig;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;
import com.google.protobuf.ByteString;
import com.garbelix.wrapper.sdk.speech.common.AudioEmitter;
import com.syvitia.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleSpeechHelper implements ISpeechHelper {
    private static final String TAG="GoogleSpeechHelper";

    private String auth2Token;
    private String region;
    private String gameid;
    private String sourceLanguage;
    private SpeechStateListener speechStateListener;
    private SpeechClient speechClient;
    /**
     * Request side of the current stream; set by start and cleared under the instance lock by
     * stop, so late audio chunks are dropped.
     */
    private ApiStreamObserver apiStreamObserver;
    private AudioEmitter audioEmitter;
    /**
     * Volatile because onError reads it on the stream's callback thread; false after a permission
     * refusal, which makes stop answer with an empty string.
     */
    private volatile boolean startSuccess=false;
    /**
     * Accumulates final transcripts across the responses of one stream; cleared on start and after
     * each completion or error.
     */
    private StringBuilder transcriptResult=new StringBuilder("");
    /**
     * True means the next chunk opens a stream and must carry the config; getAndSet lets only one
     * chunk claim that role per stream.
     */
    private AtomicBoolean isFirstRequest=new AtomicBoolean(true);


    @Override
    public void init(String auth2Token, String region, long expirationTime,String gameid,String sourceLanguage, SpeechStateListener speechStateListener) {
        this.auth2Token=auth2Token;
        this.region=region;
        this.gameid=gameid;
        this.sourceLanguage=sourceLanguage;
        this.speechStateListener=speechStateListener;
        LogUtils.i(TAG,"create auth2Token" );
        LogUtils.i(TAG,"create expirationTime"+expirationTime );
        SpeechSettings.Builder speechSettingsBuilder =SpeechSettings.newBuilder();
        speechSettingsBuilder.setCredentialsProvider(new CredentialsProvider() {
            @Override
            public Credentials getCredentials() throws IOException {
                // The expiry counts from now in milliseconds, so expirationTime 3600 gives now
                // plus 3,600,000 ms, one hour. The refresh override recomputes it from now, so
                // each refresh grants a full new window.
                return new GoogleCredentials(new AccessToken(GoogleSpeechHelper.this.auth2Token,new Date(System.currentTimeMillis()+expirationTime*1000))) {
                    @Override
                    public AccessToken refreshAccessToken() throws IOException {
                        return new AccessToken(GoogleSpeechHelper.this.auth2Token,new Date(System.currentTimeMillis()+expirationTime*1000));
                    }
                };
            }
        });
        try {
            // On failure the exception is only logged and init returns without a client.
            speechClient = SpeechClient.create(speechSettingsBuilder.build());
        }catch (Exception e){
            LogUtils.e(TAG,"create SpeechClient",e);
            return;
        }
        LogUtils.i(TAG,"create SpeechClient");
    }

    @Override
    public void updateToken(String auth2Token, String region) {
        // Only the fields change; the credentials built in init read the current token when they
        // refresh, so an already created client picks it up at its next refresh.
        this.auth2Token=auth2Token;
        this.region=region;
    }

    @Override
    public void updateSourceLanguage(String sourceLanguage) {
        this.sourceLanguage=sourceLanguage;
    }


    @Override
    public boolean startVoiceRecorder() {
        // Without microphone permission it asks for it and returns false at once; the caller has
        // to call start again after the user answers.
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                    new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET},
                    5);
            startSuccess =false;
            return false;
        }
        // The listener hears of the start before the stream opens. The buffer and first-request
        // flag are reset so a new stream neither inherits earlier text nor skips its config.
        speechStateListener.onSpeechRecognizeStart();
        transcriptResult.setLength(0);
        isFirstRequest.set(true);
        apiStreamObserver=speechClient.streamingRecognizeCallable().bidiStreamingCall(new ApiStreamObserver<StreamingRecognizeResponse>() {
            @Override
            public void onNext(StreamingRecognizeResponse response) {
                if(response.getResultsCount()>0) {
                    if(transcriptResult!=null) {
                        // Only the top alternative of the first result is kept. Texts are appended
                        // without a separator, so finals "hi" and "there" give "hithere".
                        transcriptResult.append(response.getResults(0).getAlternatives(0).getTranscript());
                    }
                    LogUtils.i(TAG,"value:"+response.getResults(0).getAlternatives(0).getTranscript());
                }else {
                    LogUtils.i(TAG, "value:Sorry, there was a problem!");
                }
            }
            @Override
            public void onError(Throwable t) {
                LogUtils.e(TAG,"Recognize Error!!!",t);
                // Stopping here completes the request side and stops the emitter; onCompleted does
                // not follow an error, so the listener is notified here, unless the error came
                // before start returned and stopping already answered empty.
                stopVoiceRecorder();
                if (startSuccess) {
                    speechStateListener.onSpeechRecognized(transcriptResult.toString());
                }
                transcriptResult.setLength(0);
            }
            @Override
            public void onCompleted() {
                LogUtils.i(TAG,"Recognize Completed");
                LogUtils.i(TAG,"ret value:"+transcriptResult.toString());
                isFirstRequest.set(true);
                speechStateListener.onSpeechRecognized(transcriptResult.toString());
                transcriptResult.setLength(0);
            }
        });
        audioEmitter = new AudioEmitter();
        // The 16000 here matches the sample rate declared in the config below, under which the
        // service decodes every LINEAR16 chunk.
        audioEmitter.start(2, 16, 16000, new AudioEmitter.EmitterResultListener() {
            @Override
            public void onResult(byte[] data) {
                StreamingRecognizeRequest request;
                // Only the first chunk of a stream builds the config; later chunks carry audio
                // alone.
                if(isFirstRequest.getAndSet(false)){
                    StreamingRecognizeRequest.Builder builder=StreamingRecognizeRequest.newBuilder();
                    builder.setAudioContent(ByteString.copyFrom(data));
                    // Build config
                    StreamingRecognitionConfig.Builder streamingRecognitionConfigBuilder=StreamingRecognitionConfig.newBuilder();
                    RecognitionConfig.Builder  configBuilder=RecognitionConfig.newBuilder();
                    configBuilder.setEncoding(RecognitionConfig.AudioEncoding.LINEAR16);
                    configBuilder.setSampleRateHertz(16000);
                    // sourceLanguage is read at this moment, so updateSourceLanguage affects the
                    // next stream, not one already configured.
                    configBuilder.setLanguageCode(sourceLanguage);
                    LogUtils.i(TAG,"Recognize sourceLanguage:"+sourceLanguage);
                    streamingRecognitionConfigBuilder.setConfig(configBuilder.build());
                    // With interim results off, onNext sees only final text; with single utterance
                    // off, the stream stays open through pauses until stop.
                    streamingRecognitionConfigBuilder.setInterimResults(false);
                    streamingRecognitionConfigBuilder.setSingleUtterance(false);
                    builder.setStreamingConfig(streamingRecognitionConfigBuilder.build());
                    request=builder.build();
                }else{
                    StreamingRecognizeRequest.Builder builder=StreamingRecognizeRequest.newBuilder();
                    builder.setAudioContent(ByteString.copyFrom(data));
                    request=builder.build();
                }
                // Holding the instance lock while sending keeps stop from completing or clearing
                // the observer mid-send; chunks arriving after stop find null and are dropped.
                synchronized (GoogleSpeechHelper.this) {
                    if (apiStreamObserver != null) {
                        apiStreamObserver.onNext(request);
                    }
                }
            }
        });
        startSuccess=true;
        return true;
    }

    @Override
    public void stopVoiceRecorder() {
        // Without a started stream there is nothing to finish, so the listener gets an empty
        // answer at once.
        if(!startSuccess){
            speechStateListener.onSpeechRecognized("");
            return;
        }
        try {
            synchronized (this) {
                if (apiStreamObserver != null) {
                    // Completing the request side tells the service that no more audio follows; it
                    // then sends its remaining finals and closes, which fires onCompleted with the
                    // text.
                    apiStreamObserver.onCompleted();
                    apiStreamObserver=null;
                }
            }
        }catch (Exception e){
            LogUtils.e(TAG,"stopVoiceRecorder",e );
        }
        if (audioEmitter != null) {
            LogUtils.i(TAG,"stopVoiceRecorder audioEmitter");
            audioEmitter.stop();
            audioEmitter = null;
        }
    }

    @Override
    public void destory() {
        // Stopping first closes the stream while the client still exists; only then is the client
        // shut down and cleared.
        stopVoiceRecorder();
        if(speechClient!=null) {
            speechClient.shutdown();
            speechClient=null;
        }
    }

}
