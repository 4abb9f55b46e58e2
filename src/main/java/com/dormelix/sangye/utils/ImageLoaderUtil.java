package com.dormelix.sangye.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * ImageLoader 的帮助类
 *
 *  */
public class ImageLoaderUtil {

	/**
	 * 同步加载一张图片
	 *
	 * @param uri
	 * @return
	 */
	public static Bitmap loadImageSync(String uri) {
		// Every method here returns at once on a null or empty uri without calling ImageLoader.
		// The sync loaders then return null.
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		// This call is synchronous and blocks the calling thread until the bitmap is loaded and
		// decoded.
		return ImageLoader.getInstance().loadImageSync(uri);
	}


	/**
	 * 从网络读取图片时 限定图片大小
	 *
	 * @param uri
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap loadImageSync(String uri, int w, int h) {
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		ImageSize imageSize = new ImageSize(w, h);
		return ImageLoader.getInstance().loadImageSync(uri, imageSize);
	}

	/**
	 * 从网络读取图片时 限定图片大小
	 *
	 * @param uri
	 * @param w
	 * @param h
	 * @param rotation 旋转角度
	 * @return
	 */
	public static Bitmap loadImageSync(String uri, int w, int h,int rotation) {
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		ImageSize imageSize = new ImageSize(w, h,rotation);
		return ImageLoader.getInstance().loadImageSync(uri, imageSize);
	}

	/**
	 * 从网络读取图片时 根据dip 限定图片大小
	 *
	 * @param context
	 * @param uri
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap loadImageSync(Context context, String uri, int w, int h){
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		// w and h are in dip and go through CommonUtils.dip2px. The overloads without a Context
		// take pixels as given.
		ImageSize imageSize = new ImageSize(CommonUtils.dip2px(context,w),CommonUtils.dip2px(context,h));
		return ImageLoader.getInstance().loadImageSync(uri,imageSize);
	}

	/**
	 * 从网络读取图片时 根据dip 限定图片大小
	 *
	 * @param context
	 * @param uri
	 * @param w
	 * @param h
	 * @param rotation 旋转角度
	 * @return
	 */
	public static Bitmap loadImageSync(Context context, String uri, int w, int h,int rotation){
		if(TextUtils.isEmpty(uri)){
			return null;
		}
		ImageSize imageSize = new ImageSize(CommonUtils.dip2px(context,w),CommonUtils.dip2px(context,h),rotation);
		return ImageLoader.getInstance().loadImageSync(uri,imageSize);
	}


	/**
	 * 显示一张图片
	 *
	 * @param uri
	 * @param img
	 */
	public static void displayImage(String uri, ImageView img) {
		// An empty uri leaves img untouched, so whatever it already shows stays visible.
		if(TextUtils.isEmpty(uri)){
			return ;
		}
		ImageLoader.getInstance().displayImage(uri, img);
	}

	/**
	 * 显示一张图片 限定图片大小
	 *
	 * @param uri
	 * @param img
	 * @param w
	 * @param h
	 */
	public static void displayImage(String uri, ImageView img, int w, int h) {
		if(TextUtils.isEmpty(uri)){
			return ;
		}
		ImageSize imageSize = new ImageSize(w, h);
		ImageLoader.getInstance().displayImage(uri, img, imageSize);
	}
	/**
	 * 显示一张图片 限定图片大小
	 *　
	 * @param uri
	 * @param img
	 * @param w
	 * @param h
	 * @param rotation 旋转角度
	 */
	public static void displayImage(String uri, ImageView img, int w, int h,int rotation) {
		if(TextUtils.isEmpty(uri)){
			return ;
		}
		ImageSize imageSize = new ImageSize(w, h,rotation);
		ImageLoader.getInstance().displayImage(uri, img, imageSize);
	}

	/**
	 * 显示一张图片 根据dip 限定图片大小
	 *　
	 * @param uri
	 * @param img
	 * @param w
	 * @param h
	 */
	public static void displayImage(Context context, String uri, ImageView img, int w, int h) {
		if(TextUtils.isEmpty(uri)){
			return ;
		}
		ImageSize imageSize = new ImageSize(CommonUtils.dip2px(context,w), CommonUtils.dip2px(context,h));
		ImageLoader.getInstance().displayImage(uri, img,imageSize);
	}

	/**
	 * 显示一张图片 根据dip 限定图片大小
	 *　
	 * @param uri
	 * @param img
	 * @param w
	 * @param h
	 * @param rotation 旋转角度
	 */
	public static void displayImage(Context context, String uri, ImageView img, int w, int h,int rotation) {
		if(TextUtils.isEmpty(uri)){
			return ;
		}
		ImageSize imageSize = new ImageSize(CommonUtils.dip2px(context,w), CommonUtils.dip2px(context,h),rotation);
		ImageLoader.getInstance().displayImage(uri, img, imageSize);
	}
}
