/*
 * Confirm dialog whose four texts live in the fragment arguments, while the click handler and an
 * optional body view come from an IDialogService set after construction. newInstance packs the
 * texts and passes through init, which subclasses reuse to apply arguments and cancelability.
 * onCreateView fills the texts and, when the service supplies a view, swaps it into the content
 * frame. onClick dismisses first when dismissOnClick allows it, then reports the clicked view id.
 */
package cn.ellelia.yboxclient.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.face.IDialogService;

/**
 * Two-button confirm dialog. The first button reports R.id.dialog_click_positive and the second
 * R.id.dialog_click_negitive to the IDialogService; the dialog closes itself on a click.
 */
public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {
	public static final String TAG = CustomDialogFragment.class.getSimpleName();
	/**
	 * Held only in a field, not in the arguments, so after the system recreates the fragment it is
	 * null until the host sets it again; clicks are then not reported.
	 */
	private IDialogService dialogService;

	public static CustomDialogFragment newInstance(String title, String message, String positive,
			String negative, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		return init(new CustomDialogFragment(), args, cancelable);
	}

	/**
	 * Generic so each subclass gets its own type back without a cast.
	 */
	static <T extends CustomDialogFragment> T init(T fragment, Bundle args, boolean cancelable) {
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);
		return fragment;
	}

	public void setDialogService(IDialogService dialogService) {
		this.dialogService = dialogService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the window title bar; the layout shows the title in its own view.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommonDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_confirm, container, false);
		setText(view, R.id.dialog_title, "title");
		setText(view, R.id.dialog_message, "message");
		setText(view, R.id.dialog_click_positive, "positive").setOnClickListener(this);
		setText(view, R.id.dialog_click_negitive, "negative").setOnClickListener(this);
		// Without a service, or when the service returns no view, the layout's default content
		// stays in place.
		View content = dialogService == null ? null : dialogService.getDialogView();
		if (content != null) {
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.dialog_content);
			// Clears the frame first so the custom view replaces the default content instead of
			// stacking on it.
			frame.removeAllViews();
			frame.addView(content);
		}
		return view;
	}

	// Texts are strings, or string resource ids as MyDialogFragment passes them.
	private TextView setText(View view, int id, String key) {
		TextView text = (TextView) view.findViewById(id);
		Object value = getArguments().get(key);
		// An Integer is taken as a string resource id and resolved with getString; anything else
		// is cast to String. A missing key gives null, which leaves the TextView empty.
		text.setText(value instanceof Integer ? getString((Integer) value) : (String) value);
		return text;
	}

	/**
	 * Hook for subclasses: return false to keep the dialog open after a button click.
	 */
	boolean dismissOnClick() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dismissal runs before the callback, so the service receives a dialog that is already
		// closing.
		if (dismissOnClick()) {
			dismiss();
		}
		if (dialogService != null) {
			dialogService.onClick(this, v.getId());
		}
	}
}
