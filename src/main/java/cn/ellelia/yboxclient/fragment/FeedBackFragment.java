/*
 * Collects feedback text and a contact field, lets the user pick one of two recipients, and
 * submits them in a background task run through a loading dialog. The recipient is kept in
 * reportToWho and sent with the text. The second recipient option is shown only when a vendor id
 * other than "-1" and a non-empty vendor name exist. FeedBackTask reads the server reply from a
 * YunmaoException message, shows a matching toast, and then clears both inputs.
 */
package cn.ellelia.yboxclient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.task.BaseFragmentTask;
import cn.ellelia.yboxclient.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FeedBackFragment extends Fragment implements View.OnClickListener {
	private TextView repeat_swm;
	private TextView repeat_sangjia;
	private TextView texttitle;
	private TextView btn;
	private LinearLayout rtw;
	private EditText add_content, lxfs;
	/**
	 * 0 means repeat_swm is selected and 1 means repeat_sangjia; it starts at 0 and only onClick
	 * changes it.
	 */
	private int reportToWho = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_feedback, null);
		repeat_swm = (TextView) view.findViewById(R.id.repeat_swm);
		texttitle = (TextView) view.findViewById(R.id.texttitle);
		repeat_sangjia = (TextView) view.findViewById(R.id.repeat_sangjia);
		repeat_sangjia.setText(MyApplication.getInstance().vendorname);
		btn = (TextView) view.findViewById(R.id.btn);
		rtw = (LinearLayout) view.findViewById(R.id.rtw);
		// When the vendor row is hidden it can't be tapped, so reportToWho stays 0 for that
		// session.
		if (!"-1".equals(MyApplication.getInstance().vendorid)) {
			if (TextUtils.isEmpty(MyApplication.getInstance().vendorname)) {
				rtw.setVisibility(View.GONE);
				texttitle.setVisibility(View.GONE);
			} else {
				rtw.setVisibility(View.VISIBLE);
				texttitle.setVisibility(View.VISIBLE);
			}
		} else {
			rtw.setVisibility(View.GONE);
			texttitle.setVisibility(View.GONE);
		}
		add_content = (EditText) view.findViewById(R.id.add_content);
		lxfs = (EditText) view.findViewById(R.id.lxfs);
		repeat_swm.setOnClickListener(this);
		repeat_sangjia.setOnClickListener(this);
		btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.repeat_swm) {
			// The guard skips redrawing when this option is already selected; the selected option
			// gets q_914_w and the other q_914. setBounds with the intrinsic size is needed
			// because setCompoundDrawables draws nothing for a drawable that has no bounds.
			if (reportToWho != 0) {
				reportToWho = 0;
				Drawable drawable = getResources().getDrawable(
						R.drawable.q_914_w);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				repeat_swm.setCompoundDrawables(drawable, null, null, null);
				Drawable drawable1 = getResources()
						.getDrawable(R.drawable.q_914);
				drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
						drawable1.getIntrinsicHeight());
				repeat_sangjia
						.setCompoundDrawables(drawable1, null, null, null);
			}
		} else if (v.getId() == R.id.repeat_sangjia) {
			if (reportToWho != 1) {
				reportToWho = 1;
				Drawable drawable = getResources().getDrawable(R.drawable.q_914);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				repeat_swm.setCompoundDrawables(drawable, null, null, null);
				Drawable drawable1 = getResources().getDrawable(
						R.drawable.q_914_w);
				drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
						drawable1.getIntrinsicHeight());
				repeat_sangjia
						.setCompoundDrawables(drawable1, null, null, null);
			}

		} else if (v.getId() == R.id.btn) {
			// Only an exactly empty string is rejected; text made only of whitespace is still
			// submitted.
			if ("".equals(add_content.getText().toString())) {
				Util.toaster(R.string.feed_back_error_msg_null);
			} else {
				FeedBackTask task = new FeedBackTask(getActivity());
				TaskDialogFragment fragment = TaskDialogFragment
						.newLoadingFragment(Util.getString(
								R.string.feed_back_ing, ""), true);
				fragment.setTask(task);
				fragment.show(getFragmentManager(), TaskDialogFragment.TAG);
			}

		}
	}

	class FeedBackTask extends BaseFragmentTask {
		private static final int RESULT_SUCCESS = 0;
		private static final int RESULT_FAIL = 1;
		private static final int RESULT_FAIL_NET = 2;

		public FeedBackTask(Context context) {
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			super.doInBackground(arg0);
			// result starts as RESULT_FAIL, so a call that returns without an exception, an empty
			// message or JSON that fails to parse all end as a failure.
			int result = RESULT_FAIL;
			String responseStr = "";
			if (!MyApplication.getInstance().isconn) {
				result = RESULT_FAIL_NET;
			} else {
				try {
					ServerHelper.getInstance().feedBack(
							(AppCompatActivity) getActivity(),
							add_content.getText().toString(),
							lxfs.getText().toString(), reportToWho);
				} catch (YunmaoException e) {
					// Error code 4 is treated like having no connection and gives the
					// network-failure toast.
					if (e.getErrorCode() == 4) {
						return RESULT_FAIL_NET;
					}
					responseStr = e.getMessage();
					if (!TextUtils.isEmpty(responseStr)) {
						try {
							// Success means "code" equals 0, and optInt also gives 0 when "code"
							// is missing. For example, {"code":0} gives RESULT_SUCCESS and
							// {"code":3} gives RESULT_FAIL.
							int code = new JSONObject(responseStr)
									.optInt("code");
							if (code == 0) {
								result = RESULT_SUCCESS;
							} else {
								result = RESULT_FAIL;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Nothing happens after cancellation; otherwise both fields are cleared after every
			// result, failures included, so text from a failed send must be typed again.
			if (!isCancelled()) {
				if (result == RESULT_SUCCESS) {
					Util.toaster(R.string.feed_back_success);
				} else if (result == RESULT_FAIL) {
					Util.toaster(R.string.feed_back_false);
				} else if (result == RESULT_FAIL_NET) {
					Util.toaster(R.string.connect_failuer_toast);
				}
				add_content.setText("");
				lxfs.setText("");
			}

		}

	}
}
