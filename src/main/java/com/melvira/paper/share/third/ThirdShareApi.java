/*
 * Holds the process-wide QQ and WeChat SDK clients, which are created lazily on first request and
 * reused afterwards.
 */
package com.melvira.paper.share.third;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ThirdShareApi {
	
	private static IWXAPI wxapi;
	private static Tencent tencent;
	
	/**
	 * Synchronized so that concurrent first calls create a single client; only the context passed
	 * by the creating call is used.
	 */
	public synchronized static Tencent getTencent(Context context) {
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
		return tencent;
	}

	public synchronized static IWXAPI getWxapi(Context context) {
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
			wxapi.registerApp("YOUR_WECHAT_APP_ID");
		}
		return wxapi;
	}

}
