/*
 * Disk cache for streamed files and bitmaps kept in one directory, where each entry is addressed
 * by a key plus an optional suffix. Each method that takes a key resolves it through getCacheFile,
 * so the same key and suffix must be used to store and to read an entry. Stream writes can
 * overwrite on request, but bitmap writes never replace an existing file. clear and the null-key
 * form of removeExpired touch only the directory's direct children.
 */
package cn.ellelia.yboxclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Cache {
	
	public static final String TAG = "Cache";
	/**
	 * 缓存文件夹名称
	 */
	private static final String CACHE_DIR_NAME = "cache";
	/**
	 * 缓存文件夹路径
	 */
	private String mCachePath;

	/**
	 * 初始化缓存组件
	 * 
	 * @param context
	 */
	public Cache(Context context) {
		// CACHE_DIR_NAME is concatenated to the absolute cache path without a separator, so it
		// extends the last path segment's name rather than adding a child folder.
		mCachePath = context.getCacheDir().getAbsolutePath() + CACHE_DIR_NAME;
		LogUtil.i(TAG, "cache path is: " + mCachePath);
		createDirectory(mCachePath);
	}
	/**
	 * 创建存储目录
	 * @param storageDirectory
	 */
	private void createDirectory(String storageDirectory) {
		File file = new File(storageDirectory);
		if (!file.exists())
			file.mkdirs();
	}
	
	/**
	 * 获取缓存文件路径
	 * 
	 * @param key
	 * @return 返回null，表示缓存中没有指定的文件
	 */
	public String getCachePath(String key, String suffix) {
		File cacheFile = getCacheFile(key, suffix);
		String tempCachePath = null;
		if (cacheFile != null && cacheFile.exists()) {
			tempCachePath = cacheFile.getAbsolutePath();
		}
		return tempCachePath;
	}

	/**
	 * 获取缓存文件
	 * 
	 * @param key
	 *            查找的Key
	 * @return
	 */
	public File getCacheFile(String key, String suffix) {
		// An empty or null key yields null, which the read, write and delete methods check.
		// Otherwise the name is the getMD5String result for the key, plus '.' and the suffix when
		// one is given, e.g. suffix "png" gives "<result>.png".
		if (!TextUtils.isEmpty(key)) {
			StringBuilder tempFileName = new StringBuilder(20);
			tempFileName.append(EncryptUtil.getMD5String(key));
			if (!TextUtils.isEmpty(suffix)) {
				tempFileName.append('.').append(suffix);
			}
			File tempCacheFile = new File(mCachePath, tempFileName.toString());
			return tempCacheFile;
		}
		return null;
	}

	public void cacheFileToDisk(String key, InputStream inStream, boolean isCover) {
		cacheFileToDisk(key, null, inStream, isCover);
	}
	/**
	 * 缓存文件
	 * 
	 * @param key
	 *            存储的Key
	 * @param inStream
	 *            输入流
	 */
	public void cacheFileToDisk(String key, String suffix, InputStream inStream, boolean isCover) {
		if (inStream == null) {
			return;
		}
		File cacheFile = getCacheFile(key, suffix);
		if (cacheFile == null) {
			return;
		}
		// With isCover false an existing entry is kept and the stream is left unread. The caller
		// keeps ownership of inStream, which is never closed here.
		if (isCover || !cacheFile.exists()) {
			try {
				// 每次读取1K
				int BUFFER_SIZE = 1024;
				byte[] buff = new byte[BUFFER_SIZE];
				BufferedInputStream inBuff = new BufferedInputStream(inStream);
				// 外部文件输出流
				FileOutputStream outStream = new FileOutputStream(cacheFile, false);
				while (true) {
					int size = inBuff.read(buff);
					if (size == -1) {
						break;
					}
					outStream.write(buff, 0, size);
				} // while
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// A read or write failure removes the partly written file so a truncated entry is
				// not read back later.
				e.printStackTrace();
				cacheFile.delete();
			}
		}
	}

	/**
	 * 缓存文件
	 * 
	 * @param key
	 *            存储的Key
	 * @param bitmap
	 *            位图
	 */
	public void cacheBitmepToDisk(String key, String suffix, Bitmap bitmap) {
		// 空数据不处理
		if (bitmap == null) {
			return;
		}
		File cacheFile = getCacheFile(key, suffix);
		if (cacheFile == null) {
			return;
		}
		// 存在文件不处理
		if (cacheFile.exists()) {
			return;
		}
		try {
			BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(cacheFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取缓存输入流
	 * @param key
	 * @return
	 */
	public InputStream getCacheFromDisk(String key) {
		return getCacheFromDisk(key, null);
	}

	/**
	 * 获取缓存输入流
	 * 
	 * @param key
	 *            要获取的缓存对应的key
	 */
	public InputStream getCacheFromDisk(String key, String suffix) {
		// Returns an open FileInputStream that the caller must close, or null when the key is
		// empty or no file exists.
		InputStream inStream = null;
		File cacheFile = getCacheFile(key, suffix);
		if (cacheFile != null && cacheFile.exists()) {
			try {
				inStream = new FileInputStream(cacheFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return inStream;
	}
	
	
	/**
	 * 清除缓存内容
	 */
	public void clear(){
		// Deletes the direct children and then the folder itself, and then recreates
		// the folder.
		File file = new File(mCachePath);
		// Only direct children are deleted. The folder is then removed and recreated so later
		// writes still have a directory.
		if(file.exists()){
			String[] children = file.list();
			if(children!=null){
				for(int i=0;i<children.length;i++){
					File cFile = new File(mCachePath,children[i]);
					if(cFile!=null){
						cFile.delete();
					}
				}//for
				
			}
			file.delete();
			createDirectory(mCachePath);
		}
		
	}
	
	public String getSize() { 
        File file=new File(mCachePath); 
        String size = null;
        try {  
            // Bytes are shown in megabytes with one decimal, e.g. 1572864 bytes gives "1.5M"; any
            // exception reports "0M".
            double ds = getFolderSize(file);  
            size = String.format("%.1fM", ds / (1024.0 * 1024));
        }catch (Exception e) { 
            e.printStackTrace(); 
            size = "0M";
        } 
        return size;
    } 
	
	public long getFolderSize(File f) throws Exception{ 
        long size = 0; 
        try { 
	        // listFiles returns null when the path is not a readable directory. The resulting
	        // exception is caught here and the size summed so far is returned.
	        File flist[] = f.listFiles(); 
	        for (int i = 0; i < flist.length; i++){ 
	            if (flist[i].isDirectory()){ 
	                size = size + getFolderSize(flist[i]); 
	            } else{ 
	                size = size + flist[i].length(); 
	            } 
	        } 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return size; 
    }
	
	/**
	 * 清除最后修改时间早于指定时间的缓存文件
	 * @param time
	 * @param key
	 */
	public void removeExpired(long time, String key) {
		removeExpired(time, key, null);
	}
	/**
	 * 清除最后修改时间早于指定时间的缓存文件；key为null时检查整个缓存目录
	 * @param time
	 * @param key
	 * @param suffix
	 */
	public void removeExpired(long time, String key, String suffix) {
		
		File file = null;
		if(key == null){
			file = new File(mCachePath);
			
		}else{
			file = getCacheFile(key, suffix);
		}
		if(file.exists()){
			if(file.isDirectory()){
				String[] str = file.list();
				for (int i = 0; i < str.length; i++) {
					// 缓存文件
					File cacheFile = new File(mCachePath, str[i]);
					if (cacheFile != null) {
						long lastModified = cacheFile.lastModified();
						// time is compared with lastModified in milliseconds since the epoch, so
						// passing now minus a duration removes entries older than that duration.
						if (lastModified < time) {
							LogUtil.d("Cache", "---removeExpiredFile---" + cacheFile.getName());
							cacheFile.delete();
						}
					}
				}
			}else{
				long lastModified = file.lastModified();
				if (lastModified < time) {
					LogUtil.d("Cache", "---removeExpiredFile---");
					file.delete();
				}
			}
		}
		
	}
	/**
	 * 删除过期广告
	 * @param keyStr
	 */
	public void deleteAds(String keyStr){
		// Looks the entry up with no suffix, so files stored with a suffix are not matched.
		File file = getCacheFile(keyStr, null);
		if(file!=null && file.exists()){
			file.delete();
		}
	}
}
