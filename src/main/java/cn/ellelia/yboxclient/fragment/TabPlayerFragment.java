package cn.ellelia.yboxclient.fragment;

import android.support.v4.app.Fragment;

/**
 * Tab 导播台
 */
public class TabPlayerFragment extends Fragment {
}
