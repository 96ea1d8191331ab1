/*
 * Worker thread started by the talk-mode livestream start. It posts the switch to the talk
 * controls, then sends message 3 to the OSD handler through dispatchMessage, which handles it on
 * this thread.
 */
package app.recording;

import android.os.Handler;

import com.jalrerel.hqxlivestream.FullscreenActivity;

class UiRefreshThread extends Thread {

    final RecordingController controller;

    @Override public void run() {

        RecordingController.runUiActionFor(controller, 0);

        Handler livestreamMsgHandler = FullscreenActivity.osdHandler;
        livestreamMsgHandler.dispatchMessage(livestreamMsgHandler.obtainMessage(3));

        return;
    }

    UiRefreshThread(RecordingController c) {
        this.controller = c;
    }
}
