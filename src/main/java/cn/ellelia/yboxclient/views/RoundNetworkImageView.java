/*
 * local decides who controls the image. setImageUrl clears it and leaves loading to
 * NetworkImageView; setLocalImageBitmap sets it so onLayout stops reloading. Drawing clips to a
 * circle that is rebuilt on every size change. Network bitmaps, but not local ones, are reported
 * to the MapViewListener.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn as a circle. It shows either a network image (setImageUrl) or a local
 * bitmap (setLocalImageBitmap), whichever was set last.
 */
public class RoundNetworkImageView extends NetworkImageView {
	private final Path circle = new Path();
	private boolean local;
	private MapViewListener mapViewListener;

	public RoundNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		local = false;
		super.setImageUrl(url, imageLoader);
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		// Drops the URL and any pending request; layout passes then leave the bitmap alone.
		super.setImageUrl(null, null);
		// Set before setImageBitmap so the local bitmap is not reported as a loaded network image.
		local = true;
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Reports only non-null bitmaps, and only while not local.
		if (!local && bm != null && mapViewListener != null) {
			mapViewListener.onMapViewImageViewLoaded();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// NetworkImageView would load the URL here, or reset an empty one to the default image.
		if (!local) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		circle.reset();
		// A centred circle on the shorter side: 120×80 gives centre (60, 40) and radius 40.
		circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipped before super draws, so nothing outside the circle is drawn.
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}

	public void setOnMapViewListener(MapViewListener listener) {
		this.mapViewListener = listener;
	}

	public interface MapViewListener {
		void onMapViewImageViewLoaded();
	}
}
