/*
 * Shows a fixed list of four contact entries, each with an icon, title and description, and opens
 * an entry's link with an ACTION_VIEW intent when it is tapped. getAboutList builds the entries,
 * AboutUsAdapter renders them with a view-holder pattern, and the click listener reads the About
 * back from the adapter by position. Position 1 gets special handling in two places: its arrow is
 * hidden and taps on it do nothing.
 */
package cn.ellelia.yboxclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;

import java.util.ArrayList;
import java.util.List;

public class AboutUsFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.layout_aboutus, container, false);
    	ListView listView = (ListView)view.findViewById(R.id.aboutus_listview);
    	AboutUsAdapter adapter = new AboutUsAdapter(getActivity(), getAboutList());
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 1 is the mailbox entry, the second one added in getAboutList. getView
				// hides its arrow and this check ignores its taps, so reordering the list means
				// updating both checks.
				if(arg2 != 1)
				{
					// arg2 is the clicked position; no headers are added to the list, so it
					// matches the list index.
					About about = ((AboutUsAdapter)arg0.getAdapter()).getItem(arg2);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The scheme of the link, http or mailto, decides which app the view intent
					// reaches.
					intent.setData(Uri.parse(about.link));
					startActivity(intent);
				}
			}
    	});
        return view;
    }
    
    /**
     * One row's data: a drawable resource id for the icon, the displayed title and description,
     * and the URI string that is opened on tap.
     */
    private class About
    {
    	private int icon;
    	private String title;
    	private String description;
    	private String link;
    	
    	private About(int icon, String title, String description, String link)
    	{
    		this.icon = icon;
    		this.title = title;
    		this.description = description;
    		this.link = link;
    	}
    }
    
    private List<About> getAboutList()
    {
    	// The capacity of 4 matches the four entries added below; their order defines the
    	// positions used by the click check and the arrow check.
    	List<About> infoList = new ArrayList<>(4);
    	infoList.add(new About(R.drawable.aboutus_home, "官网：",
    			"www.vendor.example", "http://www.vendor.example"));
    	infoList.add(new About(R.drawable.aboutus_mail, "邮箱：", "service@vendor.example"
    			, "mailto:service@vendor.example"));
    	infoList.add(new About(R.drawable.aboutus_sina, "微博：", "@示例账号"
    			, "http://weibo.vendor.example/exampleaccount"));
    	infoList.add(new About(R.drawable.aboutus_wexin, "微信：", "exampleaccount"
    			, "http://weixin.vendor.example/r/exampleaccount"));
    	return infoList;
    }
    
    private class AboutUsAdapter extends BaseAdapter
    {
    	private Context context;
    	private List<About> list;
    	
    	public AboutUsAdapter(Context context, List<About> list)
    	{
    		this.context = context;
    		this.list = list;
    	}
    	
    	@Override
    	public int getCount()
    	{
    		// A null list yields zero rows instead of throwing.
    		return list == null ? 0 : list.size();
    	}

    	@Override
    	public About getItem(int position)
    	{
    		return list.get(position);
    	}

    	@Override
    	public long getItemId(int position)
    	{
    		// Every row reports id 0; the click handler relies on the position instead.
    		return 0;
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent)
    	{
    		ViewHolder viewHolder = null;
    		View aboutView = convertView;
    		// Child views are looked up and cached only for a freshly inflated row; a recycled
    		// convertView already carries its ViewHolder in its tag.
    		if (aboutView == null)
    		{
    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
    					Context.LAYOUT_INFLATER_SERVICE);
    			// With a null root, the layout parameters on the item layout's root are not
    			// applied.
    			aboutView = inflater.inflate(R.layout.list_item_about, null);
    			viewHolder = new ViewHolder();
    			viewHolder.titleView =
    					(TextView) aboutView.findViewById(R.id.about_title);
    			viewHolder.valueView =
    					(TextView) aboutView.findViewById(R.id.about_value);
    			viewHolder.arrowView =
    					(ImageView) aboutView.findViewById(R.id.about_arrow);
    			aboutView.setTag(viewHolder);
    		} else
    		{
    			viewHolder = (ViewHolder) aboutView.getTag();
    		}
    		About about = getItem(position);
    		viewHolder.titleView.setText(about.title);
    		// Draws the icon to the left of the title at its intrinsic size; the zeros mean no
    		// top, right or bottom drawable.
    		viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(about.icon, 0, 0, 0);
    		viewHolder.valueView.setText(about.description);
    		// INVISIBLE rather than GONE keeps the arrow's space, so row 1 stays aligned with the
    		// other rows.
    		viewHolder.arrowView.setVisibility(position == 1 ? View.INVISIBLE : View.VISIBLE);
    		return aboutView;
    	}

    	/**
    	 * Holds the three child views so that findViewById runs only once for each inflated row.
    	 */
    	private class ViewHolder
    	{
    		private TextView titleView;
    		private TextView valueView;
    		private ImageView arrowView;
    	}
    }
}
