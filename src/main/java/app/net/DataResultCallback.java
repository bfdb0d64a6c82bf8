package app.net;

import com.melvira.paper.net.DataResult;

/**
 * onProgress is called with upload progress percentages, capped at 99.
 */
public interface DataResultCallback {
    
    public void onSuccess(DataResult result);
    public void onProgress(int progress);
    
}
