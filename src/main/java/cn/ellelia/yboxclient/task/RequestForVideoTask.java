/*
 * Resolves a program's play URL and ad settings, then starts playback in the MediaPlayerFragment
 * at R.id.video_layout. doInBackground first asks ApHelper for the URL from the program's
 * frequency and service id, logging any failure. It queries ads only when videoads is not "0" and
 * the app is connected; ad results set the program's title, video and model. On RESULT_SUCCESS,
 * onPostExecute plays the stored url and sends empty message 4 to the handler. It shows a toast on
 * RESULT_FAIL and ignores other codes.
 */
package cn.ellelia.yboxclient.task;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.ellelia.yboxclient.MyApplication;
import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.bean.ProgramBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.fragment.MediaPlayerFragment;
import cn.ellelia.yboxclient.helper.ApHelper;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.DLog;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestForVideoTask extends BaseFragmentTask {
    private final String TAG = RequestForVideoTask.class.getSimpleName();

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAIL = 1;
    private static final int RESULT_MODEL_FALSE = 2;

    private ProgramBean program;
    private Handler handler;
    private FragmentManager fm;
    private AppCompatActivity act;
    /**
     * Written in doInBackground and read in onPostExecute; stays null when getPlayUrl throws.
     */
    private String url;

    public RequestForVideoTask(AppCompatActivity act, FragmentManager fm, ProgramBean program,
                               Handler handler) {
        super();
        this.program = program;
        this.fm = fm;
        this.handler = handler;
        this.act = act;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        super.doInBackground(params);
        String responseStr = "";
        // Starts as RESULT_MODEL_FALSE, which onPostExecute ignores, and then holds the ad query's
        // error code. It becomes RESULT_SUCCESS only on the paths below.
        int result = RESULT_MODEL_FALSE;
        if (program == null) {
            return result;
        } else {
            try {
                // A failure here does not stop the ad query; it only leaves url null, which
                // decides the final result below.
                url = ApHelper.getInstance().getPlayUrl(program.getFreqValue(), program.getServiceId());
            } catch (YunmaoException e) {
                e.printStackTrace();
                DLog.getInstance().writeLog(Level.INFO, TAG,e.getMessage());
            }
            if (!"0".equals(MyApplication.getInstance().videoads) && MyApplication.getInstance().isconn) {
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
                // responseStr stays empty when qryVideoAds returns without throwing, or throws
                // with an empty message. Both count as success with model 0, even if url is null.
                if("".equals(responseStr)){
                    program.setModel(0);
                    return RESULT_SUCCESS;
                }
                // A non-empty message with a code other than -2 or 4 skips parsing and keeps that
                // code, unless the URL check below overrides it.
                if (result == -2) {
                    try {
                        JSONObject resObj = new JSONObject(responseStr)
                                .optJSONObject("resObject");
                        if (resObj != null) {
                            JSONArray jsonArray = resObj
                                    .optJSONArray("dataList");
                            if (jsonArray != null && jsonArray.length() > 0) {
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
                }
            } else {
                program.setModel(0);
            }
            // A non-empty URL turns any remaining code into success. For example, when ads are off
            // and url was found, result goes from 2 to 0; a missing url returns 2 and nothing
            // plays.
            if (!TextUtils.isEmpty(url)) {
                result = RESULT_SUCCESS;
            }
            return result;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            switch (result) {
                case RESULT_SUCCESS:
                    Fragment exist_fragment = fm
                            .findFragmentById(R.id.video_layout);

                    LogUtil.i(TAG, "find the video");
                    MediaPlayerFragment mediaPlayerFragment = (MediaPlayerFragment) exist_fragment;
                    // url may be null here when the ad path returned success early.
                    mediaPlayerFragment.setLivePlayParams(program != null ? program
                            .getName() : "", program, url);
                    handler.sendEmptyMessage(4);
                    break;
                case RESULT_FAIL:
                    Util.toaster(R.string.video_url_request_fail);
                    break;
            }
        }
    }
}
