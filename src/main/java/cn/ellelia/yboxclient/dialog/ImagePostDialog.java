/*
 * List dialog offering three avatar sources. The tapped row's position, 0 to 2, goes to the
 * listener, and the AlertDialog closes itself after an item is picked.
 */
package cn.ellelia.yboxclient.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks where a new avatar comes from: 0 camera, 1 built-in head images, 2 gallery.
 */
public class ImagePostDialog extends DialogFragment {
	public static final String TAG = ImagePostDialog.class.getSimpleName();
	/**
	 * Held only in a field, so after the fragment is recreated it is null until set again.
	 */
	private ChoosePhotoListener listener;

	public void setChoosePhotoListener(ChoosePhotoListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setItems(new String[] { "拍照", "系统头像", "从相册选择" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, the choice is dropped without any other effect.
						if (listener != null) {
							listener.choosePohoto(which);
						}
					}
				}).create();
	}

	public interface ChoosePhotoListener {
		void choosePohoto(int position);
	}
}
