/*
 * Listener contract for the start, progress, success and error events of an upload.
 */
package app.net;

public interface UploadListener {
    
    public void onSuccess(String message);
    public void onError(String message);
    public void onStart();
    public void onProgress(float progress);
    
}
