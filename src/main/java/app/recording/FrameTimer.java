/*
 * Records the seconds elapsed since a shared start time for each frame, in static lists, so all
 * callers share one recording.
 */
package app.recording;

import java.util.ArrayList;

public abstract class FrameTimer
{
    private static ArrayList<Float> frameTimes = new ArrayList<>();
    private static ArrayList<Float> frameMarks = new ArrayList();
    private static long startTime;

    public static ArrayList<Float> getFrameTimes() {
        // The getters recreate a list if it is null, so callers always get a list.
        if (frameTimes == null) frameTimes = new ArrayList<>();
        return frameTimes;
    }

    public static ArrayList<Float> getFrameMarks() {
        if (frameMarks == null) frameMarks = new ArrayList<>();
        return frameMarks;
    }

    public static void recordFrame() {
        // Milliseconds divided by 1000 give seconds, e.g. 1500 ms becomes 1.5; before any reset or
        // setStartTime call, startTime is 0.
        float elapsedTime = (float) (System.currentTimeMillis() - startTime) / 1000.f;
        getFrameTimes().add(elapsedTime);
    }

    public static void reset() {
        getFrameTimes().clear();
        getFrameMarks().clear();
        setStartTime(System.currentTimeMillis());
    }

    public static void setStartTime(long set) {
        startTime = set;
    }
}
