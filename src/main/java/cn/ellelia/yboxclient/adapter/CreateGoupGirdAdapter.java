/*
 * Feeds a grid of group member avatars in which the final cell is always an add-member icon.
 * getCount is the full list size, so the caller's list must end with one extra element, whose data
 * is never read. setDate swaps the list and refreshes the grid. Each bind reuses the ViewHolder
 * stored in the cell's tag.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.helper.Helper;
import cn.ellelia.yboxclient.utils.Util;
import cn.ellelia.yboxclient.views.RoundNetworkImageView;

import java.util.List;

/**
 *
 * 邀请好友GridView
 *
 */
public class CreateGoupGirdAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<UserBean> groupMembers;

	public CreateGoupGirdAdapter(Context context, List<UserBean> groupMembers) {
		super();
		this.context = context;
		this.groupMembers = groupMembers;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the member list by reference and redraws the grid; null gives an empty grid.
	 */
	public void setDate(List<UserBean> groupMembers) {
		this.groupMembers = groupMembers;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupMembers == null ? 0 : groupMembers.size();
	}

	@Override
	public UserBean getItem(int position) {
		return groupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_create_group_grid_item, null);
			holder.userAvatarIv = (RoundNetworkImageView) convertView.findViewById(R.id.create_group_user_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < getCount() - 1) {

			// 显示数据
			UserBean user = getItem(position);

			String avatar = user.getAvatar();
			if (Util.isEmpty(avatar)) {
				// 默认图片
				holder.userAvatarIv.setLocalImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.userinfo_default_image));
			} else if (avatar.startsWith("http://")) {
				// 显示网络头像
				holder.userAvatarIv.setImageUrl(avatar, MyApplication.getInstance().getImageLoader());
			} else {
				// 显示自己的头像
				holder.userAvatarIv.setLocalImageBitmap(Util.toRoundCorner(Helper.getInstance().getDrawableIdFromImageName(
						avatar)));
			}

		} else if (position == getCount() - 1) {
			// 最后一项显示添加成员图标
			holder.userAvatarIv.setLocalImageBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.create_group_add_member));
		}

		// Every position gets a bitmap set, so a recycled cell never keeps the previous cell's
		// image.
		return convertView;
	}

	class ViewHolder {
		private RoundNetworkImageView userAvatarIv;
	}
}
