/*
 * Single no-argument callback reporting that a relation operation succeeded.
 */
package cn.ellelia.yboxclient.face;

public interface RelationListener
{
	public void  OperateRelationSuccess();
}
