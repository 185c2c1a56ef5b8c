package com.fenvilio.xgm.utils.qrcode.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns a ZXing encode intent into a square barcode bitmap. The intent carries the action
 * "com.google.zxing.client.android.ENCODE", ENCODE_TYPE "TEXT_TYPE", ENCODE_FORMAT (a
 * BarcodeFormat name, QR_CODE when absent) and ENCODE_DATA (the text to encode). Only the text
 * type is handled; any other intent leaves nothing to encode and encodeAsBitmap returns null.
 */
public final class QRCodeEncoder {

	private static final String TAG = QRCodeEncoder.class.getSimpleName();

	private static final String ACTION_ENCODE = "com.google.zxing.client.android.ENCODE";
	private static final String EXTRA_TYPE = "ENCODE_TYPE";
	private static final String EXTRA_FORMAT = "ENCODE_FORMAT";
	private static final String EXTRA_DATA = "ENCODE_DATA";
	private static final String TYPE_TEXT = "TEXT_TYPE";

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private String contents;
	private BarcodeFormat format;
	private final int dimension;

	/**
	 * @param dimension side of the bitmap in pixels
	 * @param useVCard  only matters for contact encoding, which this encoder does not do
	 */
	public QRCodeEncoder(Activity activity, Intent intent, int dimension, boolean useVCard) {
		this.dimension = dimension;
		if (ACTION_ENCODE.equals(intent.getAction())) {
			encodeContentsFromZXingIntent(intent);
		}
	}

	private void encodeContentsFromZXingIntent(Intent intent) {
		String formatString = intent.getStringExtra(EXTRA_FORMAT);
		format = null;
		if (formatString != null) {
			try {
				format = BarcodeFormat.valueOf(formatString);
			} catch (IllegalArgumentException iae) {
				// 无效的格式, 按二维码处理
			}
		}
		if (format == null) {
			format = BarcodeFormat.QR_CODE;
		}
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (TYPE_TEXT.equals(type)) {
			String data = intent.getStringExtra(EXTRA_DATA);
			if (data != null && data.length() > 0) {
				contents = data;
			}
		} else {
			Log.w(TAG, "Unsupported encode type: " + type);
		}
	}

	/**
	 * @return the barcode, black on white, or null when there is nothing to encode or the
	 *         contents do not fit the format
	 */
	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/** Text with characters beyond ISO-8859-1 (e.g. Chinese) is encoded as UTF-8. */
	private static String guessAppropriateEncoding(CharSequence contents) {
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}
