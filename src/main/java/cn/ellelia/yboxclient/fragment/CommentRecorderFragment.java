/*
 * Lists a friend's comments in a pull-to-refresh list, loading them page by page from ServerHelper
 * on an AsyncTask. getUserComments reports success by throwing a YunmaoException with code -2
 * whose message carries the JSON text. The task parses the user and a batch of comments from that
 * text into getComments, and onPostExecute merges the batch into allComments and updates the
 * adapter. A pull down reloads with an empty page argument, and a pull up sends the page counter
 * kept in the fragment.
 */
package cn.ellelia.yboxclient.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.CommentRecorderAdapter;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;
import cn.ellelia.yboxclient.utils.CalendarUtil;
import cn.ellelia.yboxclient.utils.LogUtil;
import cn.ellelia.yboxclient.utils.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**用户留言列表*/
public class CommentRecorderFragment extends Fragment
{
	public static final String TAG = CommentRecorderFragment.class.getSimpleName();
	
	/**每页加载条目数量*/
	private static final int perpage = 20;
	/**第几页*/
	private int page = 1;
	private CommentRecorderAdapter adapter;
	private PullToRefreshListView pullListView;
	/**用户留言记录，用于listview的显示*/
	private List<CommentBean> allComments = new ArrayList<CommentBean>();
	/**获取到的留言记录*/
	private List<CommentBean> getComments = new ArrayList<CommentBean>();
	private OnRefreshListener refreshListener;
	/**
	 * Id of the friend whose comments are loaded, read from the user_key argument.
	 */
	private String friendId;
	/**
	 * Parsed from each response and passed to the adapter together with the list.
	 */
	private UserBean user;
	/**
	 * Raw JSON text of the current request, shared by successive task runs.
	 */
	private String response;

	/**
	 * Stores the friend id under user_key, the key onCreate reads back.
	 */
	public static CommentRecorderFragment newsIntance(String friendId)
	{
		CommentRecorderFragment fragment = new CommentRecorderFragment();
		Bundle bundle = new Bundle();
		bundle.putString("user_key", friendId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires the arguments set by newsIntance.
		friendId = bundle.getString("user_key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.layout_attention_friend, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because it creates the adapter that AddToAllComments uses when
		// the load finishes.
		initView();
		loadComments();
	}

	/** 加载用户留言记录*/
	private void loadComments()
	{
		// An empty page string marks a first-page load; doInBackground then replaces allComments
		// and resets page.
		new LoadCommentTask().execute(new String[] { "" });
	}

	private void initView()
	{
		pullListView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_listview);
		pullListView.getRefreshableView().setBackgroundResource(R.drawable.transparent);
		// BOTH enables pull down for a reload and pull up for the next page, both routed through
		// OnRefreshListener.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListener = new OnRefreshListener();
		pullListView.setOnRefreshListener(refreshListener);
		
		// user is still null here; AddToAllComments passes the parsed user later.
		adapter = new CommentRecorderAdapter(user, allComments, getActivity());
		pullListView.setAdapter(adapter);
	}

	private void AddToAllComments()
	{
		LogUtil.i(TAG, "getComments size:" + getComments.size());
		// contains relies on CommentBean.equals, so a comment is skipped only when equals matches
		// it to one already in the list.
		for (CommentBean comment : getComments)
		{
			if (!allComments.contains(comment))
			{
				allComments.add(comment);
			}
		}
		
		// Hands the adapter the current allComments, which may be a new list after a first-page
		// reload.
		adapter.setComments(user, allComments);
	}

	/**
	 * 获取用户留言任务
	 */
	class LoadCommentTask extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * Initial result code. It is kept only if getUserComments returns without throwing, and
		 * onPostExecute treats it as a failure.
		 */
		public final static int RESULT_DEFAULT = 1;

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the background work, so each request starts with an
			// empty batch.
			getComments.clear();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params)
		{
			int resultCode = RESULT_DEFAULT;
			response = null;
			try
			{
				// The return value is unused; the payload arrives through the exception caught
				// below.
				ServerHelper.getInstance().getUserComments(friendId, String.valueOf(perpage),
						params[0]);
			} catch (YunmaoException e)
			{
				resultCode = e.getErrorCode();
				// -2 表示请求成功，结果在异常信息中返回
				if (resultCode == -2)
				{
					if (TextUtils.isEmpty(params[0]))
					{
						// Runs on the background thread, so a new list is used instead of
						// changing the one the adapter is showing.
						allComments = new ArrayList<CommentBean>();
						// For example, a first load that returns 20 comments raises page to 1
						// below, which the next pull up sends; fewer than 20 leave it at 0.
						page = 0;
					}

					response = e.getMessage();
				}
			}

			// response is a field; it is reset at the start of each request so only this
			// request's text is parsed.
			if (!TextUtils.isEmpty(response))
			{
				try
				{
					JSONObject jsonObj = new JSONObject(response);
					JSONArray array = jsonObj.optJSONArray("comments");
					
					// The user is parsed from the same top-level object as the comments.
					user = UserBean.parserJson(jsonObj);
					
					// Only a full page of 20 advances page; a shorter page leaves it unchanged, so
					// the next pull up requests the same page again.
					if (array.length() == perpage)
					{
						page++;
					}

					for (int i = 0; i < array.length(); i++)
					{
						// Each array element is cast to a JSONObject.
						JSONObject obj = (JSONObject) array.opt(i);
						CommentBean comment = new CommentBean();
						comment.setId(obj.optString("id"));
						comment.setType(obj.optString("type"));
						comment.setContent(obj.optString("body"));
						comment.setDuration(obj.optString("duration"));
						// created_at is read as text holding seconds, and
						// CalendarUtil.secondToDate turns it into a date string.
						String time =
								CalendarUtil.secondToDate(Long.parseLong(obj
										.optString("created_at")));
						comment.setTime(time);
						getComments.add(comment);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			// The result is -2 on success, the exception's own code on other errors, or
			// RESULT_DEFAULT when nothing was thrown.
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (pullListView != null)
			{
				// Stops the spinner for either gesture, whatever the outcome.
				pullListView.onRefreshComplete();
			}
			// Only -2 counts as success; any other code, including RESULT_DEFAULT, shows the
			// failure toast.
			switch (result)
			{
			case -2:
				AddToAllComments();
				break;

			default:
				Util.toaster(R.string.get_comments_fail);
				break;
			}
		}

	}

	/**
	 * listview Pull事件
	 */
	class OnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// A pull down reloads from the first page and replaces the shown comments.
			loadComments();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// A pull up sends the current page counter, which only full pages advance.
			new LoadCommentTask().execute(new String[] { String.valueOf(page) });
		}

	}

}
