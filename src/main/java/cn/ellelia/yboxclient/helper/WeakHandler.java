/*
 * Base for handlers whose messages may outlive their owner: subclasses read getOwner() on each
 * message and must skip the work when it returns null.
 */
package cn.ellelia.yboxclient.helper;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner weakly, so pending messages do not keep an activity,
 * fragment or view alive; getOwner() is null once the owner is gone.
 */
public class WeakHandler<T> extends Handler {
	private final WeakReference<T> owner;

	public WeakHandler(T owner) {
		super(Looper.getMainLooper());
		this.owner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return owner.get();
	}
}
