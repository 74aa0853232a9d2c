/*
 * A row action bar of three text buttons whose labels, icons and click behaviour depend on a type
 * code and, for another user's comment, on a relation code read from the local relation store.
 * setArgus must run before any click, because onClick reads the fragment manager, user and type
 * that it stores. A click either hands a comment to the reply listener or starts an unfollow,
 * follow, block or unblock task inside a loading dialog. Each task reports back through MyHandler,
 * which shows a toast, tells the friend-update listener which lists changed, and writes the new
 * relation to the store.
 */
package cn.ellelia.yboxclient.views;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellelia.yboxclient.R;
import cn.ellelia.yboxclient.adapter.CommentListAdapter;
import cn.ellelia.yboxclient.bean.CommentBean;
import cn.ellelia.yboxclient.bean.UserBean;
import cn.ellelia.yboxclient.db.RelationDao;
import cn.ellelia.yboxclient.dialog.TaskDialogFragment;
import cn.ellelia.yboxclient.face.FriendUpdateListener;
import cn.ellelia.yboxclient.face.RelationListener;
import cn.ellelia.yboxclient.helper.WeakHandler;
import cn.ellelia.yboxclient.task.AddBlackTask;
import cn.ellelia.yboxclient.task.AddFriendTask;
import cn.ellelia.yboxclient.task.RemoveBlockTask;
import cn.ellelia.yboxclient.task.UnfollowTask;
import cn.ellelia.yboxclient.utils.PreferenceUtil;
import cn.ellelia.yboxclient.utils.Util;

public class ListItemMoreView extends LinearLayout implements View.OnClickListener {
	private int type;
	/**
	 * Type codes passed to setArgus; any other value, including TYPE_BLACK_FRIEND, falls into the
	 * blacklist layout and the blacklist click branches.
	 */
	public static final int TYPE_ATTENTION_FRIEND = 1;
	public static final int TYPE_BLACK_FRIEND = 2;
	public static final int TYPE_COMMENT = 3;
	public static final int TYPE_COMMENT_SLEF = 5;
	private FragmentManager fm;
	private TextView itemView1;
	private TextView itemView2;
	private TextView itemView3;
	/**
	 * Item 1's margins as inflated, captured once so setArgus can undo the wider margins that the
	 * own-comment layout applies.
	 */
	private int[] item1Margins;
	private String friendId;
	private UserBean user;
	private RelationDao dao;
	/**
	 * Relation code for friendId; it stays empty unless the type is TYPE_COMMENT, and only the
	 * TYPE_COMMENT click branches read it.
	 */
	private String relation = "";
	private CommentListAdapter.ReplyListener replyListener;
	private RelationListener relationListener;
	/**
	 * Passed to every task that onClick starts, so all results arrive in MyHandler.handleMessage.
	 */
	private MyHandler handler = new MyHandler(this);
	private FriendUpdateListener updateListener; 

