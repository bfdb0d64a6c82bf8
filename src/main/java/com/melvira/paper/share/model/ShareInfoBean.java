/*
 * Holds one share request: the content kind, the share target key, link and image addresses, file
 * details, mini-program settings, icon data for the share grid and an extra JSON string. It
 * travels between Android components as a Parcelable. For that to work, the parcel constructor
 * must read values in exactly the order writeToParcel() writes them. parseAndGetExtraInfo() turns
 * the extra JSON into an ExtraInfo object and falls back to an all-empty one. Every other member
 * is a plain getter or setter with no checks.
 */
package com.melvira.paper.share.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public class ShareInfoBean implements Parcelable, Cloneable{
    private static final long serialVersionUID = 1l;
    private String type;
    private String callback;
    private String title;
    private String url;//web分享的url地址
    private String picUrl;
    private String placeholder;
    private String content;
    /**
     * Read by SocialShareGridAdapter to choose the label and icon. SocialShareBottomPopup reads it
     * too and renames two of its values before sharing.
     */
    private String shareto;//分享目标
    private String extshareto;//原生分享目标
    private String pagetype;//页面类型
    private String localUrl;
    private String shareReportInfo;//分享上报参数
    private HashMap<String, String> params;
    private String sidDict;
    private String attrs;
    private String dataURL;
    private String thumburl;
    private String fileSuffix;//文件后缀
    private String filePath;

    private String wxMiniAppId;
    private String wxMiniAppPath;
    private int wxMiniProVersionType;
    private boolean withShareTicket;

    /**
     * Raw JSON text, set through setExtraInfo() and decoded by parseAndGetExtraInfo().
     */
    private String mExtraInfo;
    /**
     * These hold the icon address, the icon address used when the target app is missing, and the
     * label for the share grid. An empty label makes the grid use its own default text.
     */
    private String iconUrl;
    private String iconUrl_disable;
    private String iconTitle;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getIconUrl_disable() {
        return iconUrl_disable;
    }

    public void setIconUrl_disable(String iconUrl_disable) {
        this.iconUrl_disable = iconUrl_disable;
    }
    /**
     * 支持的type
     */
    public static final String TYPE_WEBPAGE = "webpageshare";
    public static final String TYPE_IMAGE = "imgshare";
    public static final String TYPE_FILE = "file";
    /**
     * The grid adapter compares type against this same value to show the mini-program label and
     * icon.
     */
    public static final String TYPE_MINI_PROGRAM = "miniprogram";

    /**
     * Every field starts as null, zero or false until a setter assigns it.
     */
    public ShareInfoBean() {
    }

    /**
     * Rebuilds an instance from a parcel. Reads must follow the write sequence in writeToParcel()
     * one for one. Moving or adding a field on one side only shifts every later value into the
     * wrong field.
     */
    protected ShareInfoBean(Parcel in) {
        type = in.readString();
        callback = in.readString();
        title = in.readString();
        url = in.readString();
        picUrl = in.readString();
        placeholder = in.readString();
        content = in.readString();
        shareto = in.readString();
        extshareto = in.readString();
        pagetype = in.readString();
        localUrl = in.readString();
        sidDict = in.readString();
        attrs = in.readString();
        dataURL = in.readString();
        thumburl = in.readString();
        shareReportInfo = in.readString();
        wxMiniAppId = in.readString();
        wxMiniAppPath = in.readString();
        wxMiniProVersionType = in.readInt();
        // Any non-zero byte reads as true, and writeToParcel() writes only 1 or 0.
        withShareTicket = in.readByte() != 0;
        mExtraInfo = in.readString();
        filePath = in.readString();
        fileSuffix = in.readString();
        iconTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence needs the same change in the parcel constructor, including
        // the int and the byte in the middle.
        dest.writeString(type);
        dest.writeString(callback);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(picUrl);
        dest.writeString(placeholder);
        dest.writeString(content);
        dest.writeString(shareto);
        dest.writeString(extshareto);
        dest.writeString(pagetype);
        dest.writeString(localUrl);
        dest.writeString(sidDict);
        dest.writeString(attrs);
        dest.writeString(dataURL);
        dest.writeString(thumburl);
        dest.writeString(shareReportInfo);
        dest.writeString(wxMiniAppId);
        dest.writeString(wxMiniAppPath);
        dest.writeInt(wxMiniProVersionType);
        dest.writeByte((byte) (withShareTicket ? 1 : 0));
        dest.writeString(mExtraInfo);
        dest.writeString(filePath);
        dest.writeString(fileSuffix);
        dest.writeString(iconTitle);
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Android framework uses this to rebuild instances and typed arrays from a parcel. It must
     * be public, static and named CREATOR.
     */
    public static final Creator<ShareInfoBean> CREATOR = new Creator<ShareInfoBean>() {
        @Override
        public ShareInfoBean createFromParcel(Parcel in) {
            return new ShareInfoBean(in);
        }

        @Override
        public ShareInfoBean[] newArray(int size) {
            // Returns an array of nulls of the given size, for the framework to fill.
            return new ShareInfoBean[size];
        }
    };


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareto() {
        return shareto;
    }

    public void setShareto(String shareto) {
        this.shareto = shareto;
    }

    public String getExtshareto() {
        return extshareto;
    }

    public void setExtshareto(String extshareto) {
        this.extshareto = extshareto;
    }

    public String getPagetype() {
        return pagetype;
    }

    public void setPagetype(String pagetype) {
        this.pagetype = pagetype;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String getSidDict() {
        return sidDict;
    }

    public void setSidDict(String sidDict) {
        this.sidDict = sidDict;
    }

    public String getAttrs() {
        return attrs;
    }

    public void setAttrs(String attrs) {
        this.attrs = attrs;
    }

    public String getDataURL() {
        return dataURL;
    }

    public void setDataURL(String dataURL) {
        this.dataURL = dataURL;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getShareReportInfo() {
        return shareReportInfo;
    }

    public void setShareReportInfo(String shareReportInfo) {
        this.shareReportInfo = shareReportInfo;
    }

    public String getWxMiniAppId() {
        return wxMiniAppId;
    }

    public void setWxMiniAppId(String wxMiniAppId) {
        this.wxMiniAppId = wxMiniAppId;
    }

    public String getWxMiniAppPath() {
        return wxMiniAppPath;
    }

    public void setWxMiniAppPath(String wxMiniAppPath) {
        this.wxMiniAppPath = wxMiniAppPath;
    }

    public int getWxMiniProVersionType() {
        return wxMiniProVersionType;
    }

    public void setWxMiniProVersionType(int wxMiniProVersionType) {
        this.wxMiniProVersionType = wxMiniProVersionType;
    }

    public boolean isWithShareTicket() {
        return withShareTicket;
    }

    public void setWithShareTicket(boolean withShareTicket) {
        this.withShareTicket = withShareTicket;
    }

    /**
     * Returns the raw JSON string, not the parsed object; parseAndGetExtraInfo() does the parsing.
     */
    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }



    /**
     * 将mExtraInfo解析为ExtraInfo对象，为空或解析失败时返回默认对象
     */
    public ExtraInfo parseAndGetExtraInfo() {
        // Starting from a default means a null or empty string yields an object whose fields are
        // all "" rather than a null result.
        ExtraInfo info = new ExtraInfo();
        if (!TextUtils.isEmpty(mExtraInfo)) {
            // A new Gson is built on every call, and nothing is cached on the bean.
            Gson gson = new Gson();
            try {
                // Malformed JSON makes fromJson throw, and the catch keeps the default created
                // above, only printing the stack trace. For example, {"uid":"7"} yields uid "7"
                // with every other field left as "".
                info = gson.fromJson(mExtraInfo, ExtraInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    /**
     * JSON keys map onto these field names, for example {"from":"x","uid":"1"}. Fields whose keys
     * are missing keep the defaults of "".
     */
    public static class ExtraInfo {

        /**
         * These initial values also fill the fallback object returned when the string is empty or
         * fails to parse.
         */
        private String from = "";
        private String eventId = "";
        private String uid = "";
        private String infoId = "";
        private String time = "";
        private String cateId = "";


        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getInfoId() {
            return infoId;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCateId() {
            return cateId;
        }

        public void setCateId(String cateId) {
            this.cateId = cateId;
        }



        /**
         * Lists all six fields in quotes, for logging.
         */
        @Override
        public String toString() {
            return "ExtraInfo{" +
                    "from='" + from + '\'' +
                    ", eventId='" + eventId + '\'' +
                    ", uid='" + uid + '\'' +
                    ", infoId='" + infoId + '\'' +
                    ", time='" + time + '\'' +
                    ", cateId='" + cateId + '\'' +
                    '}';
        }
    }

    /**
     * Key names equal to the ExtraInfo field names that Gson binds JSON keys to.
     */
    private static final String KEY_EXT_FROM = "from";
    private static final String KEY_EXT_EVENTID = "eventId";
    private static final String KEY_EXT_UID = "uid";
    private static final String KEY_EXT_INFOID = "infoId";
    private static final String KEY_EXT_TIME = "time";
    private static final String KEY_EXT_CATEID = "cateId";

    @Override
    public String toString() {
        // Prints the main fields for logging. filePath, fileSuffix and the three icon fields are
        // not included.
        return "ShareInfoBean{" +
                "type='" + type + '\'' +
                ", callback='" + callback + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", placeholder='" + placeholder + '\'' +
                ", content='" + content + '\'' +
                ", shareto='" + shareto + '\'' +
                ", extshareto='" + extshareto + '\'' +
                ", pagetype='" + pagetype + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", shareReportInfo='" + shareReportInfo + '\'' +
                ", params=" + params +
                ", sidDict='" + sidDict + '\'' +
                ", attrs='" + attrs + '\'' +
                ", dataURL='" + dataURL + '\'' +
                ", thumburl='" + thumburl + '\'' +
                ", wxMiniAppId='" + wxMiniAppId + '\'' +
                ", wxMiniAppPath='" + wxMiniAppPath + '\'' +
                ", wxMiniProVersionType=" + wxMiniProVersionType +
                ", withShareTicket=" + withShareTicket +
                ", mExtraInfo='" + mExtraInfo + '\'' +
                '}';
    }
}
