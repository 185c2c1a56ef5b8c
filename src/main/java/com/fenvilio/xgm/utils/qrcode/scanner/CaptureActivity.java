/*
 * Runs a camera preview, takes one preview frame at a time, decodes it as a QR code on a
 * background thread and acts on the decoded text according to the "from" extra. The camera opens
 * only when the activity is resumed and its surface exists, which hasSurface tracks, and onPause
 * closes it again. Each frame goes from requestPreviewFrame on the main thread to onPreviewFrame,
 * then to decodeFrame on the decode thread. From there it returns to the main thread either to
 * request another frame or to run handleDecode. The decoded flag ends the loop after the first
 * code, and network results come back through the BizResultReceiver callbacks keyed by the
 * CHECKIN, TICKET_CHECKIN and EXCHANGE ids.
 */
package com.fenvilio.xgm.utils.qrcode.scanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovex.biz.http.BizHSCErrorModel;
import com.bravovex.biz.http.BizModel;
import com.bravovex.biz.http.BizResultReceiver;
import com.bravovex.biz.http.ConnError;
import com.fenvilio.xgm.R;
import com.fenvilio.xgm.models.biz.BizPluginCheckInModel;
import com.fenvilio.xgm.models.biz.BizTicketLoginModel;
import com.fenvilio.xgm.models.biz.BizTicketModel;
import com.fenvilio.xgm.models.data.CurrentUserInfo;
import com.fenvilio.xgm.models.data.SigninItemModel;
import com.fenvilio.xgm.net.biz.BizClaimTicket;
import com.fenvilio.xgm.net.biz.BizPluginCheckIn;
import com.fenvilio.xgm.net.biz.BizTicketLogin;
import com.fenvilio.xgm.utils.StringUtil;
import com.fenvilio.xgm.views.v2.SignAct2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描. Reads QR codes from the camera preview and acts on the "from" extra:
 * <ul>
 * <li>"checkin": the code holds the sign-in path; the user is signed in there
 * (BizPluginCheckIn.signin) and the sign-in wall SignAct2 opens.</li>
 * <li>"ticketLogin": the code is a ticket code, checked in with the "pwd" extra
 * (BizTicketLogin.checkin); the result is shown.</li>
 * <li>"exchangeLogin": the code is a prize coupon code, redeemed with "pwd" and the user's token
 * (BizClaimTicket.exchangeCheckin); the result is shown.</li>
 * <li>"sao": a web address is opened, any other text is shown.</li>
 * </ul>
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, BizResultReceiver {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/** 扫码签到 */
	private static final int CHECKIN = 1;
	/** 验票 */
	private static final int TICKET_CHECKIN = 2;
	/** 兑奖 */
	private static final int EXCHANGE = 3;

	/**
	 * Shown in tv_result from onCreate until a code is read or an error replaces it.
	 */
	private static final String HINT = "将二维码放入取景框内，即可自动扫描";

	private SurfaceView surfaceView;
	private TextView tv_result;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/** 已读到二维码, 不再解码新的预览帧 */
	private boolean decoded;

	/**
	 * Shared decoder state, touched only through the synchronized decode method on the decode
	 * thread.
	 */
	private MultiFormatReader multiFormatReader;
	/**
	 * Background looper for decoding so the main thread is not blocked; it is started in onCreate
	 * and quit in onDestroy.
	 */
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Main-thread handler that the decode thread uses to hand UI work and camera calls back.
	 */
	private Handler handler;

	/**
	 * from selects the branch in handleDecode; pwd is passed to ticket check-in and prize
	 * redemption and is null when the extra is absent.
	 */
	private String from;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_act);

		from = getIntent().getStringExtra("from");
		pwd = getIntent().getStringExtra("pwd");
		Log.d(TAG, "from=" + from);

		surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
		tv_result = (TextView) findViewById(R.id.capture_tv_result);
		tv_result.setText(HINT);

		multiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		// With only QR_CODE allowed, other barcode types in view give no result and scanning
		// continues.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		multiFormatReader.setHints(hints);

		// Both handlers exist before onResume can open the camera, so the first frame request
		// always finds decodeHandler ready.
		handler = new Handler(Looper.getMainLooper());
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// onPause关闭了相机, surface还在
			initCamera(surfaceHolder);
		} else {
			// 等surfaceCreated再打开相机
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			// The callback was added in onResume only when no surface existed; removing it keeps
			// surfaceCreated from opening the camera while the activity is paused.
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Quitting the looper drops decode tasks that are still queued.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera is released in onPause.
		hasSurface = false;
	}

	/**
	 * Binds the camera to the surface and starts the frame loop. The early return lets onResume
	 * and surfaceCreated both call it while the camera still opens once. Every failure path
	 * releases whatever was opened and shows the same message.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open with no id returns null when the device has no back-facing camera.
			if (camera == null) {
				showResult("无法打开相机");
				return;
			}
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			requestPreviewFrame();
		} catch (IOException e) {
			Log.e(TAG, "initCamera", e);
			closeCamera();
			showResult("无法打开相机");
		} catch (RuntimeException e) {
			// 相机被占用或没有相机权限
			Log.e(TAG, "initCamera", e);
			closeCamera();
			showResult("无法打开相机");
		}
	}

	/**
	 * The preview callback is cleared before stopping so no pending frame is delivered for a
	 * released camera. Nulling camera lets initCamera reopen it later and makes
	 * requestPreviewFrame do nothing.
	 */
	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 请求下一帧预览画面 */
	private void requestPreviewFrame() {
		// Asking for one frame at a time keeps at most one frame in decoding. Both a hit (decoded)
		// and a closed camera (null) end the loop.
		if (camera != null && !decoded) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The buffer holds NV21 data at the current preview size, so the size is read again for
		// each frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// 解码较慢, 放到解码线程里做; 没读到就再要一帧
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!decodeFrame(data, width, height)) {
					// The retry is posted to the main thread, where the camera is used;
					// requestPreviewFrame checks camera again, so a frame that fails after onPause
					// does not touch a released camera.
					handler.post(new Runnable() {
						@Override
						public void run() {
							requestPreviewFrame();
						}
					});
				}
			}
		});
	}

	/**
	 * Decodes one preview frame (YUV / NV21, width x height as the camera delivers it) and, when a
	 * QR code is found, acts on it on the main thread.
	 *
	 * @return whether a QR code was found in the frame
	 */
	private boolean decodeFrame(byte[] yuv, int width, int height) {
		Result rawResult = decode(yuv, width, height);
		if (rawResult == null) {
			return false;
		}
		final String text = rawResult.getText();
		Log.d(TAG, "decoded:" + text);
		// handleDecode touches views, so it runs on the main thread; returning true means no
		// further frame is requested.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleDecode(text);
			}
		});
		return true;
	}

	/**
	 * Synchronized because the single reader carries state between calls; the reset in finally
	 * clears that state for the next frame whether or not a code was found.
	 */
	private synchronized Result decode(byte[] yuv, int width, int height) {
		// The whole frame is used with no crop. The luminance source reads the Y plane, which is
		// the first width*height bytes of NV21, for example 307200 bytes for 640x480.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0,
				0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// 这一帧里没有二维码
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}

	/** 处理扫描结果 */
	private void handleDecode(String text) {
		// Stops a second posted result and any result that arrives while the activity is
		// finishing.
		if (decoded || isFinishing()) {
			return;
		}
		// Nothing in this class sets decoded back to false, so each activity instance acts on only
		// one code. After a failure message, scanning stays stopped.
		decoded = true;
		// The token is read in every mode but is passed only to sign-in and prize redemption.
		String token = CurrentUserInfo.getUserInfo().getToken();
		if ("checkin".equals(from)) {
			tv_result.setText("正在签到...");
			new BizPluginCheckIn(this, CHECKIN, null).signin(text, token);
		} else if ("ticketLogin".equals(from)) {
			tv_result.setText("正在验票...");
			new BizTicketLogin(this, TICKET_CHECKIN, null).checkin(text, pwd);
		} else if ("exchangeLogin".equals(from)) {
			tv_result.setText("正在兑奖...");
			new BizClaimTicket(this, EXCHANGE, null).exchangeCheckin(text, pwd, token);
		} else {
			// "sao": 网址直接打开, 其他内容显示出来
			if (text.startsWith("http://") || text.startsWith("https://")) {
				// If no app can open the address, the code falls through to showing the text and
				// the activity stays open.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
					finish();
					return;
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "no activity for " + text);
				}
			}
			showResult(text);
		}
	}

	/**
	 * Puts the message both in the status line and in a short toast.
	 */
	private void showResult(String msg) {
		tv_result.setText(msg);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void bizStarted(int bizId) {
	}

	/**
	 * A success callback can still carry a business error. An empty error code means success;
	 * otherwise the server's msg is shown through failText. Only a successful sign-in finishes the
	 * activity, while ticket and prize results stay on screen.
	 */
	@Override
	public void bizSuccess(int bizId, BizModel bizModel) {
		switch (bizId) {
		case CHECKIN:
			BizPluginCheckInModel checkInModel = (BizPluginCheckInModel) bizModel;
			if (StringUtil.isStrEmpty(checkInModel.getErrorCode())) {
				Toast.makeText(this, "签到成功", Toast.LENGTH_SHORT).show();
				SigninItemModel signinItem = checkInModel.getSigninItemModel();
				// The sign-in wall opens only when the response includes sign-in info; the
				// activity finishes either way.
				if (signinItem != null && signinItem.getSign_in_info() != null) {
					// 打开签到墙
					Intent intent = new Intent(this, SignAct2.class);
					intent.putExtra("sid", signinItem.getSign_in_info().getId());
					startActivity(intent);
				}
				finish();
			} else {
				showResult(failText(bizId, checkInModel.getMsg()));
			}
			break;
		case TICKET_CHECKIN:
			BizTicketLoginModel ticketLoginModel = (BizTicketLoginModel) bizModel;
			if (StringUtil.isStrEmpty(ticketLoginModel.getErrorCode())) {
				showResult("验票成功");
			} else {
				showResult(failText(bizId, ticketLoginModel.getMsg()));
			}
			break;
		case EXCHANGE:
			BizTicketModel ticketModel = (BizTicketModel) bizModel;
			if (StringUtil.isStrEmpty(ticketModel.getErrorCode())) {
				showResult("兑奖成功");
			} else {
				showResult(failText(bizId, ticketModel.getMsg()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizId, BizHSCErrorModel errorModel) {
		// Uses the same mode-specific prefix as business errors, so the user sees which action
		// failed.
		showResult(failText(bizId, errorModel.getMsg()));
	}

	@Override
	public void connectError(int bizId, ConnError error) {
		// Network errors show one generic text whatever the bizId.
		showResult("网络错误!");
	}

	/** 失败提示, 例如 "验票失败:该票已使用" */
	private String failText(int bizId, String msg) {
		String text;
		// The default branch covers EXCHANGE and any unknown id.
		switch (bizId) {
		case CHECKIN:
			text = "签到失败";
			break;
		case TICKET_CHECKIN:
			text = "验票失败";
			break;
		default:
			text = "兑奖失败";
			break;
		}
		// With an empty or null msg only the prefix is returned, for example "验票失败" alone.
		if (!StringUtil.isStrEmpty(msg)) {
			text = text + ":" + msg;
		}
		return text;
	}
}
