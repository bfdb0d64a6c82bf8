package app.net;

import com.melvira.paper.net.DataResult;

/**
 * onFailure is called with upload progress percentages, capped at 99, and not with an error.
 */
public interface DataResultCallback {
    
    public void onSuccess(DataResult result);
    public void onFailure(int progress);
    
}
