package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class IpTvAdapter extends BaseAdapter {

	private List<ProgramBean> mProgramList;
	private LayoutInflater mInflater;
	/**
	 * Setting this does not call notifyDataSetChanged, so cells already drawn keep their icon
	 * until they are bound again.
	 */
	private ProgramBean currentProgram;

	public IpTvAdapter(Context context, List<ProgramBean> list) {
		this.mProgramList = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCurrentProgram(ProgramBean currentProgram) {
		this.currentProgram = currentProgram;
	}

	private class ViewHolder {
		NetworkImageView programIcon;
		ImageView programLocalIcon;
		TextView programGuide;
		ImageView playBtn;
	}

	@Override
	public int getCount() {
		return mProgramList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProgramList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.grid_item_program, null);
			holder = new ViewHolder();
			holder.programIcon = (NetworkImageView) v
					.findViewById(R.id.program_icon);
			holder.programGuide = (TextView) v
					.findViewById(R.id.program_detail);
			holder.playBtn = (ImageView) v.findViewById(R.id.program_state);
			holder.programLocalIcon = (ImageView) v
					.findViewById(R.id.program_icon_local_iv);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		ProgramBean program = (ProgramBean) getItem(position);
		program.refreshGuideByNow();
		String target = program.getLogo();
		LogUtil.i("program:", program.getName() + target);
		// This default is shown while the network image is still loading.
		holder.programIcon
				.setDefaultImageResId(R.drawable.program_icon_default);
		// After each branch exactly one of the two icon views is visible, since a recycled cell
		// may have shown the other one.
		if (Util.isEmpty(target)) {
			holder.programIcon.setVisibility(View.GONE);
			holder.programLocalIcon.setVisibility(View.VISIBLE);
			holder.programLocalIcon
					.setImageResource(R.drawable.program_icon_default);
		} else if (target.startsWith("http://")) {
			holder.programIcon.setVisibility(View.VISIBLE);
			holder.programIcon.setImageUrl(target, MyApplication.getInstance()
					.getImageLoader());
			holder.programLocalIcon.setVisibility(View.GONE);
		} else {
			// non-URL logos are bundled under the program assets folder
			InputStream is = ProgramGridAdapter.class
					.getResourceAsStream("/assets/program/" + target);
			// If no bundled asset matches, the default icon is shown.
			holder.programIcon.setVisibility(View.GONE);
			holder.programLocalIcon.setVisibility(View.VISIBLE);
			if (is != null) {
				holder.programLocalIcon.setImageBitmap(BitmapFactory
						.decodeStream(is));
				// The stream is closed once it is decoded. A failure on close is ignored because
				// the bitmap is already set.
				try {
					is.close();
				} catch (IOException e) {
				}
			} else {
				holder.programLocalIcon
						.setImageResource(R.drawable.program_icon_default);
			}
		}
		// The guide text is hidden in every cell.
		holder.programGuide.setVisibility(View.GONE);
		// The play icon is set first, so a recycled cell that showed pause is reset before the
		// match check below.
		holder.playBtn.setImageResource(R.drawable.program_play);
		if (currentProgram != null
				&& program.getName().equals(currentProgram.getName())) {
			holder.playBtn.setImageResource(R.drawable.program_pause);
		}
		return v;
	}
}
