package ir.nordetor.application.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import java.util.ArrayList;

import ir.nordetor.application.R;

/**
 * The speech prompt and its answer, shared by the four base classes.
 */
final class AudioSearch {
    static final int REQUEST_CODE = 1021;

    private AudioSearch() {
    }

    static Intent intent() {
        return new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
    }

    static void notSupported(Context context) {
        Toast.makeText(context, R.string.audio_search_not_supported, Toast.LENGTH_SHORT).show();
    }

    /**
     * The best match of a successful recognition, or null for any other result.
     */
    static String result(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return null;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        return results == null || results.isEmpty() ? null : results.get(0);
    }
}
