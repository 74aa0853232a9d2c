package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;

import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ProgramGuideListAdapter extends BaseAdapter {
	private List<ProgramBean> freqList;
	private LayoutInflater inflater;
	/**
	 * Compared with each row's position in getView; a value outside 0 to count minus one leaves no
	 * row highlighted.
	 */
	private int selectedPosition;
	private Context context;
	public ProgramGuideListAdapter(Context context,List<ProgramBean> freqList){
		this.freqList = freqList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setPosition(int position){
		this.selectedPosition = position;
		// notifyDataSetChanged makes the list call getView again, so the old row loses the
		// highlight and the new row gains it.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return this.freqList == null ? 0:this.freqList.size();
	}
	@Override
	public ProgramBean getItem(int position) {
		return freqList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.program_guide_list_item, null);
			holder.programNetIv = (NetworkImageView)convertView.findViewById(R.id.program_net_logo_iv);
			holder.proramLocalIv = (ImageView)convertView.findViewById(R.id.program_local_logo_iv);
			holder.selectedView = convertView.findViewById(R.id.program_selected_iv);
			holder.programNameTv = (TextView)convertView.findViewById(R.id.program_name_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ProgramBean program = getItem(position);
		String logo = program.getLogo();
		// An empty logo or a missing asset shows the default icon, not a recycled row's image.
		holder.programNetIv.setVisibility(View.GONE);
		holder.proramLocalIv.setVisibility(View.VISIBLE);
		holder.proramLocalIv.setImageResource(R.drawable.program_icon_default);
		if(!TextUtils.isEmpty(logo)){
			if(logo.startsWith("http://")){
				holder.programNetIv.setVisibility(View.VISIBLE);
				holder.proramLocalIv.setVisibility(View.GONE);
				holder.programNetIv.setImageUrl(logo, MyApplication.getInstance().getImageLoader());
			}else{
				holder.programNetIv.setVisibility(View.GONE);
				holder.proramLocalIv.setVisibility(View.VISIBLE);
				// The stream is decoded on every bind and then closed.
				InputStream inStream = ProgramGuideListAdapter.class.getResourceAsStream("/assets/program/" + logo);
				if(inStream != null){
					try{
						// decodeStream returns null for data it cannot decode, which clears the
						// local image view.
						holder.proramLocalIv.setImageBitmap(BitmapFactory.decodeStream(inStream));
					}finally{
						try{
							inStream.close();
						}catch(IOException e){
						}
					}
				}
			}
		}
		holder.programNameTv.setText(program.getName());
		// Both branches set the background and the indicator, because a recycled view may still
		// carry the other state. INVISIBLE keeps the indicator's space in the layout, whereas GONE
		// would remove it.
		if(selectedPosition == position){
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.friend_list_item_divder_color));
			holder.selectedView.setVisibility(View.VISIBLE);
		}
		else{
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.user_edit_btn_back_color));
			holder.selectedView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	class ViewHolder{
		NetworkImageView programNetIv;
		View selectedView;
		ImageView proramLocalIv;
		TextView programNameTv;
	}
}
