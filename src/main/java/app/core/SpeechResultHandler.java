/*
 * Handles the activity result of a voice dictation request. It claims only request code 7105,
 * takes the first recognized phrase, trims it, and writes it into the EditText held weakly in
 * pendingEditText, which must be set before the request is launched.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SpeechResultHandler {
    static final int REQ_VOICE_DICTATION = 7105;
    /**
     * Held weakly, so a pending dictation does not keep the text field alive.
     */
    public WeakReference pendingEditText;
    public final Activity activity;
    public final LauncherCallback listener;

    public SpeechResultHandler(Activity activity, LauncherCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public final boolean onSpeechResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_VOICE_DICTATION) return false;
        Reference pendingRef = this.pendingEditText;
        EditText target;
        if (pendingRef != null) {
            target = (EditText) pendingRef.get();
        } else {
            target = null;
        }
        // Cleared on every result with this request code, even a cancelled one, so a later result
        // cannot reach an old field.
        this.pendingEditText = null;
        String text = null;
        if (data != null) {
            ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            if (results != null) {
                String firstResult = (String) ListUtils.firstOrNull(results);
                if (firstResult != null) {
                    text = StringUtils.trim(firstResult).toString();
                }
            }
        }
        // -1 is RESULT_OK. The field must still be attached to a window, and empty text leaves it
        // unchanged. Text is capped at 160 characters and the cursor goes to the end.
        if (resultCode == -1 && target != null && target.isAttachedToWindow()) {
            if (text != null && text.length() != 0) {
                target.setText(StringUtils.take(160, text));
                target.setSelection(target.length());
                target.requestFocus();
            }
        }
        // Returns true for this request code even when nothing was written.
        return true;
    }
}
