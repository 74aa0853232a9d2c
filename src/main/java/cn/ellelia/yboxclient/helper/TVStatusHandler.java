/*
 * Defines distinct integer codes for set-top box events on an abstract handler that subclasses
 * complete: switching, signal type, connection failures, wifi and internet reachability. The codes
 * run 0 to 10, then 19, so any switch on them can tell them apart.
 */
package cn.ellelia.yboxclient.helper;

/**
 * 有关机顶盒的状态改变的事件处理
 * 
 * 
 */
public abstract class TVStatusHandler<T> extends WeakHandler<T> {
	/** 切换状态改变 **/
	public static final int SWITCH_STATE_CHANGE = 0;
	/** 远程遥控的EPG改变事件 **/
	public static final int REMOTE_EPG_CHANGE = 1;
	/** 切换状态改变状态完成 **/
	public static final int STATUS_COMPLETE = 2;
	/** 检查信号完毕 **/
	public static final int SIGNAL_CHANGE = 3;
	/** 切换成功 **/
	public static final int SWITCH_SUCCESS = 4;
	/** 信号改变为iptv的信号 **/
	public static final int SIGNAL_CHANGE_IPTV = 5;
	/** 信号改变为iptv转acmmb信号 **/
	public static final int SIGNAL_CHANGE_IPTVACMMB = 6;
	/** 信号改变为cmmb信号 **/
	public static final int SIGNAL_CHANGE_CMMB = 7;
	/** 本地TV控制模块连接失败 **/
	public static final int SIGNAL_CONNECT_FALSE = 8;
	/** 没有连接上wifi **/
	public static final int SIGNAL_ISWIFI_FALSE = 9;
	/** 判断正在连接互联网畅通 ***/
	public static final int INTENET_TRUE = 10;
	/** 判断正在连接互联网不畅通 ***/
	public static final int INTENET_FALSE = 19;

	/**
	 * Passes the target object unchanged to the WeakHandler constructor; this class keeps no state
	 * of its own.
	 */
	public TVStatusHandler(T t) {
		super(t);
	}

}
