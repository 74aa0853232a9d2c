/*
 * Fills a ProgramBean with ad settings, then hands it to the player fragment in R.id.video_layout.
 * doInBackground returns RESULT_FAIL only for a null program; every other path returns
 * RESULT_SUCCESS. It sets model 0 when not connected, when videoads is "0", when the ad query
 * throws code 4, when the code is not -2, or when the reply is not valid JSON. For code -2 it
 * copies the title and url of the first dataList entry, plus the mode. onPostExecute then picks
 * the player and the stream URL by isZmt.
 */
package cn.ellelia.yboxclient.task;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.fragment.MediaPlayerFragment;
import cn.ellelia.yboxclient.fragment.SelfmediaPlayerFragment;
import cn.ellelia.yboxclient.helper.ServerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestForIptvAdTask extends BaseFragmentTask {
	private final String TAG = RequestForIptvAdTask.class.getSimpleName();

	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_FAIL = 1;

	private Handler handler;
	/**
	 * Set only by the second constructor; true selects SelfmediaPlayerFragment and the first
	 * segment of the media URL.
	 */
	private boolean isZmt = false;
	private ProgramBean program;
	private FragmentManager fm;
	private AppCompatActivity act;

	public RequestForIptvAdTask(AppCompatActivity act, FragmentManager fm, ProgramBean program,
			Handler handler) {
		super();
		this.program = program;
		this.fm = fm;
		this.handler = handler;
		this.act = act;
	}

	public RequestForIptvAdTask(AppCompatActivity context, FragmentManager manager, ProgramBean program,
			boolean isZmt) {
		super();
		this.program = program;
		this.fm = manager;
		this.isZmt = isZmt;
		this.act = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		super.doInBackground(params);

		String responseStr = "";
		// Also receives the ad query's error code. If qryVideoAds returns without throwing, this
		// stays RESULT_FAIL (1), which the -2 check treats as another code, giving success with
		// model 0.
		int result = RESULT_FAIL;
		if (program == null) {
			return result;
		} else {


			if (!MyApplication.getInstance().isconn){
				result = RESULT_SUCCESS;
				program.setModel(0);
				return result;
			}
			if ("0".equals(MyApplication.getInstance().videoads)) {
				result = RESULT_SUCCESS;
				program.setModel(0);
				return result;
			} else {
				try {
					ServerHelper.getInstance().qryVideoAds(act);
				} catch (YunmaoException e) {
					result = e.getErrorCode();
					if(e.getErrorCode() == 4){
						program.setModel(0);
						return RESULT_SUCCESS;
					}
					responseStr = e.getMessage();
				}
				if (result == -2) {
					try {
						JSONObject resObj = new JSONObject(responseStr)
								.optJSONObject("resObject");
						if (resObj != null) {
							JSONArray jsonArray = resObj
									.optJSONArray("dataList");
							if (jsonArray != null && jsonArray.length() > 0) {
								// Only the first entry is used. mode is read even when dataList is
								// empty or missing, and optInt gives 0 if it is absent.
								JSONObject json = jsonArray.getJSONObject(0);
								program.setTitle(json.optString("title", ""));
								program.setVedio(json.optString("url", ""));
							}
							program.setModel(resObj.optInt("mode"));
						}
						result = RESULT_SUCCESS;
					} catch (JSONException e) {
                        result = RESULT_SUCCESS;
                        program.setModel(0);
						return result;
					}
				} else {
                    result = RESULT_SUCCESS;
                    program.setModel(0);
				}
				return result;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A cancelled task leaves the player untouched.
		if (!isCancelled()) {
			switch (result) {
			case RESULT_SUCCESS:
				Fragment exist_fragment = fm.findFragmentById(R.id.video_layout);
				String url;
				if (isZmt) {
					// The media URL is split on "|", so "a|b" plays "a", and a URL without "|"
					// plays unchanged.
					url = program.getMediaUrl().split("\\|")[0];

					SelfmediaPlayerFragment mediaPlayerFragment = (SelfmediaPlayerFragment) exist_fragment;
					mediaPlayerFragment.setLivePlayParams(program != null ? program
							.getName() : "", program, url);
				} else {
					MediaPlayerFragment mediaPlayerFragment = (MediaPlayerFragment) exist_fragment;
					url = program.getIpTvUrl();
					// For iptvtype 1 with at least two URLs, the first list entry replaces
					// getIpTvUrl; with a single URL the IPTV URL is kept.
					if(program.getIptvtype()==1 && program.getUrls()!=null && program.getUrls().size()>1){
						url = program.getUrls().get(0);
					}
					mediaPlayerFragment.setLivePlayParams(program != null ? program
							.getName() : "", program, url);
				}
				break;
			case RESULT_FAIL:
				break;
			}
		}
	}
}
