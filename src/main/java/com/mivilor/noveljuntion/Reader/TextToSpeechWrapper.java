/*
 * Wraps one TextToSpeech engine, tracking readiness from onInit and holding at most one pending
 * text, which is the latest one given.
 */
package com.mivilor.noveljuntion.Reader;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Reads text aloud. Text given before the engine is ready is spoken once it is.
 */
public class TextToSpeechWrapper implements TextToSpeech.OnInitListener {
    private final TextToSpeech mTts;
    private boolean mReady;
    private String mPending;

    public TextToSpeechWrapper(Context context) {
        mTts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        // A failed start leaves mReady false, so later texts keep waiting.
        mReady = status == TextToSpeech.SUCCESS;
        if (mReady && mPending != null) {
            speak(mPending);
        }
    }

    public void speak(String text) {
        appVar.textToSpeachPlay = true;
        appVar.textToSpeachPaused = false;
        // Only the latest text waits, so a second call before onInit replaces the first.
        // QUEUE_FLUSH cuts off any speech already in progress.
        mPending = mReady ? null : text;
        if (mReady) {
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "reader");
        }
    }

    public void stop() {
        mPending = null;
        mTts.stop();
    }

    public void shutdown() {
        mTts.shutdown();
    }
}