	public ListItemMoreView(Context context,AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_listitem_moreview, this, true);
		itemView1 = (TextView) findViewById(R.id.moreview_item1_tv);
		itemView1.setOnClickListener(this);
		LayoutParams item1Params = (LayoutParams) itemView1.getLayoutParams();
		item1Margins = new int[]{item1Params.leftMargin, item1Params.topMargin,
				item1Params.rightMargin, item1Params.bottomMargin};
		itemView2 = (TextView) findViewById(R.id.moreview_item2_tv);
		itemView2.setOnClickListener(this);
		itemView3 = (TextView) findViewById(R.id.moreview_item3_tv);
		itemView3.setOnClickListener(this);
	}

	public ListItemMoreView(Context context) {
		this(context, null);
	}
	
	/**
	 * Binds the view to one user and type. The same instance may be bound again, so it first
	 * restores item 1's margins and shows items 2 and 3 before a branch changes them. The user's
	 * id becomes friendId, which the relation lookup and several tasks use.
	 */
	public void setArgus(FragmentManager fm, UserBean user,int type){
		this.fm = fm;
		this.user = user;
		this.type = type;
		this.friendId = user.getUserId();
		LayoutParams defaults = (LayoutParams) itemView1.getLayoutParams();
		defaults.setMargins(item1Margins[0], item1Margins[1], item1Margins[2], item1Margins[3]);
		itemView1.setLayoutParams(defaults);
		itemView2.setVisibility(View.VISIBLE);
		itemView3.setVisibility(View.VISIBLE);
		// Own comment: only a reply button remains, with larger margins taken from two dimension
		// resources, and the other two items are hidden.
		if(type == TYPE_COMMENT_SLEF){
			itemView1.setText("回复");
			itemView1.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_reply_selector, 0, 0);
			LayoutParams params = (LayoutParams) itemView1.getLayoutParams();
			int tb = getResources().getDimensionPixelSize(R.dimen.margin_chat_activity);
			int lr = getResources().getDimensionPixelSize(R.dimen.friend_item_left);
			params.setMargins(lr, tb, lr, tb);
			itemView1.setLayoutParams(params);
			itemView2.setVisibility(View.GONE);
			itemView3.setVisibility(View.GONE);
		}else if(type == TYPE_COMMENT){
			// Another user's comment: the relation code is read from the local store on each bind
			// and kept for onClick.
			dao = new RelationDao(getContext());
			relation = dao.findRelation(friendId);
			itemView1.setText("回复");
			itemView1.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_reply_selector, 0, 0);

			// Codes 1 and 3 show unfollow plus message, codes 4 and 6 show follow plus
			// remove-from-blacklist, and any other code shows follow plus message. For example, a
			// stored code of 6 gives the follow and remove-from-blacklist pair.
			if((!relation.equals("1")) && (!relation.equals("3"))){//未订阅
				if ((relation.equals("4")) || relation.equals("6")) {
					itemView2.setText("关注");
					itemView2.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.more_view_follow_selector, 0, 0);
					itemView3.setText("移除黑名单");
					itemView3.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.more_view_removeblack_selector, 0, 0);
				}else {
					itemView2.setText("关注");
					itemView2.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.more_view_follow_selector, 0, 0);
					itemView3.setText("发私信");
					itemView3.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.more_view_chat_selector, 0, 0);
				}
			}else {//已订阅
				itemView2.setText("取消关注");
				itemView2.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.more_view_unfollow_selector, 0, 0);
				itemView3.setText("发私信");
				itemView3.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.more_view_chat_selector, 0, 0);
			}
		}else if(type == TYPE_ATTENTION_FRIEND){
			itemView1.setText("取消关注");
			itemView1.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_unfollow_selector, 0, 0);
			itemView2.setText("发私信");
			itemView2.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_chat_selector, 0, 0);
			itemView3.setText("黑名单");
			itemView3.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_addblack_selector, 0, 0);
		}else{//黑名单
			itemView1.setText("关注");
			itemView1.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_follow_selector, 0, 0);
			itemView3.setText("移除黑名单");
			itemView3.setCompoundDrawablesWithIntrinsicBounds(
					0, R.drawable.more_view_removeblack_selector, 0, 0);
			itemView2.setVisibility(GONE);
		}
	}
	
	public void setReplyListener(CommentListAdapter.ReplyListener listener){
		this.replyListener = listener;
	}
	
	public void setRelationListener(RelationListener listener){
		this.relationListener = listener;
	}
	
	public void setFriendUpdateListener(FriendUpdateListener listener) {
		this.updateListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches first on which item was tapped, then on the type stored by setArgus. Each
		// task path hands the task to a loading dialog through setTask and shows that dialog with
		// the stored fragment manager.
		switch (v.getId()) {
		case R.id.moreview_item1_tv:
			// Both comment types reply here, so for them the bound user must actually be a
			// CommentBean or the cast throws ClassCastException.
			if (type == TYPE_COMMENT || type == TYPE_COMMENT_SLEF) {
				if (replyListener != null) {
					replyListener.ReplyComment((CommentBean)user);
				}
				if (relationListener != null) {
					relationListener.OperateRelationSuccess();
				}
			} else if(type == TYPE_ATTENTION_FRIEND){
				TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(
						Util.getString(R.string.unfollowing, ""), false);
				UnfollowTask task = new UnfollowTask(user.getUserId(), handler);
				fragment.setTask(task);
				fragment.show(fm, TaskDialogFragment.TAG);
			}else{
				TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(
						Util.getString(R.string.add_friending, ""), false);
				AddFriendTask task = new AddFriendTask(user.getUserId(), handler);
				fragment.setTask(task);
				fragment.show(fm, TaskDialogFragment.TAG);
			}
			break;
		case R.id.moreview_item2_tv:
			if (type == TYPE_COMMENT) { //评论列表
				// Mirrors the labels chosen in setArgus: codes 1 and 3 mean the button reads
				// unfollow. Otherwise a follow starts, unless the user id equals the stored
				// user_key, in which case only a toast appears.
				if ((relation.equals("1")) || relation.equals("3")) {
					UnfollowTask task = new UnfollowTask(friendId, handler);
					TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment("正在取消关注", false);
					fragment.setTask(task);
					fragment.show(fm, TaskDialogFragment.TAG);
				} else {
					String userkey = PreferenceUtil.getString("user_key", "");
					if (user.getUserId().equals(userkey)) {
						Util.toaster(R.string.cannot_add_self);
					} else {
						AddFriendTask task = new AddFriendTask(friendId, handler);
						TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(
								Util.getString(R.string.add_friending, ""), false);
						fragment.setTask(task);
						fragment.show(fm, TaskDialogFragment.TAG);
					}
				}
			} else if (type == TYPE_ATTENTION_FRIEND) { //关注的好友
				String userkey = PreferenceUtil.getString("user_key", "");
				if (user.getUserId().equals(userkey)) {
					Util.toaster(R.string.not_chat_self);
				}
			}
			break;
		case R.id.moreview_item3_tv:
			if (type == TYPE_COMMENT) {// 评论列表
				// Codes 4 and 6 match the remove-from-blacklist label and start an unblock task.
				if ((relation.equals("4")) || relation.equals("6")) {
					RemoveBlockTask task = new RemoveBlockTask(friendId, handler);
					TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment("正在移除黑名单", false);
					fragment.setTask(task);
					fragment.show(fm, TaskDialogFragment.TAG);
				} else {
					String userkey = PreferenceUtil.getString("user_key", "");
					if (friendId.equals(userkey)) {
						Util.toaster(R.string.not_chat_self);
					}
				}
			} else if (type == TYPE_ATTENTION_FRIEND) { //关注的好友
				// Followed list: item 3 blocks the user.
				AddBlackTask task = new AddBlackTask(user.getUserId(), handler);
				TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(
						Util.getString(R.string.add_blacking, ""), false);
				fragment.setTask(task);
				fragment.show(fm, TaskDialogFragment.TAG);
			} else { //黑名单
				RemoveBlockTask task = new RemoveBlockTask(user.getUserId(), handler);
				TaskDialogFragment fragment = TaskDialogFragment.newLoadingFragment(
						Util.getString(R.string.remove_blacking, ""), false);
				fragment.setTask(task);
				fragment.show(fm, TaskDialogFragment.TAG);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns task result codes into toasts, list updates and a stored relation change, reading the
	 * enclosing view's user, dao and listeners.
	 */
	class MyHandler extends WeakHandler<ListItemMoreView>{

		public MyHandler(ListItemMoreView view) {
			super(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserBean userBean = null;//用于更新数据库关系
			// Java rejects duplicate case labels, so every result code below is distinct across
			// the four task classes.
			switch (msg.what) {
			// Generic failure from any task: toast only, and userBean stays null, so nothing is
			// stored.
			case UnfollowTask.RESULT_DEFAULT:
			case AddFriendTask.RESULT_DEFAULT:
			case RemoveBlockTask.RESULT_DEFAULT:
			case AddBlackTask.RESULT_DEFAULT:
				Util.toaster(R.string.post_fail);
				break;
			// Success cases take the updated UserBean from msg.obj, and the tail below then stores
			// it.
			case UnfollowTask.RESULT_UNFOLLOW_SUCCESS://取消关注成功
				userBean = (UserBean) msg.obj;
				if (updateListener != null) {
					updateListener.removeAttentionFriend(user.getUserId());
				}
				Util.toaster(R.string.unfollow_success);
				break;
			case UnfollowTask.RESULT_NOT_UNFOLLOWED:
				Util.toaster(R.string.unfollow_not_followed);
				break;
			// A follow refreshes the followed list and drops the user from the blacklist list;
			// blocking, further down, does the reverse.
			case AddFriendTask.RESULT_ADD_SUCCESS://关注好友成功
				userBean = (UserBean) msg.obj;
				if (updateListener != null) {
					updateListener.updateAttentionFriend();
					updateListener.removeBlackFriend(user.getUserId());
				}
				Util.toaster(R.string.follow_succes);
				break;
			case AddFriendTask.RESULT_IN_BLACK://不能订阅黑名单内的好友
				Util.toaster(R.string.follow_in_black);
				break;
			case RemoveBlockTask.RESULT_REMOVE_SUCCESS://将好友从黑名单中移除
				userBean = (UserBean) msg.obj;
				if (updateListener != null) {
					updateListener.removeBlackFriend(user.getUserId());
				}
				Util.toaster(R.string.remove_block_success);
				break;
			case AddBlackTask.RESULT_ADDBLACK_SUCCESS: //将好友添加到黑名单中,删除好友
				userBean = (UserBean) msg.obj;
				if (updateListener != null) {
					updateListener.updateBlackFriend();
					updateListener.removeAttentionFriend(user.getUserId());
				}
				Util.toaster(R.string.add_black_success);
				break;
			default:
				break;
			}
			// Shared tail for successes: it copies the bound user's nickname onto the result and
			// creates the store lazily, because only TYPE_COMMENT binds create it. It then writes
			// the relation and tells the relation listener.
			if (userBean != null) {
				userBean.setNickName(user.getNickName());
				if (dao == null) {
					dao = new RelationDao(getContext());
				}
				dao.updateRelation(userBean);
				if (relationListener != null) {
					relationListener.OperateRelationSuccess();
				}
			}
		}
	}
}
