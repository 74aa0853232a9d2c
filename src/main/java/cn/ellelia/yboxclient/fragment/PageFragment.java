/*
 * Draws one page of a three-page intro pager, chosen by the "num" argument. Pages 0 and 1 show
 * only an image, and page 2 also reveals two buttons. One button opens MainTabActivity and the
 * other opens LoginOrEditActivity with "issyzc" set to true. Both then send message 1 to the
 * handler passed to newInstance.
 */
package cn.ellelia.yboxclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.activity.LoginOrEditActivity;
import cn.ellelia.yboxclient.activity.MainTabActivity;

public class PageFragment extends Fragment {
	
	private  int num;
	/**
	 * Static, so every PageFragment sends to the handler given in the most recent newInstance
	 * call.
	 */
	private static Handler mhandler;
	public static Fragment newInstance(int num,Handler handler) {
		PageFragment pageFragment = new PageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		mhandler =handler;
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Relies on the arguments that newInstance always sets.
		num = getArguments().getInt("num");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.page_item, null);
		ImageView pageIv = (ImageView) v.findViewById(R.id.item_view);
		// Any num outside 0 to 2 leaves the image view as it was inflated and shows no buttons.
		switch (num) {
		case 0:
			pageIv.setImageResource(R.drawable.nevi1);
			break;
			case 1:
				pageIv.setImageResource(R.drawable.nevi2);
				break;
				case 2:
					pageIv.setImageResource(R.drawable.nevi3);
					
					Button tiaoguo = (Button) v.findViewById(R.id.tiaoguo);
					tiaoguo.setVisibility(View.VISIBLE);
					tiaoguo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),MainTabActivity.class);
							startActivity(intent);
							// Message 1 is sent only after the new activity has been started.
							mhandler.sendEmptyMessage(1);
						}
					});
					Button lijizhuc = (Button) v.findViewById(R.id.lijizhuc);
					lijizhuc.setVisibility(View.VISIBLE);
					lijizhuc.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mainIntent = new Intent(getActivity(),LoginOrEditActivity.class);
							mainIntent.putExtra("issyzc",true);
							startActivity(mainIntent);
							mhandler.sendEmptyMessage(1);
						}
					});
					break;
		default:
			break;
		}
		return v;
	}

}
