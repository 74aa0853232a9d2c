/*
 * Exposes a list of UserBean entries held by reference. getCount reports zero when the list is
 * null, and getItem returns the bean already typed as UserBean, so callers need no cast.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ellelia.yboxclient.bean.UserBean;

import java.util.List;

public class NearbyAdapter extends BaseAdapter{

	private List<UserBean> nearBys;
	private Context context;
	public NearbyAdapter(List<UserBean> nearBys,Context context) {
		this.nearBys = nearBys;
		this.context = context;
	}
	@Override
	public int getCount() {
		return nearBys == null ? 0 : nearBys.size();
	}

	@Override
	public UserBean getItem(int position) {
		return nearBys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
