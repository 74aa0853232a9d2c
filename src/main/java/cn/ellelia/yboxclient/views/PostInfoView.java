/*
 * Inflates a layout holding a label and a money amount, both set together through setData.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;

public class PostInfoView extends LinearLayout {

    private LayoutInflater inflater;
    private TextView textview;
    private TextView moneyview;
    
    public PostInfoView(Context context) {
        super(context);
        this.inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_postinfo, this);
        textview  = (TextView) findViewById(R.id.text);
        moneyview = (TextView) findViewById(R.id.money); 
    }
    
    public void setData(String text, String money){
        textview.setText(text);
        // The amount is displayed as given, after a fixed leading character, with no formatting or
        // null handling.
        moneyview.setText("\uffe5" + money);
    }
}
