/*
 * Process-wide cache of the login model, home model and file list, each saved as JSON under its
 * own preferences key. Setters update the field and preferences together. The login and home
 * getters load from preferences when the field is null and keep the result. The file list is
 * loaded once in the constructor.
 */
package app.session;

import android.text.TextUtils;

import app.util.PrefsUtils;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Optional;
import com.melvira.paper.model.FileModel;
import com.melvira.paper.model.HomeModel;
import com.melvira.paper.model.LoginModel;

import java.util.ArrayList;
import java.util.List;

public class SessionStore {
    
    final static public   SessionStore instance = new SessionStore();
    
    public LoginModel loginModel;
    
    public List<FileModel> fileList = new ArrayList<>();
    public HomeModel homeModel;
    
    /**
     * A failure while loading is only printed, leaving the initial empty list in place.
     */
    public SessionStore(){
        try{
            loadFileList();
        }catch (Exception ie){
            ie.printStackTrace();
        }
    }
    
    public List<FileModel> getFileList() {
        // Returns a copy, so callers cannot change the cached list through it.
        List<FileModel> list = new ArrayList<>();
        list.addAll(this.fileList);
        return list;
    }
    
    public final void loadFileList() {
        // Loads only when the list is empty, so a later call cannot overwrite entries already held
        // in memory. A successful parse replaces the list object.
        if(fileList.size() == 0){
            String jsonStr = PrefsUtils.getConfigString("FILE_LIST", null);
            if(!TextUtils.isEmpty(jsonStr)){
                fileList = JSON.parseArray(jsonStr,FileModel.class);
            }
        }
    }
    
    public void setLoginModel(LoginModel loginInfo){
        this.loginModel = loginInfo;
        PrefsUtils.putConfigString("LOGIN_INFO",JSON.toJSONString(loginInfo));
    }
    
    public LoginModel getLoginModel(){
        // Preferences are read only while the field is null; once parsed, the model is cached.
        if(Optional.ofNullable(loginModel).isEmpty()){
            final String json = PrefsUtils.getConfigString("LOGIN_INFO", null);
            if(Optional.ofNullable(json).isEmpty()){
                return null;
            }
            loginModel = JSON.parseObject(json,LoginModel.class);
        }
        return loginModel;
    }
    
    public void setHomeModel(HomeModel model){
        this.homeModel = model;
        PrefsUtils.putConfigString("HOME_MODEL",JSON.toJSONString(model));
    }
    
    public HomeModel getHomeModel(){
        if(Optional.ofNullable(homeModel).isEmpty()){
            final String json = PrefsUtils.getConfigString("HOME_MODEL", null);
            if(Optional.ofNullable(json).isEmpty()){
                return null;
            }
            homeModel = JSON.parseObject(json,HomeModel.class);
        }
        return homeModel;
    }
    
    public void setFileList(List<FileModel> fileList) {
        // Clears and refills the existing list instead of replacing it; null clears it.
        this.fileList.clear();
        if(fileList != null){
            this.fileList.addAll(fileList);
        }
    
        // A null or empty list removes the key, so loadFileList later finds nothing to load.
        if(fileList == null || fileList.size() ==0){
            PrefsUtils.removeConfig("FILE_LIST");
        }else{
            PrefsUtils.putConfigString("FILE_LIST",JSON.toJSONString(fileList));
        }
    }
}
