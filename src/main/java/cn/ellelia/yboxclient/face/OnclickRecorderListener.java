/*
 * Single callback that hands one CommentBean to readRecorder.
 */
package cn.ellelia.yboxclient.face;

import cn.ellelia.yboxclient.bean.CommentBean;

public interface OnclickRecorderListener
{
	public void readRecorder(CommentBean bean);
}
