package com.evrizo.mobile.android.rx.cache;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the app's request queue.
 */
public class AppHttpStack extends HurlStack {
}
