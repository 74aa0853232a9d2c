/*
 * Supplies the rows of a drawer-style ListView from a list of DrawerBean and reuses each row's
 * views through a ViewHolder stored as the view tag. Each row shows the bean's name, its icon and
 * an optional arrow. Position 0 and position 3 can also show extra text: the app version name or a
 * stored city. The type given at construction picks the text colour and, for TYPE_MINE, the row
 * background. setSelectedPosition stores one highlighted index, and getView marks a row's name as
 * selected when its position matches that index.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.DrawerBean;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.List;

public class DrawerListAdapter extends BaseAdapter {

	private List<DrawerBean> drawerBeans;
	private LayoutInflater inflater;
	/**
	 * Set once at construction and read in every getView call. Values other than TYPE_MINE and
	 * TYPE_SETTING leave the colour and background as inflated.
	 */
	private int type;
	private Context context;
	/**
	 * -1 matches no row position, so no row appears selected until setSelectedPosition is called.
	 */
	private int selecedPosition = -1;
	public static final int TYPE_MINE = 1;
	public static final int TYPE_SETTING = 2;
	
	public DrawerListAdapter(List<DrawerBean> drawerBeans, Context context, int type) {
		this.drawerBeans = drawerBeans;
		this.inflater = LayoutInflater.from(context);
		this.context = context; 
		this.type = type;
	}
	
	/**
	 * notifyDataSetChanged makes the visible rows rebind, so the old row loses its selected state
	 * and the new row gains it.
	 */
	public void setSelectedPosition(int selecedPosition){
		this.selecedPosition = selecedPosition;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The list passed to the constructor is kept by reference, so later changes to it appear
		// after the next refresh.
		return drawerBeans.size();
	}

	@Override
	public DrawerBean getItem(int position) {
		return drawerBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The views are looked up only when a row is first inflated. Recycled rows take them from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drawerlist_item,
					null);
			holder = new ViewHolder();
			holder.drawerNameTv = (TextView) convertView
					.findViewById(R.id.drawer_setting_name);
			holder.nextIv = (ImageView) convertView
					.findViewById(R.id.drawer_next_iv);
			holder.versionNumTv = (TextView) convertView.findViewById(R.id.version_number_tv);
			holder.isNeedUpdateTv = (TextView) convertView.findViewById(R.id.version_New_tv);
			holder.unReadMsgTv = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DrawerBean drawer = getItem(position);
		holder.drawerNameTv.setText(drawer.getName());
		// The icon is a drawable resource id placed to the left of the text. The zeros mean no
		// top, right or bottom drawable.
		holder.drawerNameTv.setCompoundDrawablesWithIntrinsicBounds(drawer.getIcon(), 0, 0, 0);
		holder.nextIv.setVisibility(drawer.isHasArrow() ? View.VISIBLE : View.INVISIBLE);
		boolean isShowInfo=drawer.isHasShowInfo();
		// Extra text appears only when the bean asks for it and the position matches. For example,
		// row 0 with hasShowInfo true shows the version name from Util.getVerName.
		if(position == 0 && isShowInfo){ //第一项显版本信息
			holder.versionNumTv.setVisibility(View.VISIBLE);
			holder.versionNumTv.setText(Util.getVerName(context));
			// The update marker is made visible only when the application reports the NEW version
			// state.
			if(MyApplication.getInstance().appVersionState == MyApplication.VersionState.NEW){
				holder.isNeedUpdateTv.setVisibility(View.VISIBLE);
			}
		}else if(position == 3 && isShowInfo){
			holder.versionNumTv.setVisibility(View.VISIBLE);
			String city = PreferenceUtil.getString("city", "");
			if(!TextUtils.isEmpty(city)){
				holder.versionNumTv.setText(city);
			}else{
				holder.versionNumTv.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.versionNumTv.setVisibility(View.GONE);
		}
		boolean isSelect = false;
		if(selecedPosition == position){
			isSelect=true;
		}
		switch (type) {
		case TYPE_MINE:
			holder.drawerNameTv.setTextColor(context.getResources().getColor(R.color.tab_please_login_text_color));
			convertView.setBackgroundResource(R.drawable.tab_mine_back_shape);
			break;
		case TYPE_SETTING:
			holder.drawerNameTv.setTextColor(context.getResources().getColor(R.color.text_black_light));
			break;
		default:
			break;
		}
		// This runs for every row, so a recycled view that was selected is cleared when its new
		// position differs from selecedPosition.
		holder.drawerNameTv.setSelected(isSelect);
		return convertView;
	}

	private class ViewHolder {
		TextView drawerNameTv;
		ImageView nextIv;
		TextView versionNumTv;
		TextView isNeedUpdateTv;
		TextView unReadMsgTv;
	}
}
