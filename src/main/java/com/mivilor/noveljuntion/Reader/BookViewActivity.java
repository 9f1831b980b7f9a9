package com.mivilor.noveljuntion.Reader;

import android.content.Intent;
import android.os.Bundle;

/**
 * The reader that BookReader starts: FlowViewActivity with read aloud, and the target that
 * ExternalWebActivity and ImageViewActivity return to.
 */
public class BookViewActivity extends FlowViewActivity {
    private TextToSpeechWrapper tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appVar.objTTF = tts = new TextToSpeechWrapper(this);
        appVar.cActivity = new Intent(this, BookViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    // jsInterface calls this on the JavaScript bridge thread
    @Override
    public void hideSystemUI() {
        runOnUiThread(() -> super.hideSystemUI());
    }

    @Override
    protected void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }
}
