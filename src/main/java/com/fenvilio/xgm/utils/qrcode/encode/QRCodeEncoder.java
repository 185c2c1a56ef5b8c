package com.fenvilio.xgm.utils.qrcode.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Turns a ZXing encode intent into a square QR code bitmap. The callers' intents carry the action
 * "com.google.zxing.client.android.ENCODE", ENCODE_TYPE "TEXT_TYPE", ENCODE_FORMAT QR_CODE and
 * ENCODE_DATA, the text to encode; an intent without text leaves nothing to encode and
 * encodeAsBitmap returns null.
 */
public final class QRCodeEncoder {

	private static final String EXTRA_DATA = "ENCODE_DATA";

	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;

	private String contents;
	private final int dimension;

	/**
	 * @param dimension side of the bitmap in pixels
	 * @param useVCard  only matters for contact encoding, which this encoder does not do
	 */
	public QRCodeEncoder(Activity activity, Intent intent, int dimension, boolean useVCard) {
		this.dimension = dimension;
		String data = intent.getStringExtra(EXTRA_DATA);
		if (data != null && data.length() > 0) {
			contents = data;
		}
	}

	/**
	 * @return the barcode, black on white, or null when there is nothing to encode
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
		BitMatrix result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE,
				dimension, dimension, hints);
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
