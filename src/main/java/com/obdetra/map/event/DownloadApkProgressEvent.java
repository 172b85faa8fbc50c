/*
 * Describes one step of an APK download as a state code plus either a progress value or an error
 * message. Instances come from four static factories, one for each of START, PROGRESS, ERROR and
 * COMPLETE. Fields the chosen constructor does not set keep their defaults: progress stays 0 and
 * error stays null.
 */
package com.obdetra.map.event;

public class DownloadApkProgressEvent {

    public static final int START = 1;
    public static final int PROGRESS = 2;
    public static final int ERROR = 3;
    public static final int COMPLETE = 4;

    private int state;
    private int progress;
    private String error;

    public DownloadApkProgressEvent(int state) {
        this.state = state;
    }

    /**
     * Takes progress before state, the reverse of the other constructors. Swapping the two int
     * arguments would still compile, so getProgressState depends on this order.
     */
    public DownloadApkProgressEvent(int progress, int state) {
        this.progress = progress;
        this.state = state;
    }

    public DownloadApkProgressEvent(int state, String error) {
        this.state = state;
        this.error = error;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public String getError() {
        return error;
    }

    public static DownloadApkProgressEvent getStartState() {
        return new DownloadApkProgressEvent(START);
    }

    public static DownloadApkProgressEvent getProgressState(int progress) {
        return new DownloadApkProgressEvent(progress, PROGRESS);
    }

    public static DownloadApkProgressEvent getErrorState(String errorMsg) {
        return new DownloadApkProgressEvent(ERROR, errorMsg);
    }

    public static DownloadApkProgressEvent getCompleteState() {
        return new DownloadApkProgressEvent(COMPLETE);
    }
}
