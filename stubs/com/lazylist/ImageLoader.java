// Stand-in for the LazyList image loader (not served by any registry): downloads images off the UI
// thread, sets them on the UI thread and keeps the decoded bitmaps in memory by URL.
package com.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private final Map<String, Bitmap> memoria = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The URL each view waits for, so a recycled row does not get an older row's image.
	private final Map<ImageView, String> attese = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService esecutore = Executors.newFixedThreadPool(3);
	private final Handler ui = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView view) {
		if (url == null || url.length() == 0)
			return;
		attese.put(view, url);
		Bitmap bitmap = memoria.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		esecutore.submit(new Runnable() {
			public void run() {
				final Bitmap scaricata = scarica(url);
				if (scaricata == null)
					return;
				memoria.put(url, scaricata);
				ui.post(new Runnable() {
					public void run() {
						if (url.equals(attese.get(view)))
							view.setImageBitmap(scaricata);
					}
				});
			}
		});
	}

	private static Bitmap scarica(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ImageLoader", url, e);
			return null;
		}
	}
}
