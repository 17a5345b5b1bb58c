/*
 * Shows images in ImageViews, looking first in a memory LRU cache, then in a local picture
 * directory, then on the network. loadDrawable records which file name each view currently wants
 * and shows a cached bitmap at once. On a cache miss it hands the work to one background thread,
 * which decodes the saved file or downloads and saves it. dealDrawable caches the result and posts
 * it through a Handler, which sets it only if the view still wants that name. The cache and
 * FILEPATH are static, so every instance shares them.
 */
package com.ex.satinfo.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.ex.satinfo.model.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImgLoader {
	private static AsyncImgLoader loader;

	public static String FILEPATH;

	private ExecutorService service = Executors.newSingleThreadExecutor();

	private static LruCache<String, Bitmap> imageCache;

	private Map<ImageView, String> imageAndTag;

	public AsyncImgLoader() {
		// Max heap in KB; the cache gets half of it, e.g. 262144 KB of heap gives a 131072 KB
		// cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 2;
		// Only the first instance builds the cache; later instances reuse it.
		if (imageCache == null)
			imageCache = new LruCache<String, Bitmap>(cacheSize) {
				protected int sizeOf(String key, Bitmap value) {
					// Size in KB, to match the capacity's unit, e.g. 4000 bytes per row times 300
					// rows is 1,200,000 bytes, which gives 1171 KB.
					return value.getRowBytes() * value.getHeight() / 1024;
				}
			};
		// Read on the download thread while the UI thread changes it.
		imageAndTag = Collections.synchronizedMap(new HashMap<ImageView, String>());
		makeDir();
	}

	public static AsyncImgLoader getInstance() {
		if (loader == null)
			loader = new AsyncImgLoader();
		return loader;
	}

	public static void makeDir() {
		// Every decode and download path below starts with this directory.
		FILEPATH = Constant.SDFILE_PATH + "pic" + "/";
		File fileDir = new File(FILEPATH);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
			try {
				// A .nomedia file tells the Android media scanner to skip this folder.
				new File(FILEPATH + ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void loadDrawable(final String imageUrl, final ImageView imageView) {
		loadDrawable(imageUrl, imageView, 0);
	}

	@SuppressLint("HandlerLeak")
	public void loadDrawable(final String imageUrl, final ImageView imageView, int defaultID) {

		String[] imageBaseName = imageUrl.split("\\/");
		final String iName = imageBaseName[imageBaseName.length - 1];
		// Stored before the lookup, so a newer request for the same view replaces the name an
		// older pending job would match.
		imageAndTag.put(imageView, iName);

		Bitmap drawable = imageCache.get(iName);
		if (drawable != null) {
			imageView.setImageBitmap(drawable);
			// Cleared on a hit so that a still-pending earlier job finds no tag and cannot
			// overwrite this bitmap.
			imageAndTag.remove(imageView);
		} else {
			if (defaultID != 0) {
				imageView.setImageResource(defaultID);
			}

			// The no-argument Handler binds to the calling thread's Looper, so this method must be
			// called from a Looper thread such as the UI thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String tag = imageAndTag.get(imageView);
					String iName = msg.getData().getString("name");
					// Runs on the thread that created the Handler; sets the bitmap only if the
					// view still wants this name, which stops recycled views from showing stale
					// images. A failed download (no bitmap) keeps the default image; either way
					// the view is let go.
					if (tag != null && tag.equals(iName)) {
						if (msg.obj != null)
							imageView.setImageBitmap((Bitmap) msg.obj);
						imageAndTag.remove(imageView);
					}
				}
			};

			service.submit(new Runnable() {
				@Override
				public void run() {
					// 先判断本地目录下文件是否存在
					File file = new File(FILEPATH + iName);
					// If the saved file does not decode, the code falls through to a fresh
					// download, which replaces the file.
					if (file.exists()) {
						Bitmap drawable = BitmapFactory.decodeFile(FILEPATH + iName);
						if (drawable != null) {
							dealDrawable(drawable, iName, imageView, handler);
							return;
						}
					}

					Bitmap drawable = loadImageFromUrl(imageUrl, iName);
					dealDrawable(drawable, iName, imageView, handler);
				}
			});
		}
	}

	/**
	 * Caches any decoded bitmap even if no view wants it any more. It posts only while the tag
	 * matches, and the handler checks again because the tag can change before the message runs.
	 */
	private void dealDrawable(Bitmap drawable, String iName, ImageView imageView, Handler handler) {
		if (drawable != null) {
			imageCache.put(iName, drawable);
		}
		String tag = imageAndTag.get(imageView);
		if (tag != null && tag.equals(iName)) {
			sendMessage(handler, drawable, iName);
		}
	}

	private void sendMessage(Handler handler, Bitmap drawable, String iName) {
		// The bitmap may be null after a failed download; the handler then leaves the view's
		// default image.
		Message message = handler.obtainMessage(0, drawable);
		Bundle data = new Bundle();
		data.putString("name", iName);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Removes only the memory copy; the saved file remains, so the next load decodes it from disk.
	 */
	public void deleteImage(String imageUrl) {
		String[] imageBaseName = imageUrl.split("\\/");
		String iName = imageBaseName[imageBaseName.length - 1];
		imageCache.remove(iName);
	}

	/**
	 * Streams the URL into FILEPATH plus imageName, then decodes that file. It returns null if any
	 * step throws.
	 */
	public Bitmap loadImageFromUrl(String urlPath, String imageName) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// Encodes only the file-name part (its last occurrence, a space as %20), so the rest of
			// the URL stays as it is.
			int at = urlPath.lastIndexOf(imageName);
			String img = urlPath.substring(0, at) + URLEncoder.encode(imageName, "utf-8").replace("+", "%20")
					+ urlPath.substring(at + imageName.length());
			URL url = new URL(img);
			inputStream = url.openStream();
			File file = new File(FILEPATH + imageName);
			if (file.exists()) {
				// The old file is deleted so that the new download fully replaces it.
				file.delete();
			}
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);

			byte[] buf = new byte[1024];
			int n = 0;
			while (true) {
				n = inputStream.read(buf);
				if (n == -1) {
					break;
				}
				fileOutputStream.write(buf, 0, n);
			}
			// Closed before decoding so that all written bytes are in the file.
			fileOutputStream.close();
			return BitmapFactory.decodeFile(FILEPATH + imageName);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("exception:" + urlPath);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
