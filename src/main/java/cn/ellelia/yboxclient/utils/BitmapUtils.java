/*
 * Static helpers that turn image data into drawables, JPEG files and smaller bitmaps. The two
 * compress methods share one pattern: a bounds-only decode reads the pixel size, then a sample
 * factor is derived so the side with the larger ratio comes out near 96 pixels. A second decode
 * then returns the subsampled bitmap.
 */
package cn.ellelia.yboxclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.ellelia.yboxclient.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	
	/**
	 * inputstream 转化 成Drawble
	 * @param is
	 * @return
	 */
	public static Drawable InputStream2Drawable(InputStream is){
		//如果要加载文件，那里的Resources，需要我们获得。倒不是说res传入空，就一定解析不了，而是空的话，它就不能对特定密度的图象进行处理。我们可策context.getResource()。 
		BitmapDrawable bd = new BitmapDrawable(MyApplication.getAppContext().getResources(),is);
		return bd;
	}
	
	/**
	 * Writes fileName's image at JPEG quality 100 to the path Util.getFilePath builds. A
	 * FileNotFoundException from opening the file reaches the caller, while a failure to close it
	 * is only printed.
	 */
	public static void saveBitmap(Bitmap bitmap,String fileName) throws FileNotFoundException{
		File file = new File(Util.getFilePath(fileName, true));
		FileOutputStream os = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 按比例缩放图片
	 *
	 * @param imagePath
	 * @return
	 */
	public static Bitmap compressBitmapBySize(String imagePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		// Calculate inSampleSize
		options.inJustDecodeBounds = false;
		// Integer division picks the larger shrink factor: a 1920x1080 image gives 20 and 11, so
		// inSampleSize is 20. Images under 192 pixels on both sides give 0 or 1 and decode at full
		// size.
		int xScale = options.outWidth / 96;
		int yScale = options.outHeight / 96;
		options.inSampleSize = xScale > yScale ? xScale : yScale;

		// Decode bitmap with inSampleSize set
		return BitmapFactory.decodeFile(imagePath, options);
	}
	
	/**
	 * 尺寸压缩
	 * @param bitmap
	 * @return
	 */
	public static Bitmap compressBitmap(Bitmap bitmap){
		// The bitmap is first re-encoded as JPEG bytes so BitmapFactory can decode it again with a
		// sample size; the same byte array feeds both decodes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		
		// 将阿数据流 解析成Bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 该属性设置true 表示并不去真正的解析图片 而是查询出图片的属性 主要是图片的大小
		options.inJustDecodeBounds = true;
		// 解析成bitmap对象
		BitmapFactory.decodeStream(bis, null, options);

		options.inJustDecodeBounds = false;
		int xScale = options.outWidth / 96;
		int yScale = options.outHeight / 96;
		options.inSampleSize = xScale > yScale ? xScale : yScale;
		// 需要重新建立一个数组流，因为原先的那个数组流已经被读完
		ByteArrayInputStream bis1 = new ByteArrayInputStream(bos.toByteArray());
		return BitmapFactory.decodeStream(bis1, null, options);
	}
}
