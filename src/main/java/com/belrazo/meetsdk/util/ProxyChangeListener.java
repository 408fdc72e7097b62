package com.belrazo.meetsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;

/**
 * A listener class which is invoked when the proxy value change using broadcast event.
 */
public class ProxyChangeListener {

    private Context context;
    private Delegate delegate;
    private ProxyReceiver receiver;

    private ProxyChangeListener(Context context) {
        this.context = context;
    }

    /**
     * Nothing is received until start(). A null delegate means changes are ignored.
     */
    public static ProxyChangeListener create(Context context, Delegate dlgt) {
        ProxyChangeListener listener = new ProxyChangeListener(context);
        listener.delegate = dlgt;
        return listener;
    }

    /**
     * Registers on the application context so the receiver does not depend on the caller's
     * lifetime. Repeated calls register only once.
     */
    public void start() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Proxy.PROXY_CHANGE_ACTION);
            receiver = new ProxyReceiver();
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Safe to call without start(), and start() can register again afterwards.
     */
    public void stop() {
        if (receiver != null) {
            // Unregister from the same context the receiver was registered with.
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private final class ProxyReceiver extends BroadcastReceiver {
        private ProxyChangeListener owner = ProxyChangeListener.this;

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // The filter admits only this action. The check keeps the delegate tied to proxy
            // changes alone.
            if (intent.getAction().equals(Proxy.PROXY_CHANGE_ACTION)) {
                if (owner.delegate != null) {
                    owner.delegate.proxySettingsChanged();
                }
            }
        }
    }

    /**
     * When registered Delegate will get callback when proxy value changed.
     */
    public interface Delegate {

        /**
         * This function is called when device proxy's setting changed.
         */
        void proxySettingsChanged();

    }
}
