/*
 * Builds one WeChat message and hands it to the WeChat SDK. The constructor registers the app with
 * the SDK. sendMsgToWX then works on a new thread: it loads a bitmap and wraps either the web page
 * or the picture into the message. It attaches a JPEG thumbnail when a bitmap exists, picks friend
 * chat or timeline from the platform name and sends. Failures are shown as toasts posted back to
 * the activity's UI thread.
 */
package com.fenvilio.xgm.views.shares.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.fenvilio.xgm.common.Constants;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.utils.imgload.ImageGetFromHttp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信。platform为"微信朋友圈"时发到朋友圈，其他（"微信好友"、"微信"）发给好友。
 * isUrl为true时分享网页wwwUrl（标题title、描述des、缩略图imgUrl或localPath），
 * 否则分享图片本身（localPath优先，其次imgUrl）。
 */
public class SendToWX {

	private static final String TIMELINE = "微信朋友圈";
	/**
	 * Longest side, in pixels, of the thumbnail attached to a message.
	 */
	private static final int THUMB_SIZE = 150;

	private Activity context;
	private String platform;
	private String imgUrl;
	private String localPath;
	private boolean isUrl;
	private String wwwUrl;
	private String title;
	private String des;
	private IWXAPI api;

	public SendToWX(Activity context, String platform, String imgUrl, String localPath,
			boolean isUrl, String wwwUrl, String title, String des) {
		this.context = context;
		this.platform = platform;
		this.imgUrl = imgUrl;
		this.localPath = localPath;
		this.isUrl = isUrl;
		this.wwwUrl = wwwUrl;
		this.title = title;
		this.des = des;
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID_WEIXIN, false);
		api.registerApp(Constants.APP_ID_WEIXIN);
	}

	/**
	 * 图片在子线程里读取（本地文件或网络），然后发送
	 */
	public void sendMsgToWX() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = loadBitmap();
				WXMediaMessage msg = new WXMediaMessage();
				if (isUrl) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = wwwUrl;
					msg.mediaObject = webpage;
					msg.title = title;
					msg.description = des;
				} else {
					// Only a picture share needs the bitmap; a web page share goes on without it
					// and is just sent with no thumbnail.
					if (bmp == null) {
						showToast("图片获取失败");
						return;
					}
					msg.mediaObject = new WXImageObject(bmp);
				}
				if (bmp != null) {
					msg.thumbData = toThumbData(bmp);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp suffix gives each request a distinct transaction string, prefixed
				// by the message kind.
				req.transaction = (isUrl ? "webpage" : "img") + System.currentTimeMillis();
				req.message = msg;
				req.scope = TIMELINE.equals(platform) ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				// A false result from sendReq is the only failure reported after this point.
				boolean sent = api.sendReq(req);
				Log.d("SendToWX", "platform=" + platform + ";isUrl=" + isUrl + ";sent=" + sent);
				if (!sent) {
					showToast("分享失败");
				}
			}
		}).start();
	}

	private Bitmap loadBitmap() {
		if (!StringUtil.isStrEmpty(localPath)) {
			return BitmapFactory.decodeFile(localPath);
		}
		if (!StringUtil.isStrEmpty(imgUrl)) {
			return ImageGetFromHttp.downloadBitmap(imgUrl);
		}
		return null;
	}

	/**
	 * 缩略图：长边不超过THUMB_SIZE的JPEG
	 */
	private byte[] toThumbData(Bitmap bmp) {
		// Scales the longer side to THUMB_SIZE, e.g. 600x300 gives 0.25 and a 150x75 thumbnail; a
		// picture whose longer side is 150 or less gets a scale of 1 or more and is used unscaled.
		float scale = (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
		Bitmap thumb = bmp;
		if (scale < 1) {
			// Math.max keeps each side at least one pixel for thin pictures, e.g. 3000x10 scales
			// by 0.05 to 150x0.5, which truncates to 0 and becomes 1.
			thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
					Math.max(1, (int) (bmp.getHeight() * scale)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	private void showToast(final String text) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
