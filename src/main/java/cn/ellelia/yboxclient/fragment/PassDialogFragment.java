/*
 * Asks for the password of a scanned Wi-Fi network, with the network's SSID as the title. The
 * ScanResult travels in the arguments, while the IWifiConnectionListener is set directly through
 * setWifiConnListener. The connect button stays disabled until the trimmed password is non-empty.
 * Pressing it hands the network and the trimmed password to the listener, if there is one, and
 * dismisses the dialog. The cancel button only dismisses, and touches outside the dialog do not
 * cancel it.
 */
package cn.ellelia.yboxclient.fragment;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.face.IWifiConnectionListener;

public class PassDialogFragment extends DialogFragment {
	public static final String TAG=PassDialogFragment.class.getSimpleName();
	private EditText passText;
	private Button positiveBtn;
	private ScanResult scanItem;
	/**
	 * Not stored in the arguments, so a recreated dialog has no listener until setWifiConnListener
	 * is called again.
	 */
	private IWifiConnectionListener listener;

	public static PassDialogFragment newInstance(ScanResult item){
		PassDialogFragment fragment=new PassDialogFragment();
		Bundle args=new Bundle();
		args.putParcelable("scan_item", item);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scanItem=getArguments().getParcelable("scan_item");
		setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonDialog);
	}
	
	public void setWifiConnListener(IWifiConnectionListener listener){
		this.listener=listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.dialog_wifi_pass, container,false);
		TextView title=(TextView) view.findViewById(R.id.dialog_title);
		title.setText(scanItem.SSID);
		passText=(EditText) view.findViewById(R.id.pass_text);
		positiveBtn=(Button) view.findViewById(R.id.dialog_positive_button);
		view.findViewById(R.id.dialog_negtive_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PassDialogFragment.this.dismiss();
			}
		});
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pass=passText.getText().toString().trim();
				// Without a listener the dialog still dismisses, and the password is dropped.
				if(listener!=null){
					listener.connectSSID(scanItem, pass);
				}
				PassDialogFragment.this.dismiss();
			}
		});
		passText.addTextChangedListener(new MyTextWatcher());
		// Disabled at first because the field starts empty; MyTextWatcher enables it once text is
		// entered.
		positiveBtn.setEnabled(false);
		getDialog().setCanceledOnTouchOutside(false);
		return view;
	}
	
	private class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only input counts as empty, so the button stays disabled.
			positiveBtn.setEnabled(!TextUtils.isEmpty(passText.getText().toString().trim()));
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}

}
