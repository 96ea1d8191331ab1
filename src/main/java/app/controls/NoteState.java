/*
 * Holds the note being typed: its text, a visibility value and a mode. It starts hidden
 * (View.GONE) with mode 0 and empty text. Every setText call also sends the new text, with the
 * current mode, through MyApplication.connectionManager.sendNoteText.
 */
package app.controls;

import android.view.View;

import com.jalrerel.hqxlivestream.MyApplication;

import org.json.JSONException;

public class NoteState {

    private final String TAG = NoteState.class.getSimpleName();

    private String text;

    private int visibility;

    private int mode;

    public NoteState(){

        visibility = View.GONE;
        mode = 0;
        text = "";
    }

    /**
     * The field is updated before sending, so a JSONException from sendNoteText is only printed
     * and the new text is still kept.
     */
    public void setText(String label){
        text = label;
        try {
            MyApplication.connectionManager.sendNoteText(mode, label);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getText(){
        return text;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
