/*
 * doBlur reads all pixels into an array and runs blurLines twice with swapped strides. The row
 * pass writes tmp, and the column pass writes back into pix, which is then stored in the bitmap.
 */
package com.obsavio.litb.ui.widget;

import android.graphics.Bitmap;

/**
 * 盒式模糊: 先横向再纵向各做一次滑动平均
 */
public class FastBlur {

	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		// The input is blurred in place only when the caller allows it and it is mutable;
		// otherwise a mutable ARGB_8888 copy is used and returned, even when radius is below 1.
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Rows are h lines of w pixels that start w apart with adjacent pixels; columns are w
		// lines of h pixels that start 1 apart with pixels w apart.
		blurLines(pix, tmp, h, w, w, 1, radius);
		blurLines(tmp, pix, w, h, 1, w, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// lines 条线, 每条 len 个像素; 第 l 条线第 k 个像素在 l * lineStep + k * step
	private static void blurLines(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[base + clamp(i, len) * step];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int k = 0; k < len; k++) {
				out[base + k * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window one pixel by dropping pixel k-r and adding pixel k+r+1, both
				// clamped so edge pixels repeat. With r = 1, output 0 averages in[0], in[0] and
				// in[1], truncated by integer division.
				int cOut = in[base + clamp(k - r, len) * step];
				int cIn = in[base + clamp(k + r + 1, len) * step];
				sa += (cIn >>> 24) - (cOut >>> 24);
				sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				sb += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return Math.max(0, Math.min(len - 1, i));
	}
}
