/*
 * Holds one recording at a time in static fields shared by the whole app. start replaces both the
 * cid and the recorder, and stop clears the cid but keeps the last recorder.
 */
package app.study.audio.record;

/**
 * The voice recording in progress: which attachment (cid) is being recorded and the recorder's
 * state (1 while recording).
 */
public class RecordingManager {

    public static final int STATE_RECORDING = 1;

    private static String recordingCid;
    private static Recorder recorder;

    public static String getRecordingCid() {
        return recordingCid;
    }

    public static Recorder getRecorder() {
        return recorder;
    }

    public static void start(String cid) {
        recordingCid = cid;
        recorder = new Recorder(STATE_RECORDING);
    }

    /**
     * After stop, getRecorder still returns the old recorder with state 0, so callers check its
     * state, not null; before any start it is null.
     */
    public static void stop() {
        recordingCid = null;
        if (recorder != null) {
            recorder.state = 0;
        }
    }

    public static class Recorder {
        private int state;

        Recorder(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }
}
