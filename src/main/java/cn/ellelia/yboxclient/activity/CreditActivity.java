/*
 * Web page screen whose action bar background and title text take their colors from the navColor
 * and titleColor extras, which must be strings Color.parseColor accepts.
 */
package cn.ellelia.yboxclient.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 积分商城：加载登录地址，导航栏和标题使用传入的颜色，标题取自网页
 */
public class CreditActivity extends HomeImggeViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getIntent().getStringExtra("navColor"))));
	}

	@Override
	protected void setActionBarTitle(String title) {
		// Null titles become empty text, and the color span covers the whole string, including
		// page titles the parent reports later through this override.
		SpannableString text = new SpannableString(title == null ? "" : title);
		text.setSpan(new ForegroundColorSpan(Color.parseColor(getIntent().getStringExtra("titleColor"))), 0,
				text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(text);
	}
}
