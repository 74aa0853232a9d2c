/*
 * Shows programs as list rows, each with a snapshot image, name, show text, a progress bar and an
 * optional corner badge, and reuses rows through a ViewHolder. The badge is picked from the
 * program's purchase and free flags. Tapping a row checks for network access and then starts
 * MainGridActivity with the tapped program. For IPTV or DVB-C programs the current program list is
 * passed as well, so that list has to be an ArrayList, because play casts it.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.MainGridActivity;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.http.HttpHelper;
import cn.ellelia.yboxclient.utils.Util;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class HacBuyAdapter extends BaseAdapter {
	
	private List<ProgramBean> programList;
	private LayoutInflater mInflater;
	private Activity cxt;

	public HacBuyAdapter(Activity cxt, List<ProgramBean> programList) {
		this.programList = programList;
		this.cxt = cxt;
		mInflater = cxt.getLayoutInflater();
	}
	
	/**
	 * The new list is kept by reference and the rows are refreshed.
	 */
	public void setProgramList(List<ProgramBean> programList) {
		this.programList = programList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return programList.size();
	}

	@Override
	public Object getItem(int position) {
		return programList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_hasbuy_item, null);
			holder.programIcon = (NetworkImageView) convertView.findViewById(R.id.program_icon);
			holder.programGuide = (TextView) convertView.findViewById(R.id.program_detail);
			holder.programLocalIcon = (ImageView) convertView.findViewById(R.id.program_icon_local_iv);
			holder.cmmbicon = (ImageView)convertView.findViewById(R.id.cmmbicon);
			holder.iptvname=(TextView)convertView.findViewById(R.id.iptvname);
			holder.bar=(ProgressBar)convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ProgramBean bean = programList.get(position);
		
		// If the user has bought the program and the owner has not, the yigou badge shows. If the
		// program is not bought and free equals 1, the jingpin badge shows. Any other combination
		// hides the badge. For example, hadBuy 0 with free 1 shows jingpin.
		if(bean.getHadBuy()==1&&bean.getOwnerHadBuy()==0){
			holder.cmmbicon.setVisibility(View.VISIBLE);
			// View.setBackground needs API level 16, which is why NewApi is suppressed on this
			// method.
			holder.cmmbicon.setBackground(cxt.getResources().getDrawable(R.drawable.yigou));
		}else if(bean.getHadBuy()==0&&bean.getFree()==1){
			holder.cmmbicon.setVisibility(View.VISIBLE);
			holder.cmmbicon.setBackground(cxt.getResources().getDrawable(R.drawable.jingpin));
		}else{
			holder.cmmbicon.setVisibility(View.GONE);
		}
		
		bean.getSnap();
		holder.programIcon.setDefaultImageResId(R.drawable.x_820_a);
		// A non-empty snap URL is loaded into the network view, which shows x_820_a until the
		// image arrives. Without one, the local view shows the default program icon.
		if (!Util.isEmpty(bean.getSnap())) {
			holder.programIcon.setVisibility(View.VISIBLE);
			holder.programIcon.setImageUrl(bean.getSnap(), MyApplication.getInstance().getImageLoader());
			holder.programIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.programLocalIcon.setVisibility(View.GONE);
		} else {
			holder.programIcon.setVisibility(View.GONE);
			holder.programLocalIcon.setVisibility(View.VISIBLE);
			holder.programLocalIcon.setImageResource(R.drawable.program_icon_default);
			holder.programLocalIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// getRatio is applied directly as the progress value, measured against the ProgressBar
		// maximum set in the layout.
		holder.bar.setProgress(bean.getRatio());
		holder.iptvname.setText(bean.getName());
		// An empty show text is replaced by a fixed placeholder string.
		holder.programGuide.setText(Util.isEmpty(bean.getShow())?"暂无节目单":bean.getShow());
		
		// A new listener is attached on every bind, so a recycled row opens the program now at its
		// position. The call passes an empty tab type and byUser false.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playProgram(programList,bean, "", false);
				
			}
		});
		return convertView;
	}

	
	/**
	 * Public so callers can start playback without a tap. When HttpHelper reports no network, only
	 * a short toast is shown and nothing starts.
	 */
	public void playProgram(List<ProgramBean> mProgramList,ProgramBean program, String tabstype, boolean byUser) {
		if(!HttpHelper.checkNetwork(cxt)){
			Toast.makeText(cxt, R.string.internet_error, Toast.LENGTH_SHORT).show();
		}else{
			play(mProgramList,program, tabstype, byUser);
		}
	}
	
	private void play(List<ProgramBean> mProgramList,ProgramBean program, String tabstype, boolean byUser) {
		// Both branches put the program under "program". Only IPTV or DVB-C programs also add the
		// list under "mProgramList", and that cast throws ClassCastException if the list is
		// another kind of List.
		if (program.getIptv()==1||program.getDvbc()==1) {
			Intent intentMedia = new Intent(cxt, MainGridActivity.class);
			Bundle bundleProgram = new Bundle();
			bundleProgram.putParcelable("program", program);
			bundleProgram.putParcelableArrayList("mProgramList", (ArrayList<ProgramBean>)mProgramList);
			intentMedia.putExtras(bundleProgram);
			cxt.startActivity(intentMedia);
		} else {
			Intent intentmain=new Intent(cxt,MainGridActivity.class);
			Bundle bundle=new Bundle();
			bundle.putParcelable("program", program);
			intentmain.putExtras(bundle);
			cxt.startActivity(intentmain);
		}
	}

	public class ViewHolder{
		public NetworkImageView programIcon;
		public TextView programGuide;
		public ImageView programLocalIcon;
		public ImageView cmmbicon;
		public TextView iptvname;
		public ProgressBar bar;
	}
}
