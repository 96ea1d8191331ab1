/*
 * Turns a job's JSON into a flat list of media URL entries. For each session and each media entry
 * it builds a small JSON string with an image URL, plus a video URL for videos and autologs. URLs
 * use plain http on AuthCommand's host, followed by the job path, the session name and the file
 * name. The nested Companion sorts a URL string into a numeric media type by its text.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

public final class MediaParser
{
    public static final Companion Companion = new Companion();
    private final String tag;
    private final WeakReference contextRef;
    private final String sessionsKey;
    private final String mediaKey;
    private final String nameKey;
    private final String jobUrlKey;
    private final String idKey;
    private final JSONObject jobJson;

    public MediaParser(Context context, JSONObject jobJSON)
    {
        tag = "MediaParser";
        contextRef = new WeakReference(context);
        sessionsKey = "sessions";
        mediaKey = "media";
        nameKey = "name";
        jobUrlKey = "jobUrl";
        idKey = "id";
        jobJson = jobJSON;
    }


    /**
     * Any missing key or wrong type throws JSONException out of this method, so one bad entry
     * loses the whole list instead of being skipped.
     */
    public final ArrayList parseMediaUrls() throws JSONException {
        // The id is required, though its value is not used here
        jobJson.getString(idKey);
        String jobUrlStr = jobJson.getString(jobUrlKey);

        JSONArray sessionArr = jobJson.getJSONArray(sessionsKey);
        ArrayList mediaArray = new ArrayList();

        if(sessionArr != null)
        {
            Log.i(tag, "Total sessions: " + sessionArr.length());
            int count_session = sessionArr.length();

            for (int i = 0; i < count_session; i++)
            {
                JSONObject sessionObject = sessionArr.getJSONObject(i);
                String sessionNameStr =  sessionObject.getString(nameKey);

                JSONArray mediaArr = sessionObject.getJSONArray(mediaKey);
                if(mediaArr != null)
                {
                    Log.i(tag, "Total media found: " + mediaArr.length());
                    int count_mediaObjects = mediaArr.length();

                    for (int j = 0; j < count_mediaObjects; j++)
                    {
                        JSONObject mediaObj = mediaArr.getJSONObject(j);
                        JSONObject media_url = new JSONObject();
                        String fileName;

                        String type = mediaObj.getString("type");

                        if(type.equals("autolog") || type.equals("video"))
                        {
                             fileName = mediaObj.getJSONObject("videoFile").getString("name");
                             String thumbFileName = mediaObj.getJSONObject("thumbnailFile").getString("name");
                             // The URL is the host, jobUrl, session name and file name joined by
                             // slashes; File.separator is a slash on Android.
                             media_url.put("vid_url", "http://" + AuthCommand.getHost() + "/" + jobUrlStr + File.separator + sessionNameStr + File.separator + fileName);
                             // Videos use their thumbnail as the image
                             fileName = thumbFileName;


                        }else{
                            fileName = mediaObj.getJSONObject("imageFile").getString("name");
                        }

                        // For videos, fileName now holds the thumbnail name, so img_url points at
                        // the thumbnail.
                        media_url.put("img_url", "http://" + AuthCommand.getHost() + "/" + jobUrlStr + File.separator + sessionNameStr + File.separator + fileName);

                        // Each element is a JSON string, not an object, so callers must parse it
                        // again to read img_url and vid_url.
                        mediaArray.add(media_url.toString());
                    }
                }
            }
        }

        return mediaArray;
    }
    public static final class Companion{


        private Companion(){

        }

        /**
         * Returns 1 when the URL contains autolog or video, 2 only when the whole string equals
         * phototalk, and 0 otherwise.
         */
        public final int classify(String url){

            int type = 0;

            if (!url.contains("autolog") && !url.contains("video")) {
                if (url.contentEquals("phototalk")) {
                    type = 2;
                }
            } else {
                type = 1;
            }

            return type;

        }
    }


}
