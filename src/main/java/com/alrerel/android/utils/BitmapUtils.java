package com.alrerel.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BitmapUtils {
	/**logcat输出识别tag**/
	public static final String tag = ReflectUtils.typeof(new Object(){});
	/** 旋转翻转UNICODE - X轴 **/
	public static final int FILP_X_AXIS = 0x00ff;
	/** 旋转翻转UNICODE- Y轴 **/
	public static final int FILP_Y_AXIS = 0x00fe;

	/** 颜色梯度分布 - 红 **/
	public static final int COLOR_GRADIENT_RED = 0x00fb;
	/** 颜色梯度分布 - 绿 **/
	public static final int COLOR_GRADIENT_GREEN = 0x00fc;
	/** 颜色梯度分布 - 蓝 **/
	public static final int COLOR_GRADIENT_BLUE = 0x00fd;
	/** 颜色梯度分布 - 透明度 **/
	public static final int COLOR_GRADIENT_ALPHA = 0x00fa;

	/** 读取图片尺寸时用到的option参数(只解码边界) **/
	private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

	/** 图片采样方式 **/
	public static final Paint BITMAP_FILTER_PAINT = new Paint(
			Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	/** 抗锯齿图片画笔 **/
	public static final Paint RECT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 翻转x轴 - 矩阵变换,可省区频繁创建对象 **/
	private static Matrix FILP_X_AXIS_MATRIX;
	/** 翻转y轴 - 矩阵变换,可省区频繁创建对象 **/
	private static Matrix FILP_Y_AXIS_MATRIX;
	/** 灰化图片的矩阵 **/
	private static ColorMatrixColorFilter GRAY_COLORMATRIXFILTER;
	/** 灰化的画笔对象 **/
	private static Paint GRAY_COLORMATRIXFILTER_PAINT;
	/** 图片的画笔,将灰化 获得的图片变为灰色 **/
	public static final Paint BITMAP_HOARY_PAINT = getHoaryPaint(new Paint(
			BITMAP_FILTER_PAINT));
	/** 远程调用 URLConnection次数 **/
	public static final int REMOTE_URLCONNECTION_COUNT = 5;
	static {
		// OPTIONS is shared and only ever asks for bounds, so decoding with it returns no pixels;
		// outBounds is synchronized because it reads outWidth and outHeight back from this one
		// shared object.
		OPTIONS.inJustDecodeBounds = true;
	}

	/** 获取灰化颜色过滤器 */
	public static final ColorMatrixColorFilter getGrayColorFilter() {
		// Built lazily and cached with no locking; two threads racing here can each build a
		// filter, which is harmless because both are equivalent.
		if (GRAY_COLORMATRIXFILTER == null) {
			ColorMatrix cm = new ColorMatrix();
			/** 删除其色彩度 */
			cm.setSaturation(0);
			GRAY_COLORMATRIXFILTER = new ColorMatrixColorFilter(cm);
		}
		return GRAY_COLORMATRIXFILTER;
	}

	/** 获得灰化画笔 */
	public static final Paint getHoaryPaint(Paint paint) {
		paint.setColorFilter(getGrayColorFilter());
		return paint;
	}

	/** 图片转为byte[] **/
	public static byte[] bitmapTobytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmapTostream(bm, baos);
		return baos.toByteArray();
	}

	/** 图片转为io流 **/
	public static void bitmapTostream(Bitmap bm, OutputStream os) {
		try {
			// PNG ignores the quality argument, so 100 has no effect on the output; the stream is
			// closed here, so callers must not reuse it afterwards.
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 从io流获取位图对象. */
	public static final Bitmap create(InputStream is,
			BitmapFactory.Options options) {
		return BitmapFactory.decodeStream(is, null, options);
	}

	/**
	 * Scales r, g and b by alpha/255 with rounding; for example 0x80FF0000 gives r =
	 * (128*255+127)/255 = 128, so the result is 0x80800000. Fully transparent pixels become 0 and
	 * opaque ones come back unchanged.
	 */
	private static int premultiply(int p) {
		int a = p >>> 24;
		if (a == 0) {
			return 0;
		} else if (a == 255) {
			return p;
		}
		int r = (p >> 16) & 0xff;
		int g = (p >> 8) & 0xff;
		int b = p & 0xff;
		r = (a * r + 127) / 255;
		g = (a * g + 127) / 255;
		b = (a * b + 127) / 255;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * 获得io流中图片的尺寸
	 * 
	 * @param is
	 *            图片io流
	 * @param out
	 *            输出的尺寸矩形
	 */
	public static final synchronized void outBounds(InputStream is, Rect out) {
		// If the stream is not an image the decoder leaves outWidth and outHeight at -1, so the
		// rect gets negative extents.
		BitmapFactory.decodeStream(is, null, OPTIONS);
		out.set(0, 0, OPTIONS.outWidth, OPTIONS.outHeight);
	}

	/** 拉伸位图 - 指定 的配置 **/
	public static final Bitmap tensile(Bitmap src, float fw, float fh,
			Bitmap.Config config) {
		// Output size is the rounded scaled size; a factor small enough to round a side down to 0
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(
				Math.round(src.getWidth() * fw),
				Math.round(src.getHeight() * fh), config);
		Canvas c = new Canvas(bitmap);
		Matrix matrix = new Matrix();
		matrix.postScale(fw, fh);
		c.drawBitmap(src, matrix, BitmapUtils.BITMAP_FILTER_PAINT);
		return bitmap;
	}

	/** 拉伸位图至指定尺寸 - 指定 的配置 **/
	public static final Bitmap tensileTo(Bitmap src, int dst_width,
			int dst_height, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(dst_width, dst_height, config);
		Canvas c = new Canvas(bitmap);
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio is not kept.
		matrix.postScale(dst_width / (float) src.getWidth(), dst_height
				/ (float) src.getHeight());
		c.drawBitmap(src, matrix, BitmapUtils.BITMAP_FILTER_PAINT);
		return bitmap;
	}

	/** 拉伸位图至指定尺寸 **/
	public static Bitmap tensileTo(Bitmap src, int width, int height) {
		return tensileTo(src, width, height, src.getConfig());
	}

	/** 拉伸位图 **/
	public static Bitmap tensile(Bitmap src, float fw, float fh) {
		return tensile(src, fw, fh, src.getConfig());
	}

	/** 按采样率加载缩略图 **/
	public static Bitmap thumb(InputStream pInputStream, int rate) {
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inSampleSize = rate;
		return BitmapFactory.decodeStream(pInputStream, null, mOptions);
	}

	/** 加载缩略至指定尺寸 **/
	public static Bitmap thumbTo(InputStream pInputStream, int pixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The same stream is read twice, so it is marked here and reset to the start before the
		// second decode; a stream that cannot rewind is buffered first.
		if (!pInputStream.markSupported())
			pInputStream = new BufferedInputStream(pInputStream);
		pInputStream.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(pInputStream, null, options);
		try {
			pInputStream.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		options.inJustDecodeBounds = false;
		// Takes the larger ratio so the longer side ends up near pixels; a 4000x3000 image with
		// pixels 1000 gives inSampleSize 4. The decoder rounds the value down to a power of two,
		// and results below 1 act as 1.
		options.inSampleSize = Math.max(options.outWidth / pixels,
				options.outHeight / pixels);
		return BitmapFactory.decodeStream(pInputStream, null, options);
	}

	/**
	 * 绘图合成
	 * 
	 * @param drawables
	 *            绘图资源,图片方式 -- 按index大小排序搭建
	 * @return bitmap
	 */
	public static Bitmap merge(Drawable... drawables) {
		/** 获取边界画布 */
		Bitmap bitmap = null;
		if (drawables != null) {
			Rect rect = new Rect();
			Rect temp = new Rect();
			for (int i = 0; i < drawables.length; i++) {
				// Drawables that have no bounds yet get their intrinsic size; this also changes
				// the caller's drawables.
				if (drawables[i].getBounds().isEmpty()) {
					drawables[i].setBounds(0, 0, drawables[i]
							.getIntrinsicWidth(), drawables[i]
							.getIntrinsicHeight());
				}
				temp.set(0, 0, drawables[i].getBounds().right, drawables[i]
						.getBounds().bottom);
				rect.union(temp);
			}

			if (!rect.isEmpty()) {
				bitmap = BitmapUtils.merge(rect.width(), rect.height(),
						drawables);
			}
		}
		return bitmap;
	}

	/** 绘图合成 */
	public static Bitmap merge(int width, int height,
			Drawable... drawables) {
		/** 获取边界画布 */
		Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapUtils.merge(src, drawables);
		return src;
	}

	/** 绘图合成 */
	public static void merge(Bitmap src, Drawable... drawables) {
		if (drawables != null) {
			Canvas mCanvas = new Canvas(src);
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i].getBounds().isEmpty()) {
					drawables[i].setBounds(0, 0, drawables[i]
							.getIntrinsicWidth(), drawables[i]
							.getIntrinsicHeight());
				}
				drawables[i].draw(mCanvas);
			}
			// This save is never restored and does not change what has already been drawn into
			// src.
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
		}
	}

	/**
	 * 绘图合成
	 * 
	 * @param bitmaps
	 *            绘图资源 -- 按index大小排序搭建
	 * @return bitmap
	 */
	public static Bitmap merge(Bitmap... bitmaps) {
		/** 获取边界画布 */
		Bitmap bitmap = null;
		if (bitmaps != null) {
			Rect rect = new Rect();
			Rect temp = new Rect();
			for (int i = 0; i < bitmaps.length; i++) {
				temp.set(0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight());
				rect.union(temp);
			}

			if (!rect.isEmpty()) {
				bitmap = BitmapUtils.merge(rect.width(), rect.height(), bitmaps);
			}
		}
		return bitmap;
	}

	/** 绘图合成 */
	public static Bitmap merge(int width, int height, Bitmap... bitmaps) {
		/** 获取边界画布 */
		Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapUtils.merge(src, bitmaps);
		return src;
	}

	/** 绘图合成 */
	public static void merge(Bitmap src, Bitmap... bitmaps) {
		if (bitmaps != null) {
			Canvas mCanvas = new Canvas(src);
			for (int i = 0; i < bitmaps.length; i++) {
				// Every bitmap is drawn at the origin, so later entries cover earlier ones where
				// they overlap.
				mCanvas.drawBitmap(bitmaps[i], 0, 0, BITMAP_FILTER_PAINT);
			}
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
		}
	}

	/**
	 * 合成位图
	 * 
	 * @param src
	 *            起始画布
	 * @param xs
	 *            x轴坐标,每一项对应bitmaps参数中同一索引图片的偏移
	 * @param ys
	 *            y轴坐标,每一项对应bitmaps参数中同一索引图片的偏移
	 * @param bitmaps
	 *            绘图资源,图片方式
	 */
	public static void merge(Bitmap src, float[] xs, float[] ys,
			Bitmap... bitmaps) {
		if (bitmaps != null) {
			Canvas mCanvas = new Canvas(src);
			for (int i = 0; i < bitmaps.length; i++) {
				// xs and ys must each have at least as many entries as bitmaps.
				mCanvas.drawBitmap(bitmaps[i], xs[i], ys[i],
						BITMAP_FILTER_PAINT);
			}
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			System.gc();
		}
	}

	/** 翻转图片的指定方向 */
	public static Bitmap filp(Bitmap src, int axis) {
		return filp(getFilpAxisMatrix(axis), src);
	}

	/** 获取翻转方向的矩阵 */
	public static Matrix getFilpAxisMatrix(int axis) {
		Matrix matrix = null;
		// Any axis other than the two constants yields null, which createBitmap treats as no
		// transform.
		if (axis == FILP_X_AXIS) {
			if (FILP_X_AXIS_MATRIX == null) {
				FILP_X_AXIS_MATRIX = new Matrix();
				// The cached matrices are shared between calls and must not be changed by callers.
				FILP_X_AXIS_MATRIX.preScale(-1, 1);

			}
			matrix = FILP_X_AXIS_MATRIX;
		} else if (axis == FILP_Y_AXIS) {
			if (FILP_Y_AXIS_MATRIX == null) {
				FILP_Y_AXIS_MATRIX = new Matrix();
				FILP_Y_AXIS_MATRIX.preScale(1, -1);
			}
			matrix = FILP_Y_AXIS_MATRIX;
		}
		return matrix;
	}

	/** 翻转图片的指定方向产生新的图片 */
	public static Bitmap filp(Matrix matrix, Bitmap srcBMP) {
		return Bitmap.createBitmap(srcBMP, 0, 0, srcBMP.getWidth(), srcBMP
				.getHeight(), matrix, false);
	}

	/**
	 * 图片翻转
	 * 
	 * @param srcBMPs
	 *            图片数组
	 * @param axis
	 *            轴常量
	 * @return 翻转的图片
	 */
	public static Bitmap[] filp(int axis, Bitmap... srcBMPs) {
		Bitmap[] mirrors = new Bitmap[srcBMPs.length];
		Matrix matrix = getFilpAxisMatrix(axis);
		for (int i = 0; i < srcBMPs.length; i++) {
			mirrors[i] = filp(matrix, srcBMPs[i]);
		}
		return mirrors;
	}

	/**
	 * 上下倒置图片
	 * 
	 * @param srcBMP
	 *            原图
	 * @return 返回新的图片
	 */
	public static Bitmap invert(Bitmap srcBMP) {
		// 得到图片的宽，高
		int width = srcBMP.getWidth();
		// The array holds four times the pixel count, but only the first width*height entries are
		// used.
		int height = srcBMP.getHeight();
		// 图片像素总数
		int area = width * height;
		// 将得到的值存放到一个int数组中
		int pixels[] = new int[area * 4];
		// 取出图片的像素值
		srcBMP.getPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap invertBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// Source row index is copied into destination row height-1-index.
		for (int index = 0; index < height; index++) {
			// 逐行倒序写入
			invertBitmap.setPixels(pixels, index * width, width, 0, height
					- index - 1, width, 1);
		}
		return invertBitmap;
	}

	/**
	 * 阴影 -- 按行渐变透明度的处理
	 * 
	 * @param bitmap
	 *            原图
	 * @return 处理后的图片
	 */
	public static Bitmap shadow(Bitmap bitmap) {
		return shadow(bitmap, true);
	}

	/**
	 * 阴影 -- 按行渐变透明度的处理
	 * 
	 * @param srcBMP
	 *            原图
	 * @param iu
	 *            透明度渐变方向
	 * @return 处理后的图片
	 */
	public static Bitmap shadow(Bitmap srcBMP, boolean iu) {
		// 得到图片的宽，高
		int width = srcBMP.getWidth();
		int height = srcBMP.getHeight();
		// 图片像素总数
		int area = width * height;
		// 将得到的值存放到一个int数组中
		int pixels[] = new int[area * 4];
		/** 获取图片的像素 */
		srcBMP.getPixels(pixels, 0, width, 0, 0, width, height);
		// 新建一个空图片
		Bitmap bmpReverseEffect = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		// 起始透明度与每行的透明度增量
		int a1 = iu ? 0 : 0xff000000;
		// When iu is true the alpha rises by 1 per row from 0; when false, adding 0xff000000 each
		// row lowers alpha by 1 per row from 0xff. Rows past 255 keep the last alpha.
		int a2 = iu ? 0x1000000 : 0xff000000;
		// 原图像素的r1 ,g1,b1三个颜色的值
		int r1, g1, b1;
		for (int h = 0; h < height; h++) {
			for (int w = 0; w < width; w++) {
				// 得到该点的坐标
				int position = h * width + w;
				/** 获取原图像素rgb索引 */
				r1 = (pixels[position] >> 16) & 0xff;
				g1 = (pixels[position] >> 8) & 0xff;
				b1 = pixels[position] & 0xff;

				r1 <<= 16;
				g1 <<= 8;
				pixels[position] = r1 | a1 | g1 | b1;
				bmpReverseEffect.setPixel(w, h, pixels[position]);
			}
			if (h < 255)
				a1 += a2;
		}
		return bmpReverseEffect;
	}

	/**
	 * 导出位图
	 * 
	 * @param bitmap
	 *            资源位图
	 * @param parent
	 *            父目录
	 * @param namespaceSuffix
	 *            文件名,直接拼接在父目录之后
	 * @param format
	 *            输出格式
	 * @return 导出的文件句柄
	 */
	public static File export(Bitmap bitmap, String parent,
			String namespaceSuffix, Bitmap.CompressFormat format) {
		// parent and the name are joined as plain strings, so parent needs its own trailing
		// separator.
		File file = new File(parent + namespaceSuffix);
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		bitmap.compress(format, 100, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 灰化处理
	 * 
	 * @param bmpOriginal
	 *            原始图片
	 * @return 灰化图片
	 */
	public static Bitmap gray(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		if (GRAY_COLORMATRIXFILTER_PAINT == null) {
			GRAY_COLORMATRIXFILTER_PAINT = new Paint();
			GRAY_COLORMATRIXFILTER_PAINT.setColorFilter(getGrayColorFilter());
		}
		c.drawBitmap(bmpOriginal, 0, 0, GRAY_COLORMATRIXFILTER_PAINT);
		return bmpGrayscale;
	}

	/** 远程获取bitmap.默认获取次数为5次 **/
	@Deprecated
	public static Bitmap remote(URL URL) throws IOException {
		return remote(URL, REMOTE_URLCONNECTION_COUNT);
	}

	/** 远程获取bitmap.默认获取次数为5次 **/
	@Deprecated
	public static Bitmap remote(String url) throws IOException {
		return remote(new URL(url), REMOTE_URLCONNECTION_COUNT);
	}

	/** 远程获取bitmap.指定获取次数 **/
	@Deprecated
	public static Bitmap remote(String url, int times) throws IOException {
		return remote(new URL(url), times);
	}

	/** 远程获取bitmap **/
	@Deprecated
	public static Bitmap remote(URL url, int times) throws IOException {
		Bitmap dst = null;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setConnectTimeout(1000);
		conn.setRequestMethod("GET");
		conn.connect();
		for (int i = 0; i < times; i++) {
			// The response code is read from one connection that is never reopened, so a non-200
			// code repeats on every pass and times only sets the number of checks.
			if (conn.getResponseCode() != 200)
				continue;
			InputStream is = conn.getInputStream();
			dst = BitmapFactory.decodeStream(is, null, null);
			if (is != null)
				is.close();
			if (conn != null)
				conn.disconnect();
			return dst;
		}
		if (conn != null)
			conn.disconnect();
		return dst;
	}

	/**
	 * @缩放图像
	 * @param src
	 *            :源图像文件
	 * @param fx
	 *            :水平缩放因子
	 * @param fy
	 *            :垂直缩放因子
	 * @return 缩放后的图像
	 */
	public static Bitmap scale(Bitmap src, float fx, float fy) {
		// 定义矩阵对象
		Matrix matrix = new Matrix();
		// 设置矩阵变换参数
		matrix.postScale(fx, fy);
		// 创建新的图像
		Bitmap resizeBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, false);
		// Resetting after createBitmap has no effect on the result.
		matrix.reset();
		return resizeBitmap;
	}

	/**
	 * 缩放图片至指定尺寸
	 * 
	 * @param src
	 *            原图像对象
	 * @param dw
	 *            图片新的宽度
	 * @param dh
	 *            图片新的高度
	 */
	public static Bitmap scaleTo(Bitmap src, int dw, int dh) {

		return scale(src, (float) dw / src.getWidth(), (float) dh
				/ src.getHeight());
	}

	/**
	 * 创建高精度位图
	 * 
	 * @param src
	 *            原图像,处理后会被回收
	 * @param fw
	 *            放大水平缩放因子
	 * @param fh
	 *            放大垂直缩放因子
	 */
	public static Bitmap create_high_quality_bitmap(Bitmap src, float fw,
			float fh) {
		int fx = Math.round(src.getWidth() * fw);
		int fy = Math.round(src.getHeight() * fh);
		// Clamps each side to at least 1 pixel so createBitmap does not throw on a zero size.
		fx = fx == 0 ? 1 : fx;
		fy = fy == 0 ? 1 : fy;
		// 创建目标尺寸的图片
		Bitmap temp = Bitmap.createBitmap(fx, fy, src.getConfig());
		// 新建画布
		Canvas c = new Canvas(temp);
		Matrix matrix = new Matrix();
		matrix.postScale(fw, fh);
		c.drawBitmap(src, matrix, BITMAP_FILTER_PAINT);
		// 回收利用
		src.recycle();
		// copy一个新的图片对象
		Bitmap dst = temp.copy(temp.getConfig(), false);
		temp.recycle();
		return dst;
	}

	/**
	 * @旋转图像
	 * @param src
	 *            :源图像文件
	 * @param degrees
	 *            :旋转角度,0-360度
	 * @return 旋转后的图像
	 */
	public static Bitmap rotate(Bitmap src, float degrees) {
		// 定义矩阵对象
		Matrix matrix = new Matrix();
		// 设置矩阵变换参数
		matrix.postRotate(degrees);
		/**
		 * 参数1:源文件对线. 参数2: src.x 起始 x 坐标 参数3: src.y 起始 y 坐标 参数4: src.width 源图片 宽度
		 * 参数5: src.height 源图片 高度 参数6: 变化矩阵对线 参数7: 是否支持过滤
		 */
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
	}

	/**
	 * 裁剪图像
	 * 
	 * @param src
	 *            :源图像
	 * @param width
	 *            :裁剪宽度
	 * @param height
	 *            :裁剪高度
	 * @return 新图像
	 */
	public static Bitmap cut(Bitmap src, int width, int height) {
		return Bitmap.createBitmap(src, 0, 0, width, height);
	}

	/** 裁减指定 rect矩形区域 **/
	public static Bitmap cut(Bitmap src, Rect rect) {
		return Bitmap.createBitmap(src, rect.left, rect.top, rect.width(),
				rect.height());
	}

	/**
	 * 图片裁剪
	 * 
	 * @param src
	 *            位图对象
	 * @param cutWidth
	 *            单元格宽
	 * @param cutHeight
	 *            单元格高
	 * @param columns
	 *            横向数量
	 */
	public static Bitmap[] cut(Bitmap src, int cutWidth, int cutHeight,
			int columns) {
		return cut(src, 0, 0, cutWidth, cutHeight, columns, 1);
	}

	/**
	 * 图片裁
	 * 
	 * @param src
	 *            位图对象
	 * @param left
	 *            宽度起始偏移量
	 * @param top
	 *            高度起始偏移量
	 * @param cutWidth
	 *            单元格宽
	 * @param cutHeight
	 *            单元格高
	 * @param columns
	 *            横向数量
	 */
	public static Bitmap[] cut(Bitmap src, int left, int top, int cutWidth,
			int cutHeight, int columns) {
		return cut(src, left, top, cutWidth, cutHeight, columns, 1);
	}

	/** 图片裁剪 **/
	public static Bitmap[] cut(Bitmap src, int cutWidth, int cutHeight,
			int columns, int rows) {
		return cut(src, 0, 0, cutWidth, cutHeight, columns, rows);
	}

	/**
	 * 图片裁剪
	 * 
	 * @param src
	 *            位图对象
	 * @param left
	 *            宽度起始偏移量
	 * @param top
	 *            高度起始偏移量
	 * @param cutWidth
	 *            单元格宽
	 * @param cutHeight
	 *            单元格高
	 * @param columns
	 *            横向数量
	 * @param rows
	 *            纵向数量
	 */
	public static Bitmap[] cut(Bitmap src, int left, int top, int cutWidth,
			int cutHeight, int columns, int rows) {
		Bitmap bitmaps[] = null;
		if (left >= 0 && top >= 0 && left + cutWidth * columns <= src.getWidth()
				&& top + cutHeight * rows <= src.getHeight()) {
			int cutCount = columns * rows;
			bitmaps = new Bitmap[cutCount];
			for (int m = 0; m < rows; m++) {
				for (int n = 0; n < columns; n++) {
					bitmaps[(m * columns + n)] = Bitmap.createBitmap(src, n
							* cutWidth + left, m * cutHeight + top, cutWidth,
							cutHeight);
				}
			}
		}
		return bitmaps;
	}

	/** 按一行 **/
	public static Bitmap[] cutAtRow(Bitmap src, int cutWidth, int cutHeight,
			int columns, int rowsIndex) {
		return cutAtRow(src, 0, 0, cutWidth, cutHeight, columns, rowsIndex);
	}

	/** 按一行 **/
	public static Bitmap[] cutAtRow(Bitmap src, int left, int top,
			int cutWidth, int cutHeight, int columns, int rowsIndex) {
		Bitmap bitmaps[] = null;
		if (left >= 0 && top >= 0 && left + cutWidth * columns <= src.getWidth()
				&& top + cutHeight * (rowsIndex + 1) <= src.getHeight()) {
			bitmaps = new Bitmap[columns];
			for (int n = 0; n < columns; n++) {
				bitmaps[n] = Bitmap.createBitmap(src, n * cutWidth + left,
						rowsIndex * cutHeight + top, cutWidth, cutHeight);
			}
		}
		return bitmaps;
	}

	/** 按一列 **/
	public static Bitmap[] cutAtColumn(Bitmap src, int cutWidth, int cutHeight,
			int columnIndex, int rows) {
		return cutAtColumn(src, 0, 0, cutWidth, cutHeight, columnIndex, rows);
	}

	/** 按一列 **/
	public static Bitmap[] cutAtColumn(Bitmap src, int left, int top,
			int cutWidth, int cutHeight, int columnIndex, int rows) {
		Bitmap bitmaps[] = new Bitmap[rows];
		for (int n = 0; n < rows; n++) {
			bitmaps[n] = Bitmap.createBitmap(src, columnIndex * cutWidth + left,
					n * cutHeight + top, cutWidth, cutHeight);
		}
		return bitmaps;
	}

	/** 按列数和行数裁剪指定单元格尺寸的图片某个部分 **/
	public static Bitmap cutAt(Bitmap src, int cutWidth, int cutHeight,
			int columnIndex, int rowIndex) {
		return cutAt(src, 0, 0, cutWidth, cutHeight, columnIndex, rowIndex);
	}

	/** 按列数和行数裁剪指定单元格尺寸的图片某个部分 **/
	public static Bitmap cutAt(Bitmap src, int left, int top, int cutWidth,
			int cutHeight, int columnIndex, int rowIndex) {
		return Bitmap.createBitmap(src, columnIndex * cutWidth + left,
				rowIndex * cutHeight + top, cutWidth, cutHeight);
	}

	/**
	 * 创建三角形路径(不会绘制到画布)
	 * 
	 * @param x1
	 *            起始点x坐标
	 * @param y1
	 *            起始点y坐标
	 * @param x2
	 *            第二个点x坐标
	 * @param y2
	 *            第二点y坐标
	 * @param x3
	 *            第三个点x坐标
	 * @param y3
	 *            第三个点y坐标
	 * @param c
	 *            画布
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3,
			Canvas c) {

		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);

	}

	/**
	 * 创建多边形路径(不会绘制到画布)
	 * 
	 * @param x
	 *            各点的x坐标
	 * @param y
	 *            各点的y坐标
	 * @param offset
	 *            起始位置索引
	 * @param len
	 *            点的数量
	 * @param c
	 *            画布
	 */
	public void fillPolygon(int x[], int y[], int offset, int len, Canvas c) {
		if (x != null && y != null) {
			Path path = new Path();
			path.moveTo(x[offset], y[offset]);
			for (int i = offset + 1; i < offset + len; i++) {

			}

		}
	}

	/** 图片模糊 */
	public static Bitmap blur(Bitmap mBitmap, int Blur) {

		// 去得到源位图的像素矩阵
		int[] mPixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];

		// 两个临时工作的矩阵
		int[] mPixelsRawSource = new int[mBitmap.getWidth()
				* mBitmap.getHeight() * 3];
		int[] mPixelsRawNew = new int[mBitmap.getWidth() * mBitmap.getHeight()
				* 3];

		// 把位图的像素数据保存到矩阵中
		mBitmap.getPixels(mPixels, 0, mBitmap.getWidth(), 0, 0, mBitmap
				.getWidth(), mBitmap.getHeight());

		/*
		 * 临时矩阵开始对模糊位图的像素矩阵扫描
		 */
		for (int k = 1; k <= Blur; k++) {
			for (int i = 0; i < mPixels.length; i++) {
				mPixelsRawSource[i * 3 + 0] = Color.red(mPixels[i]);
				mPixelsRawSource[i * 3 + 1] = Color.green(mPixels[i]);
				mPixelsRawSource[i * 3 + 2] = Color.blue(mPixels[i]);
			}

			/*
			 * 对新位图进行矩阵扫描
			 */
			int CurrentPixel = mBitmap.getWidth() * 3;
			// Starts at the first pixel of the second row and works on interleaved r,g,b values
			// up to the last pixel of the row before the last, averaging the entries one row above
			// and below and one pixel (three entries) left and right, where a row's first and last
			// pixels take their side neighbour from the row before or after; the first and last
			// rows stay 0 in mPixelsRawNew, so they come out black.
			for (int i = 0; i < mBitmap.getHeight() - 2; i++) {
				for (int j = 0; j < mBitmap.getWidth() * 3; j++) {
					int sumColor = mPixelsRawSource[CurrentPixel
							- mBitmap.getWidth() * 3];
					sumColor += mPixelsRawSource[CurrentPixel - 3];
					sumColor += mPixelsRawSource[CurrentPixel + 3];
					sumColor += mPixelsRawSource[CurrentPixel
							+ mBitmap.getWidth() * 3];
					// sumColor/4 is integer division, so it is already rounded down before
					// Math.round.
					mPixelsRawNew[CurrentPixel] = Math.round(sumColor / 4);
					CurrentPixel += 1;
				}
			}
			/*
			 * 注意要把模糊好的像素数据交与源位图像素数据,目的是再次模糊(效果进一步加强)
			 */
			for (int i = 0; i < mPixels.length; i++) {
				// The result is opaque, because Color.rgb drops the source alpha.
				mPixels[i] = Color.rgb(mPixelsRawNew[i * 3 + 0],
						mPixelsRawNew[i * 3 + 1], mPixelsRawNew[i * 3 + 2]);
			}
		}

		/*
		 * 创建Bitmap对象，用于保存位图数据 (ARGB_8888: 32位保存位图)
		 */
		Bitmap mBitmapReturn = Bitmap.createBitmap(mBitmap.getWidth(),
				mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// 通过矩阵数据保存到Bitmap（绘制到位图）
		mBitmapReturn.setPixels(mPixels, 0, mBitmap.getWidth(), 0, 0, mBitmap
				.getWidth(), mBitmap.getHeight());

		// 返回绘制好的bitmap
		return mBitmapReturn;
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; flipped orientations, an unreadable
	 * file or a missing tag give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The output size grows to fit the rotated image, for example 90 degrees swaps width and
	 * height.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Log.e(tag, "angle2=" + angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
