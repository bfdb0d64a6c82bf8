/*
 * Builds WeChat share messages from a ShareInfoBean and sends them to the timeline or a chat
 * session through an IWXAPI, reporting the sent request through a cold Observable. createMessage
 * picks one of four message kinds: mini program, image, file, or a web page as the fallback.
 * Remote pictures are fetched synchronously through the Fresco pipeline by blocking on a latch,
 * and thumbnails are JPEG-encoded by compressToLength to fit within MAX_THUMB_SIZE. Because of
 * these blocking downloads, subscribing runs network work on the subscribing thread.
 */
package com.melvira.paper.share.third;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.melvira.paper.App;
import com.melvira.paper.share.model.ShareInfoBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class WXShareHelper {

	private static final String TAG = "WXShareHelper";

	private static final WXShareHelper INSTANCE = new WXShareHelper();

	public static WXShareHelper getInstance() {
		return INSTANCE;
	}

	private WXShareHelper(){}
	
	private static final int DEST_TIMELINE = 1;
	private static final int DEST_GROUP = 2;

	//微信缩略图最大支持32k
	//32768
	private static final int MAX_THUMB_SIZE = 32 * 1024;
	
	/**
	 * The work happens at subscription. The message is built, which may block on a download, and
	 * is then handed to the SDK. A false return from sendReq is reported as an error, and
	 * exceptions from createMessage also go to onError.
	 */
	public Observable<SendMessageToWX.Req> sendShareToTimelineRequest(final IWXAPI wxapi, final ShareInfoBean shareInfo) {
		return Observable.create(new ObservableOnSubscribe<SendMessageToWX.Req>() {
			@Override
			public void subscribe(ObservableEmitter<SendMessageToWX.Req> e) throws Exception {
				final SendMessageToWX.Req req = new SendMessageToWX.Req();

				//是否发送到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				try {
					req.message = createMessage(shareInfo);
					if (wxapi.sendReq(req)) {
						e.onNext(req);
					} else {
						e.onError(new Exception("send share request return error"));
					}
				} catch (Exception ex) {
					e.onError(ex);
				}
				e.onComplete();
			}
		});
	}

	/**
	 * Follows the same flow as the timeline method, differing only in the scene, which targets a
	 * chat session.
	 */
	public Observable<SendMessageToWX.Req> sendShareToWXGroupRequest(final IWXAPI wxapi, final ShareInfoBean shareInfo) {
		return Observable.create(new ObservableOnSubscribe<SendMessageToWX.Req>() {
			@Override
			public void subscribe(ObservableEmitter<SendMessageToWX.Req> e) {
				final SendMessageToWX.Req req = new SendMessageToWX.Req();

				//是否发送到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneSession;

				try {
					req.message = createMessage(shareInfo);
					if (wxapi.sendReq(req)) {
						e.onNext(req);
					} else {
						e.onError(new Exception("send share request return error"));
					}
				} catch (Exception ex) {
					e.onError(ex);
				}
				e.onComplete();
			}
		});
	}
	
	
	/**
	 * The branches are checked in order and the first match returns. A share whose shareto is
	 * "miniprogram" therefore becomes a mini program message even when its type is "imgshare".
	 * Types that match no branch, including null, fall through to a web page message.
	 */
	private WXMediaMessage createMessage(ShareInfoBean shareInfo) throws Exception {

		final String type = shareInfo.getType();

		if ("miniprogram".equals(type) || "miniprogram".equals(shareInfo.getShareto())) {
			WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
			//小程序页面路径
			wxMiniProgramObject.path = shareInfo.getWxMiniAppPath();

			//小程序原始id
			wxMiniProgramObject.userName = shareInfo.getWxMiniAppId();

			wxMiniProgramObject.webpageUrl = shareInfo.getUrl();

			//指定小程序版本状态
			wxMiniProgramObject.miniprogramType = shareInfo.getWxMiniProVersionType();
			//分享时是否携带 shareTicket
			wxMiniProgramObject.withShareTicket = shareInfo.isWithShareTicket();

			WXMediaMessage wxMediaMessage = new WXMediaMessage(wxMiniProgramObject);

			//消息标题
			wxMediaMessage.title = shareInfo.getTitle();

			//消息描述
			wxMediaMessage.description = shareInfo.getContent();

			// The thumbnail is optional; with no picture URL the message is sent without
			// thumbData.
			if (!TextUtils.isEmpty(shareInfo.getPicUrl())) {
				setShareBitMap(wxMediaMessage, shareInfo.getPicUrl());
			}

			return wxMediaMessage;
		}

		if ("imgshare".equals(type)) {
			Bitmap bitmap = null;
			WXMediaMessage wxMediaMessage = new WXMediaMessage();

			// A local file path takes precedence over a remote URL; if both are empty, bitmap
			// stays null.
			if (!TextUtils.isEmpty(shareInfo.getLocalUrl())){
				bitmap = BitmapFactory.decodeFile(shareInfo.getLocalUrl());
			} else if (!TextUtils.isEmpty(shareInfo.getPicUrl())) {
				bitmap = getShareBitMap(shareInfo.getPicUrl());
			}
			WXImageObject imageObject = new WXImageObject(bitmap);
			wxMediaMessage.title = shareInfo.getTitle();
			wxMediaMessage.mediaObject = imageObject;
			wxMediaMessage.description = shareInfo.getContent();

			// compressToLength rejects a null bitmap and throws when no quality fits, so either
			// case is only logged and the message goes out without thumbData.
			try {
				byte[] thumbData = compressToLength(bitmap, MAX_THUMB_SIZE);
				wxMediaMessage.thumbData = thumbData;
			} catch (Exception e) {
				Log.e("createWXShareMessage", "compress thumb error", e);
			}

			return wxMediaMessage;
		}

		// File shares carry only the path and title; the description and thumbnail are left unset.
		if ("file".equals(type)) {

			WXFileObject wxFileObject = new WXFileObject();
			wxFileObject.filePath = shareInfo.getFilePath();

			WXMediaMessage wxMediaMessage = new WXMediaMessage(wxFileObject);
			//消息标题
			wxMediaMessage.title = shareInfo.getTitle();
			return wxMediaMessage;
		}



		WXMediaMessage wxMediaMessage = new WXMediaMessage();

		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = shareInfo.getUrl();
		wxMediaMessage.mediaObject = wxWebpageObject;

		//消息标题
		wxMediaMessage.title = shareInfo.getTitle();

		//消息描述
		wxMediaMessage.description = shareInfo.getContent();

		//有图片地址时下载作为缩略图
		if (!TextUtils.isEmpty(shareInfo.getPicUrl())) {
			setShareBitMap(wxMediaMessage, shareInfo.getPicUrl());
		}

		return wxMediaMessage;
	}

	/**
	 * Blocks the calling thread until the pipeline reports a result, failure or cancellation, then
	 * returns. On success, the compressed thumbnail is written into mediaMessage as a side effect.
	 * Errors are logged and never thrown, so callers cannot tell whether thumbData was set.
	 */
	private void setShareBitMap(final WXMediaMessage mediaMessage, String imgurl){
		DataSource<CloseableReference<CloseableImage>> dataSource = null;
		CloseableReference<CloseableImage> imageReference = null;
		try {
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgurl)).build();
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			dataSource = imagePipeline.fetchDecodedImage(imageRequest, App.Companion.getCONTEXT());
			// Any result already available is kept so that the finally block can release its
			// reference.
			imageReference = dataSource.getResult();

			// Each of the three callbacks counts the latch down, so await returns on success,
			// failure and cancellation alike.
			final CountDownLatch imageDownloadWaiter = new CountDownLatch(1);
			// CallerThreadExecutor runs the callbacks on the thread that delivers the result, so
			// the bitmap is compressed there before the latch opens.
			dataSource.subscribe(new BaseBitmapDataSubscriber() {

				@Override
				public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
					super.onCancellation(dataSource);
					imageDownloadWaiter.countDown();
				}

				@Override
				protected void onNewResultImpl(Bitmap bitmap) {
					try {
						byte[] thumbData = compressToLength(bitmap, MAX_THUMB_SIZE);
						mediaMessage.thumbData = thumbData;
					} catch (Exception e) {
						Log.e(TAG, "compress image error", e);
					}
					imageDownloadWaiter.countDown();
				}

				@Override
				protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
					imageDownloadWaiter.countDown();
				}
			}, CallerThreadExecutor.getInstance());

			// Waits without a timeout. An InterruptedException lands in the catch below, and the
			// message keeps no thumbnail.
			imageDownloadWaiter.await();
		} catch (Exception e) {
			Log.e(TAG, "decode img from stream error", e);
		} finally {
			if (imageReference != null) {
				CloseableReference.closeSafely(imageReference);
			}
		}
	}

	/**
	 * Same blocking download as setShareBitMap, but it returns a copy of the bitmap, or null if
	 * loading failed or was cancelled.
	 */
	private Bitmap getShareBitMap(String imgurl) {
		DataSource<CloseableReference<CloseableImage>> dataSource = null;
		// A one-element array lets the anonymous subscriber hand the copied bitmap back to this
		// method.
		final Bitmap[] loadedBitmap = {null};
		CloseableReference<CloseableImage> imageReference = null;
		try {
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgurl)).build();
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			dataSource = imagePipeline.fetchDecodedImage(imageRequest, App.Companion.getCONTEXT());
			imageReference = dataSource.getResult();

			final CountDownLatch imageDownloadWaiter = new CountDownLatch(1);
			dataSource.subscribe(new BaseBitmapDataSubscriber() {

				@Override
				public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
					super.onCancellation(dataSource);
					imageDownloadWaiter.countDown();
				}

				@Override
				protected void onNewResultImpl(Bitmap bitmap) {
					// the pipeline's bitmap is only valid during this call, so a copy is kept
					loadedBitmap[0] = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
					imageDownloadWaiter.countDown();
				}

				@Override
				protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
					imageDownloadWaiter.countDown();
				}
			}, CallerThreadExecutor.getInstance());

			imageDownloadWaiter.await();
		} catch (Exception e) {
			Log.e(TAG, "decode img from stream error", e);
		} finally {
			if (imageReference != null) {
				CloseableReference.closeSafely(imageReference);
			}
		}
		// Still null if the load failed, was cancelled, or delivered no bitmap.
		return loadedBitmap[0];
	}
	
	/**
	 * 压缩bitmap 到指定的bytes
	 *
	 * @param source 源图
	 * @param maxLength 单位bytes  1kb=1024bytes
	 * @return 压缩后的jpeg数据
	 */
	public byte[] compressToLength(Bitmap source, int maxLength) throws Exception {
		if (maxLength < 1) throw new IllegalArgumentException("target length illega");
		if (source == null) throw new IllegalArgumentException("soure bitmap is null");

		// Quality steps down by 5 from 100, so at most 20 attempts run: 100, 95, ..., 5. After 5
		// the value reaches 0 and the loop ends.
		int quality = 100;
		while (quality > 1) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				source.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				byte[] b = baos.toByteArray();
				// For example, with maxLength 32768, a 50000-byte encode at quality 100 is
				// rejected and the next attempt uses 95. The first encode at or under the limit is
				// returned.
				if (b.length <= maxLength) {
					return b;
				}
				baos.reset();
				quality -= 5;
			} catch (Exception e) {
				Log.e(TAG, "compress bitmap error", e);
				quality -= 5;
			} finally {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when even the encode at quality 5 exceeds maxLength.
		throw new Exception("source bitmap too bit");
	}
}
