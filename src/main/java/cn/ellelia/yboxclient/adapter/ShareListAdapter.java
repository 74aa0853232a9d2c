/*
 * Lists five fixed share targets, each a white text row with its icon on the left. getCount is
 * hard-coded to match the five cases in getView's switch, so adding a target means changing both.
 * Row TextViews are built in code rather than inflated. A recycled row is reused through the
 * ViewHolder kept in its tag, and only its text and icon are reset.
 */
package cn.ellelia.yboxclient.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.utils.Util;

public class ShareListAdapter extends BaseAdapter {
    private Context context;

    public ShareListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; callers work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
            // The same 12 dp value pads all four sides and separates the icon from the text.
            int padding = Util.convertDpToPx(12);
            tv.setPadding(padding, padding, padding, padding);
            tv.setCompoundDrawablePadding(padding);
            tv.setBackgroundResource(android.R.color.transparent);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(context.getResources().getColor(android.R.color.white));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            view = tv;
            holder = new ViewHolder();
            holder.tv = tv;
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        int textId = 0;
        int iconId = 0;
        // Position selects both the label and the icon resource; cases 0 to 4 cover every position
        // getCount allows.
        switch (position) {
            case 0:
                textId = R.string.share_wexin_circle;
                iconId = R.drawable.share_wexin_circle;
                break;
            case 1:
                textId = R.string.share_wexin;
                iconId = R.drawable.share_wexin;
                break;
            case 2:
                textId = R.string.share_sina;
                iconId = R.drawable.share_sina;
                break;
            case 3:
                textId = R.string.share_qzone;
                iconId = R.drawable.share_qzone;
                break;
            case 4:
                textId = R.string.share_message;
                iconId = R.drawable.share_message;
                break;
            default:
                break;
        }
        holder.tv.setText(textId);
        // The icon goes in the left slot at its intrinsic size, and the other three slots are
        // cleared with 0.
        holder.tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        return view;
    }

    private class ViewHolder {
        private TextView tv;
    }
}
