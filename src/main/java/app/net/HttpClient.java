/*
 * Sends POST requests through OkGo with a shared set of device headers and a session cookie, and
 * turns the server's JSON reply into callback calls. postJson and postForm differ only in how the
 * request is built, as a JSON body or as form fields. Both parse the reply into a DataResult and,
 * on a success code, decode its data text into the class given as the callback's first type
 * argument. A code of -2 also opens MainActivity with a TO_LOGIN extra before fail is called.
 * uploadFile sends one file as a multipart form and passes progress and the parsed DataResult to a
 * DataResultCallback.
 */
package app.net;

import static com.melvira.paper.ConstantKt.REQUEST_SUCCESS;

import android.content.Context;
import android.content.Intent;

import app.util.AppNavigator;
import app.util.DeviceInfo;
import app.util.GenericTypeResolver;
import app.util.LoadingHelper;
import app.util.Logger;
import app.util.ToastUtil;
import app.session.SessionStore;

import com.alibaba.fastjson.JSON;
import com.melvira.paper.PaperApplication;
import com.melvira.paper.R;
import com.melvira.paper.activity.MainActivity;
import com.melvira.paper.model.LoginModel;
import com.melvira.paper.net.DataResult;
import com.annimon.stream.Optional;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {

    /**
     * Application context taken from PaperApplication when the class is first loaded. It is used
     * for string resources, device info and starting activities, since no activity is at hand
     * here.
     */
    public static Context appContext = PaperApplication.getInstance();

    public static Context getAppContext() {
        return appContext;
    }
    
    //以JSON格式提交参数，结果按回调的泛型类型解析
    public static <T> void postJson(Object tag, String url, Map<String, String> params,final ResultCallback<T> callback){

        // When hasShownDialog returns false the request is never sent and neither callback method
        // is called, so the caller gets no answer at all.
        if(!AppNavigator.hasShownDialog()){
            return;
        }

        PostRequest request = buildJsonRequest(tag, url,params);
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The loading indicator stays visible while LoadingHelper.keepShowing is true.
                // Otherwise it is hidden on both error and success.
                if(!LoadingHelper.keepShowing){
                    LoadingHelper.hideLoading();
                }
                if(callback==null){
                    return;
                }
                // Transport errors reach the caller as code -1 with the generic server-failure
                // text, the same pair used for unparsable replies below.
                callback.fail(-1,getAppContext().getString(R.string.fail_server));
            }
    
            @Override
            public void onSuccess(Response<String> response) {
                if(!LoadingHelper.keepShowing){
                    LoadingHelper.hideLoading();
                }
                String jsonStr = response.body();
                try{
                    // If the body does not parse, or parses to null so that reading result.code
                    // throws, the catch block below reports fail(-1).
                    DataResult result = JSON.parseObject(jsonStr, DataResult.class);
                    if(callback==null){
                        return;
                    }
                    if(result.code == REQUEST_SUCCESS){
                        if(result.data ==  null){
                            callback.success(result.msg,null);
                            return;
                        }
                        // Finds the class of T from the callback's implemented interface, so a
                        // ResultCallback<LoginModel> gets a LoginModel parsed from the data text.
                        // A String type argument keeps the raw data text unparsed, and any failure
                        // here also ends in the catch block.
                        Class<?> cl = GenericTypeResolver.getInterfaceTypeArgument(callback,0);
                        final Object data = cl.equals(String.class) ? result.data : JSON.parseObject(result.data, cl);
                        callback.success(result.msg,(T)data);
                    }else {
                        //-2：需要重新登录
                        if(result.code == -2){
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from the application context rather than from an activity.
                            Intent intent = new Intent(getAppContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("TO_LOGIN",true);
                            getAppContext().startActivity(intent);
                        }
                        // fail is still called after the login screen is started, with the
                        // server's own code and message.
                        callback.fail(result.code,result.msg);
                    }
                }
                catch (Exception ie){
                    // The null check is repeated because the exception can be thrown by the parse
                    // before the callback check above has run.
                    if(callback!=null){
                        callback.fail(-1,getAppContext().getString(R.string.fail_server));
                    }
                }
            }
        };
        request.execute(stringCallback);
    }
    
    //以表单参数提交，结果按回调的泛型类型解析
    public static <T> void postForm(Object tag, final  String url, Map<String, String> params, final ResultCallback<T> callback){
        
        // Same gate and same result handling as postJson; only the request builder differs, so a
        // change to the reply handling has to be made in both methods.
        if(!AppNavigator.hasShownDialog()){
            return;
        }
        
        PostRequest request = buildFormRequest(tag, url,params);

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(!LoadingHelper.keepShowing){
                    LoadingHelper.hideLoading();
                }
                if(callback==null){
                    return;
                }
                callback.fail(-1,getAppContext().getString(R.string.fail_server));
            }
            
            @Override
            public void onSuccess(Response<String> response) {
                if(!LoadingHelper.keepShowing){
                    LoadingHelper.hideLoading();
                }
                String jsonStr = response.body();
                try{

                    DataResult result = JSON.parseObject(jsonStr, DataResult.class);
                    if(callback==null){
                        return;
                    }
                    if(result.code == REQUEST_SUCCESS){
                        if(result.data ==  null){
                            callback.success(result.msg,null);
                            return;
                        }
                        Class<?> cl = GenericTypeResolver.getInterfaceTypeArgument(callback,0);
                        final Object data = cl.equals(String.class) ? result.data : JSON.parseObject(result.data, cl);
                        callback.success(result.msg,(T)data);
                    }else {
                        //-2：需要重新登录
                        if(result.code == -2){
                            Intent intent = new Intent(getAppContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("TO_LOGIN",true);
                            getAppContext().startActivity(intent);
                        }
                        callback.fail(result.code,result.msg);
                    }
                }
                catch (Exception ie){
                    if(callback!=null){
                        callback.fail(-1,getAppContext().getString(R.string.fail_server));
                    }
                }
            }
        };
        request.execute(stringCallback);
    }
    
    public static void uploadFile(Object tag, final String url,File file,final DataResultCallback callback){

        // Passing null params adds no form fields, so the body holds only the fileData part. This
        // path skips the hasShownDialog gate, and callback is used without a null check, so it
        // must not be null.
        PostRequest request = buildFormRequest(tag, url,null);
        request.isMultipart(true);
        request.params("fileData", file);
        // Start time used only to log elapsed whole seconds.
        final long startTime = System.currentTimeMillis();
        request.execute(new StringCallback() {
            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
                // Float division, for example 512 of 1024 bytes gives 50.0. A totalSize of 0
                // yields NaN or infinity rather than an exception.
                float percentage = (float)progress.currentSize/ (float)progress.totalSize*100;
                String progressText = "上传进度"+(int)percentage+"%" +
                        "\n 消耗时间："+(System.currentTimeMillis()-startTime)/1000+"S";
                Logger.logLong("uploadFile","上传进度="+progressText);

                // Capped so 100 is never reported from progress, for example 1024 of 1024 gives
                // 100 and is sent as 99. Completion is signalled by onSuccess instead.
                callback.onProgress((int)Math.min(percentage,99));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.logLong("uploadFile"," onError="+response.getException()+
                        " == "+(System.currentTimeMillis()-startTime)/1000);
                // On a transport error only a toast is shown and the indicator hidden; the
                // callback is not called.
                ToastUtil.show("上传失败");
                LoadingHelper.hideLoading();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Logger.logLong("uploadFile", " onSuccess="+body+" == "+
                        (System.currentTimeMillis()-startTime)/1000);
                // A non-JSON body reaches the callback as a failed result.
                DataResult result;
                try {
                    result = JSON.parseObject(body,DataResult.class);
                } catch (Exception e) {
                    // A body that fails to parse becomes a code -1 result carrying the generic
                    // server-failure text.
                    result = new DataResult();
                    result.code = -1;
                    result.msg = getAppContext().getString(R.string.fail_server);
                }
                // Every parsed result arrives here, including non-success codes, so the caller has
                // to check result.code itself.
                callback.onSuccess(result);
                LoadingHelper.hideLoading();
            }
        });
    }

    public static PostRequest buildFormRequest(Object tag,final String url, Map<String, String> params) {

        // The tag is attached so OkGo can group requests by it.
        PostRequest request = OkGo.post(url).tag(tag);
        // The login model is read on every build, so the cookie reflects the session at call time.
        LoginModel userInfo = SessionStore.instance.getLoginModel();
        HttpHeaders headers = new HttpHeaders();
        
        headers.put("os","android");
        headers.put("imei",DeviceInfo.getImei(appContext));
        headers.put("appv", DeviceInfo.getAppVersion(appContext));
        headers.put("osv",DeviceInfo.getOsVersion());
        headers.put("model",DeviceInfo.getDeviceModel());
        headers.put("pua","ppaper");
        headers.put("channel",DeviceInfo.getChannel(appContext));
        
        if(Optional.ofNullable(userInfo).isPresent()){
            // A logged-in user sends the cookie PPU=<ppu>; otherwise an empty Cookie header is
            // sent.
            headers.put("Cookie", "PPU="+userInfo.ppu);
        }else{
            headers.put("Cookie", "");
        }
        
        request.headers(headers);
        
        // A null params map becomes an empty map, so no form fields are added.
        Map<String,String> param = params;
        if(param == null){
            param  =  new HashMap<>(10);
        }
        
        if(param !=null){
            for(Map.Entry<String, String> item : param.entrySet()){
                request.params(item.getKey(), item.getValue());
            }
        }
        
        return request;
    }

    /**
     * Sets the same headers as buildFormRequest except channel, then serializes params with
     * fastjson as the whole request body.
     */
    public static PostRequest  buildJsonRequest(Object tag, String url, Object params) {

        HttpHeaders headers = new HttpHeaders();
        headers.put("os","android");
        headers.put("imei",DeviceInfo.getImei(appContext));
        headers.put("appv", DeviceInfo.getAppVersion(appContext));
        headers.put("osv",DeviceInfo.getOsVersion());
        headers.put("model",DeviceInfo.getDeviceModel());
        headers.put("pua","ppaper");

        LoginModel userInfo = SessionStore.instance.getLoginModel();
        if(Optional.ofNullable(userInfo).isPresent()){
            headers.put("Cookie", "PPU="+userInfo.ppu);
        }else{
            headers.put("Cookie", "");
        }
        PostRequest request = OkGo.post(url).tag(tag);
        request.headers(headers);

        String paramsStr = JSON.toJSONString(params);
        // The full JSON body is written to the log through logError.
        Logger.logError(paramsStr);
        request.upJson(paramsStr);
        
        return request;
    }
}
