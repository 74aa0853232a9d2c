/*
 * Checks that a comment with a nested reply survives being put in a Bundle, written to a Parcel
 * and read back, as Android does with extras. The copy must keep its nick name, type and reply
 * content, and must match the original.
 */
package cn.ellelia.yboxclient.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import cn.ellelia.yboxclient.YboxTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(YboxTestRunner.class)
public class CommentBeanTest {

	@Test
	public void aCommentComesBackFromAParcelWithItsAuthorAndReplies() {
		CommentBean reply = new CommentBean();
		reply.setId("8");
		reply.setContent("me too");
		CommentBean comment = new CommentBean();
		comment.setId("7");
		comment.setNickName("ann");
		comment.setType("text");
		comment.setReplys(Arrays.asList(reply));
		Bundle args = new Bundle();
		args.putParcelable("CommentBean", comment);
		Parcel parcel = Parcel.obtain();
		args.writeToParcel(parcel, 0);
		// Reading starts at the parcel's current position, so it is rewound to zero after the
		// write.
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(CommentBean.class.getClassLoader());
		parcel.recycle();

		CommentBean copy = restored.getParcelable("CommentBean");
		assertEquals("ann", copy.getNickName());
		assertEquals("text", copy.getType());
		assertEquals("me too", copy.getReplys().get(0).getContent());
		// contains compares with equals, so this holds only if CommentBean's equals accepts the
		// restored copy as matching the original.
		assertTrue(Arrays.asList(comment).contains(copy));
	}
}
