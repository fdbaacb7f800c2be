/*
 * Delivers the bitmap for one image URL to a callback: from ImageFromFileCache if cached, else
 * downloaded on a new thread and saved to that cache. Either path posts a Message to a Handler, so
 * the callback runs on the caller's thread.
 */
package Common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 加载URL图片
 */
public class LoadUrlImageCache {
	
	public String image_path;

	public LoadUrlImageCache(String image_path) {
		this.image_path = image_path;
	}

	public void loadImage(final ImageCallBack callBack) {
		
		// The Handler binds to the calling thread's Looper, so loadImage needs a thread with one,
		// such as the main thread.
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) { 
				super.handleMessage(msg);
				Bitmap bitmap = (Bitmap)msg.obj; 
				callBack.getBitmap(bitmap);
			}
		};
		Bitmap bitmap = ImageFromFileCache.getImage(image_path);
		final Message msg = new Message();
		if(bitmap == null)
		{
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap = null;
					try {
						URL url = new URL(image_path);
						InputStream in = url.openStream();
						BitmapDrawable d = (BitmapDrawable) Drawable.createFromStream(in, "");
						in.close();
						// Data that is no image gives no drawable and so no bitmap.
						bitmap = d == null ? null : d.getBitmap();
						if(bitmap != null)ImageFromFileCache.saveBitmap(image_path, bitmap);
						msg.what = 1;
						msg.obj = bitmap; 
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally{
						// In finally so the callback still runs after a failed download, then
						// receiving a null bitmap.
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
		else{
			msg.what = 1;
			msg.obj = bitmap; 
			handler.sendMessage(msg);
		}
	}

	public interface ImageCallBack {
		public void getBitmap(Bitmap bitmap);
	}
}
