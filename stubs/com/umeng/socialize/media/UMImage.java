/* Stand-in for Umeng share's UMImage: the shared image, from a URL or a resource; never loaded. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
