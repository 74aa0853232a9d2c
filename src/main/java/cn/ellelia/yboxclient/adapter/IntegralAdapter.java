/*
 * Binds IntegralBean tasks to rows that show each task's name, its points, whether it is done, and
 * an icon chosen by task type. The adapter starts empty and shows data only after setList gives it
 * a list. It keeps its own copy, so later changes reach the screen only through another setList
 * call. Rows are recycled through a ViewHolder stored in each row's tag, so every bind overwrites
 * what an earlier task left.
 */
package cn.ellelia.yboxclient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.IntegralBean;

import java.util.ArrayList;

public class IntegralAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
    private ArrayList<IntegralBean> list;
    /**
     * Used in getView to reach resources for the status colours and the type icons.
     */
    private Activity cxt;
    public IntegralAdapter(Activity cxt){
    	
    	mInflater = cxt.getLayoutInflater(); //得到一个LayoutInflater;
    	list=new ArrayList<IntegralBean>();
    	this.cxt=cxt;
    }
    
    /**
     * A null argument is ignored and the current rows stay. Otherwise the list is cloned, a
     * shallow copy that shares the beans, and the view is told to redraw.
     */
    public void setList(ArrayList<IntegralBean> list) {
		if (list!=null) {
			this.list=(ArrayList<IntegralBean>) list.clone();
			notifyDataSetChanged();
		}
		
	}
    @Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 @SuppressLint("NewApi")
	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // Only a new row is inflated and has its child views looked up. A recycled row gets
	        // its ViewHolder back from the tag set here.
	        if (convertView == null) {
	        holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_integral_item, null);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.integral = (TextView)convertView.findViewById(R.id.integral);
            holder.n_wc=(TextView)convertView.findViewById(R.id.n_wc);
            holder.img=(ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
			}else{
			holder = (ViewHolder) convertView.getTag();
			}
		IntegralBean bean=list.get(position);
		holder.name.setText(bean.getName());
		// A task worth 10 points shows "+10积分".
		holder.integral.setText("+"+bean.getIntegral()+"积分");
		// Both branches set the text and the colour, so a recycled row never keeps the done state
		// of the task it showed before.
		if (bean.isDone()) {
			holder.n_wc.setText("已完成");
			holder.n_wc.setTextColor(cxt.getResources().getColor(R.color.app_integrin_text_color));
		}else{
			holder.n_wc.setText("去完成");
			holder.n_wc.setTextColor(cxt.getResources().getColor(R.color.app_color));
		}
		// Types 1 to 7 each pick their own icon drawable.
		if (bean.getTaskType()==1) {//签到
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral_sign));
		} else if (bean.getTaskType()==2) {//观看
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral_watch));
		} else if (bean.getTaskType()==3) {//分享
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral_share));
		} else if (bean.getTaskType()==4) {//游戏
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral_playgame));
		} else if (bean.getTaskType()==5) {//评论
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral_conmment));
		} else if (bean.getTaskType()==6) {
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral));
		}else if (bean.getTaskType()==7) {
			holder.img.setBackground(cxt.getResources().getDrawable(R.drawable.integral_zc));
		}
		
	        return convertView;
	    }
	 public class ViewHolder{
        public ImageView img;
        public TextView name;
        public TextView integral;
        public TextView n_wc;
		
    }
}
