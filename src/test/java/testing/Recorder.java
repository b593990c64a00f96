/*
 * A ResultHandler for tests that records each callback as a string, in arrival order. finished()
 * lets a test block until onFinish. Progress reports go to their own list as "current/total", so
 * calls keeps only the lifecycle.
 */
package testing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sz.floody.app.commom.http.ResultHandler;

/** A ResultHandler that writes down each call it hears, in order; progress goes to its own list. */
public class Recorder extends ResultHandler {
    /**
     * Copy-on-write, because callbacks may arrive on other threads while the test reads.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<String> progress = new CopyOnWriteArrayList<>();
    /**
     * Returned from toast(), so a test chooses whether HttpConnection shows its messages.
     */
    private final boolean toast;

    public Recorder(boolean toast) {
        this.toast = toast;
    }

    public Recorder() {
        this(false);
    }

    /** Waits on the main looper until onFinish. */
    public List<String> finished() {
        // Runs the main looper until "finish" is recorded, then returns the whole list. Paths that
        // never call onFinish time out here.
        Wait.until(() -> calls.contains("finish"));
        return calls;
    }

    @Override
    protected void onStart() {
        calls.add("start");
    }

    @Override
    protected void onSuccess(String response) {
        calls.add("success " + response);
    }

    @Override
    protected void onFailure(String message) {
        calls.add("failure " + message);
    }

    @Override
    protected void onFinish() {
        calls.add("finish");
    }

    @Override
    protected void onNetUnavailable() {
        calls.add("net unavailable");
    }

    @Override
    protected void onTimeOut() {
        calls.add("timeout");
    }

    @Override
    protected void onFullLoad(String message) {
        calls.add("full load " + message);
    }

    @Override
    protected void onProcess(long current, long total) {
        // For example, 40000 bytes of 100000 are stored as "40000/100000".
        progress.add(current + "/" + total);
    }

    @Override
    protected boolean toast() {
        return toast;
    }
}
