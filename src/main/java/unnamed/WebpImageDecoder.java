/*
 * Decodes a fetched image stream into a BitmapDrawable, using WebpDecoder when the suffix is
 * "webp" and BitmapFactory otherwise, and returns null when no bitmap results.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.doraemon.image.ImageDecoder;
import com.alibaba.doraemon.request.RequestInputStream;

public class WebpImageDecoder implements ImageDecoder{
    private  static final String webpSuffix = "webp";
	@Override
	public BitmapDrawable decode(RequestInputStream inputStream, Resources resource, 
			String url, String suffix, String urlKey){
		BitmapDrawable drawable;
		Bitmap bitmap = null;
		// Case-insensitive, so "WEBP" also matches; a null suffix throws NullPointerException.
		if("webp".compareToIgnoreCase(suffix) == 0){//判断解码类型
			bitmap = WebpDecoder.decode(inputStream.toBytes());//webp解码
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(inputStream, null, opts);//标准的Bitmap解码
		}

		// A null bitmap from either branch yields a null drawable for the caller.
		if(bitmap != null) {
		    drawable = new BitmapDrawable(resource, bitmap);
			return drawable;
		}
		return null;
	}

}
