// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), not served: download callbacks, all called on the main thread.
package cn.finalteam.okhttpfinal;

public abstract class FileDownloadCallback {
    public void onStart() {
    }

    /** progress in percent (0 while the size is unknown), networkSpeed in bytes per second. */
    public void onProgress(int progress, long networkSpeed) {
    }

    public void onFailure() {
    }

    public void onDone() {
    }
}
