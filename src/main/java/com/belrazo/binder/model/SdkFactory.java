package com.belrazo.binder.model;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.util.Log;

/**
 * 
 * A Class to create and access the only BinderSdk in this app
 * 
 * 
 */

public class SdkFactory {
    /**
     * volatile so that a thread reading binderSdk outside the lock sees the instance only after
     * the locked writer has finished assigning it.
     */
    private static volatile MxBinderSdk binderSdk;

    private SdkFactory() {
    }

    public static MxBinderSdk createBinderSdk(BinderSdkConfig config) {
        // Both factory methods lock on MxBinderSdk.class, so creation and publication never
        // interleave.
        synchronized (MxBinderSdk.class) {
            // Always builds a fresh instance and replaces any earlier one, including one handed
            // out by getBinderSdk; callers holding the old reference keep it.
            MxBinderSdk sdk = new MxBinderSdkImpl();
            sdk.setLogger(new ILogger() {

                @Override
                public void d(String tag, String message) {
                    Log.d(tag, message);
                }

                @Override
                public void w(String tag, String message) {
                    Log.w(tag, message);
                }

                @Override
                public void e(String tag, String message) {
                    Log.e(tag, message);
                }
            });
            sdk.init(config);
            // publish the instance only after it has been initialized
            binderSdk = sdk;
            return sdk;
        }
    }

    /**
     * 
     * Returns the only BinderSdk instance in the program. If createBinderSdk has not been
     * called yet, an uninitialized instance is created.
     */

    public static MxBinderSdk getBinderSdk() {
        if (binderSdk == null) {
            synchronized (MxBinderSdk.class) {
                // Re-checked under the lock so two racing callers create only one instance.
                if (binderSdk == null) {
                    MxBinderSdk sdk = new MxBinderSdkImpl();
                    sdk.setLogger(new ILogger() {

                        @Override
                        public void d(String tag, String message) {
                            Log.d(tag, message);
                        }

                        @Override
                        public void w(String tag, String message) {
                            Log.w(tag, message);
                        }

                        @Override
                        public void e(String tag, String message) {
                            Log.e(tag, message);
                        }
                    });
                    // publish the instance only after its logger has been set
                    binderSdk = sdk;
                }
            }
        }
        return binderSdk;
    }
}
