/*
 * Uploads a file to a server as a series of HTTP PUT requests on a background thread, one chunk
 * per request, starting at a given byte offset. Each request carries a Content-Range header, so
 * the server can place the chunk within the whole file. A static flag, checked and set under the
 * class lock, lets only one upload start at a time. Each chunk's percentage goes to
 * reportProgress, which passes it to the event manager, a settings-screen handler and a progress
 * notification posted on the main looper. Chunk size is chosen again between requests and is
 * smaller while a recording is active; a failure is logged to analytics, stops the service and
 * ends the loop.
 */
package app.updater;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.analytics2.AnalyticsLogger;
import app.analytics2.StatusMessages;
import app.network.NetworkRouter;
import app.reel.Capture;
import app.settings.CollapsibleSettingsFragment;
import bluetooth.model.MonitorState;

import com.jalrerel.hqxlivestream.FullscreenActivity;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {
    private final int bufferSize = 500;
    /**
     * Bytes read and sent per PUT request; updateChunkSize switches it between 500,000 and
     * 1,000,000 after each accepted chunk, so the first chunk of an upload uses whatever value the
     * instance already holds.
     */
    private int chunkSize = 1000000;
    /**
     * Held weakly so the uploader does not keep the context alive; every use calls get() again, so
     * each notification or connection step dereferences it at that moment.
     */
    public WeakReference contextRef;
    private String productName;
    private String updateVersion;
    /**
     * Last percentage handed on by reportProgress; an equal value is dropped, so listeners never
     * get the same percentage twice in a row.
     */
    private int lastProgress = 0;

    /**
     * Static, so it is shared by all instances: each constructor call overwrites it, and
     * reportProgress puts the current value into every settings-screen message.
     */
    public static String deviceModel;
    /**
     * True while an upload thread runs; upload tests and sets it under the FileUploader.class
     * lock, and the thread clears it when it finishes.
     */
    public static boolean uploading = false;

    public FileUploader(Context context, String deviceModel, String updateVersion, String productName) {
        this.contextRef = new WeakReference(context);
        this.deviceModel = deviceModel;
        this.updateVersion = updateVersion;
        this.productName = productName;
    }

    /**
     * Notification id 0 is reused, so each call replaces the previous progress notification
     * instead of adding a new one; tapping it brings FullscreenActivity forward with CLEAR_TOP and
     * SINGLE_TOP.
     */
    private void showProgressNotification(int progress, int progressMax) {
        Intent notificationIntent = new Intent((Context) contextRef.get(), FullscreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity((Context) contextRef.get(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification progressNotification = new NotificationCompat.Builder((Context) contextRef.get())
                .setSmallIcon(R.mipmap.hqx_logo_circle)
                .setContentTitle("HQxLive Uploader Service")
                .setContentText(progress+"%")
                .setProgress(progressMax, progress, false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManagerCompat.from((Context) contextRef.get()).notify(0, progressNotification);
    }

    /**
     * Runs on the upload thread and posts the notification work to the main looper; note the
     * argument order (max, then progress) is the reverse of showProgressNotification.
     */
    private void postProgressNotification( int progressMax, int progress) {
        Handler mainHandler = new Handler(((Context) contextRef.get()).getMainLooper());
        Runnable myRunnable = () -> showProgressNotification(progress, progressMax);
        mainHandler.post(myRunnable);
    }

    /**
     * Reads the current Capture's active-recording state: while recording, chunks shrink to
     * 500,000 bytes, otherwise 1,000,000. A null anywhere in the lookup chain is caught and leaves
     * chunkSize as it was.
     */
    private void updateChunkSize(){
        try {
            boolean recordingActive = ((Capture)MyApplication.updateLiveData.getValue().getStreamViewModel().getProperties().getValue()).hasActive();
            if (recordingActive) {
                chunkSize = 500000;
            } else {
                chunkSize = 1000000;
            }
        } catch (NullPointerException e) {
            Log.i("MultipartRequest", "No recording data found");
        }
    }

    /**
     * At 100 it ends the upload with the event manager, disables CcuUpdater and logs success; any
     * other value goes out as an UpdateCommand JSON with a Progress field. Either way it then
     * sends message 2 (arg1 = percent, bundle "model") to the settings handler and refreshes the
     * notification.
     */
    private void reportProgress(int progress){
        if( progress != lastProgress ){
            if( progress == 100 ){
                MyApplication.eventManager.finishUpload();
                CcuUpdater.enabled = false;

                AnalyticsLogger.companion.getInstance().logOtaStatus("Success", MonitorState.Companion.getModel().getShortName(), MonitorState.Companion.getVersionString(), this.productName, "", "", "", "Success");

            }else{

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("Progress", progress);
                    obj.put("Key_Command_Type", "UpdateCommand");
                    MyApplication.eventManager.sendUpdate(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try{
                Message msg = CollapsibleSettingsFragment.progressHandler.obtainMessage(2);
                msg.arg1 = progress;
                Bundle progressMsgData = new Bundle();
                progressMsgData.putString("model", deviceModel);
                msg.setData(progressMsgData);
                CollapsibleSettingsFragment.progressHandler.sendMessage(msg);
            }catch (NullPointerException e){
                Log.e("MultipartRequest", "Settings handler not initialized, ignoring");
            }
           postProgressNotification(100, progress);
           lastProgress = progress;
        }
    }
    /**
     * code selects the connection through NetworkRouter, and position is the byte offset at which
     * sending begins; the call returns at once if another upload is already running.
     */
    public void upload(String code, final File attachment, int position){

        synchronized (FileUploader.class) {
            if(uploading){ return; }
            uploading = true;
        }

        new Thread() {
            @Override
            public void run() {
                uploading = true;
                RandomAccessFile raf = null;
                OutputStream os = null;
                try {

                    raf = new RandomAccessFile(attachment, "r");
                    // Example: with chunkSize 1,000,000 and a 2,500,000-byte file from position 0,
                    // the chunks are 0-999,999, 1,000,000-1,999,999 and 2,000,000-2,499,999.
                    byte[] data = new byte[chunkSize];
                    int start = position;
                    raf.seek(start);

                    int read = raf.read(data, 0, chunkSize);
                    // end is inclusive, so start 0 and read 1,000,000 give end 999,999; a position
                    // at or past the end of the file gives read -1 or 0, and no request is made.
                    int end = start+read -1;

                    while (read > 0) {
                        final HttpURLConnection connection = NetworkRouter.openUrlConnection((Context) contextRef.get(), code);
                        // Without a connection the loop ends; the streams are still closed and the
                        // uploading flag cleared below.
                        if( connection == null ){
                            AnalyticsLogger.companion.getInstance().logOtaStatus(
                                    "Fail",
                                    MonitorState.Companion.getModel().getShortName(),
                                    MonitorState.Companion.getVersionString(),
                                    productName,
                                    attachment.getName(),
                                    "", "",
                                    "Could not open HTTP connection");
                            break;
                        }
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("PUT");

                        //Build the Range header of this packet.
                        String rangeValue = "bytes "+start+"-"+end+"/"+ attachment.length();

                        // The percentage comes from the bytes sent through this chunk. For example,
                        // end 999,999 of 2,500,000 gives 40.
                        int progress = (int) ((float) (end + 1) / attachment.length() * 100.0F);

                        // Second chunk of the example above: "bytes 1000000-1999999/2500000".
                        connection.setRequestProperty("Content-Range", rangeValue);
                        // Progress is reported before the chunk's body is written, so 100 goes out
                        // as the last chunk starts, not after the server answers.
                        reportProgress(progress);
                        // Matches this chunk only; the last chunk may be shorter, 500,000 in the
                        // example.
                        connection.setRequestProperty("Content-Length", Integer.toString(read));
                        connection.setRequestProperty("Content-Disposition", "attachment; filename=\""+attachment.getName()+"\"");
                        // The update-version header is added only when the product name is "v7".
                        if(productName.equals("v7")){
                            connection.setRequestProperty("X-JalreRel-Update-Version", updateVersion);
                        }

                        final DataOutputStream dos;
                        try {
                            // A write failure disconnects and rethrows to the outer catch, which
                            // stops the service and logs the failure.
                            dos = new DataOutputStream(connection.getOutputStream());
                            os = dos;
                            //write to HTTP body
                            dos.write(data, 0, read);
                            dos.flush();
                            dos.close();
                        } catch (IOException e) {
                            connection.disconnect();
                            throw e;
                        }

                        try {
                            // 200 and 201 accept the chunk: the reply headers are logged and the
                            // thread waits 500 ms before the next request.
                            int responseCode = connection.getResponseCode();
                            switch (responseCode) {
                                case HttpURLConnection.HTTP_OK:
                                case HttpURLConnection.HTTP_CREATED:
                                    Log.i("MultipartRequest", "Response: " + responseCode);
                                    String contentLength = connection.getHeaderField("Content-Length");
                                    Log.i("MultipartRequest", "Response Content-Length: " + contentLength);

                                    String contentRange = connection.getHeaderField("Content-Range");
                                    Log.i("MultipartRequest", "Response Content-Range: " + contentRange);
                                    Thread.sleep(500);
                                    break;
                                default:
                                    // Any other status stops the service, reads the error body
                                    // into the exception message and logs the HTTP error; the
                                    // throw then reaches the catch below.
                                    stopService();

                                    BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                                    String next = null;
                                    StringBuffer sb = new StringBuffer();
                                    try {
                                        while ((next = rd.readLine()) != null) {
                                            sb.append(next);
                                        }
                                    } finally {
                                        rd.close();
                                    }

                                    AnalyticsLogger.companion.getInstance().logOtaStatus(
                                            "Fail",
                                            MonitorState.Companion.getModel().getShortName(),
                                            MonitorState.Companion.getVersionString(),
                                            productName,
                                            attachment.getName(),
                                            "", "",
                                            StatusMessages.INSTANCE.httpErrorMessage(responseCode)
                                    );

                                    throw new Exception("Failed to upload code:"+connection.getResponseCode()+" "+connection.getResponseMessage()+" "+sb.toString());

                            }

                        } catch (Exception e) {
                            // Catches the thrown status error as well as I/O errors from
                            // getResponseCode; it logs again, stops the service and ends the loop.
                            e.printStackTrace();

                            AnalyticsLogger.companion.getInstance().logOtaStatus("Fail", MonitorState.Companion.getModel().getShortName(), MonitorState.Companion.getVersionString(), productName, attachment.getName(), "", "", e.getMessage());

                            stopService();
                            connection.disconnect();
                            break;
                        }

                        //Prepare to do this again for the next segment.
                        updateChunkSize();
                        // The new buffer is sized to the chunkSize just chosen, so a recording
                        // that starts mid-upload shrinks the following chunks.
                        data = new byte[chunkSize];
                        read = raf.read(data, 0, chunkSize);
                        // The next range starts right after the previous inclusive end; once read
                        // is -1 or 0 the loop stops before end is used.
                        start = end + 1;
                        end = start + read - 1;

                        //Disconnect HTTP
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Reached by write errors and by failures opening or reading the file.
                    stopService();
                    AnalyticsLogger.companion.getInstance().logOtaStatus("Fail", MonitorState.Companion.getModel().getShortName(), MonitorState.Companion.getVersionString(), productName, attachment.getName(), "", "", e.getMessage());
                    e.printStackTrace();
                }
                // Runs after both success and handled failure, so the file handle is released
                // before the flag is cleared.
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Lets the next call to upload start a new transfer.
                uploading = false;
            }
        }.start();
    }

    private void stopService(){
        MyApplication.eventManager.stopService();
    }
}
