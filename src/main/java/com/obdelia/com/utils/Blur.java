/*
 * Blurs a copy of a bitmap with a running-sum box filter, applied twice in each direction so the
 * result is smoother than a single pass. Each blurRows call filters rows and writes them
 * transposed. Calling it again with width and height swapped therefore filters the columns and
 * restores the original layout.
 */
package com.obdelia.com.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 毛玻璃模糊：对图片做两遍横竖方向的盒式模糊，返回新图，原图不变。
 */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		if (src == null) {
			return null;
		}
		Bitmap bm = src.copy(Bitmap.Config.ARGB_8888, true);
		if (bm == null || radius < 1) {
			return bm;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bm.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blurRows(pix, tmp, w, h, radius);
			blurRows(tmp, pix, h, w, radius);
		}
		bm.setPixels(pix, 0, w, 0, 0, w, h);
		return bm;
	}

	/** 模糊src(w×h)的每一行，结果转置写入dst(h×w)，连调两次即完成横竖两个方向。 */
	private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				// Pixels past either end of the row repeat the edge pixel, so the window always
				// sums div values.
				int p = src[row + Math.max(0, Math.min(w - 1, i))];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				// Each channel is the integer mean of the window; e.g. radius 1 averages three
				// pixels, so alphas 255, 255 and 0 give 170.
				dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int in = src[row + Math.min(x + r + 1, w - 1)];
				int out = src[row + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
