/*
 * Adapter for an AbsListView that shows each image name as the drawable of that name in this
 * package, in square views 60 dp on a side.
 */
package cn.ellelia.yboxclient.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 系统头像
 */
public class HeadImageAdapter extends BaseAdapter {

	private String[] images;
	private Activity activity;

	public HeadImageAdapter(String[] images, Activity activity) {
		this.images = images;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public String getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Converts 60 dp to pixels; for example, density 2.0 gives 120 px. Set only on new
			// views, because recycled ones keep theirs.
			int size = (int) (60 * activity.getResources().getDisplayMetrics().density);
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// Names are resolved to drawable ids at bind time, so each entry must match a drawable
		// resource name.
		imageView.setImageResource(activity.getResources().getIdentifier(images[position], "drawable",
				activity.getPackageName()));
		return imageView;
	}
}
