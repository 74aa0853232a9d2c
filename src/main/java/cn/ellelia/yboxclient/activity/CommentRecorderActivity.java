/*
 * Shows a CommentRecorderFragment, built from the intent's "user_key" extra, in the login_content
 * container under a drawer-style bar titled "评论".
 */
package cn.ellelia.yboxclient.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.fragment.CommentRecorderFragment;

public class CommentRecorderActivity extends DrawerBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loginoredit);
        setActionBarTitle("评论");
        // getStringExtra returns null when the extra is absent, and that null is passed on to
        // newsIntance.
        String usreId = getIntent().getStringExtra("user_key");
        CommentRecorderFragment fragment = CommentRecorderFragment.newsIntance(usreId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.login_content, fragment);
        ft.commit();
    }
}
