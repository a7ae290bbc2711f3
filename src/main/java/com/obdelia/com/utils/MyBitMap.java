package com.obdelia.com.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片缩小：长宽都缩为原来的1/scale（放大显示时更模糊）。CENTER_CROP先取中间的正方形，其它方式保留整张图。
 */
public class MyBitMap {

	public Bitmap createBMScaleBitmap(Bitmap src, int scale, ImageView.ScaleType scaleType) {
		if (src == null || scale < 1) {
			return src;
		}
		Bitmap part = src;
		if (scaleType == ImageView.ScaleType.CENTER_CROP && src.getWidth() != src.getHeight()) {
			int s = Math.min(src.getWidth(), src.getHeight());
			part = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
		}
		return Bitmap.createScaledBitmap(part, Math.max(1, part.getWidth() / scale), Math.max(1, part.getHeight() / scale), true);
	}
}
