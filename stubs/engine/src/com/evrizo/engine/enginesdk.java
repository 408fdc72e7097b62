package com.evrizo.engine;

/**
 * Stands in for the native library's module class (enginesdk of the phone engine). Besides the
 * Android context that the engine is given (whose telephony the engine watches, as the native one
 * does), it takes the calls that the network delivers to this device: a call to the signed-in user
 * rings here (before sign-in, for example when a push woke the app, it waits until the engine has
 * signed in, as the server retries it after the push).
 */
public class enginesdk {

  private static Object androidContext;

  public static void setAndroidContext(Object context) {
    if (androidContext != null && androidContext != context) NativeEngine.reset();
    if (androidContext != context) NativeEngine.watchTelephony(context);
    androidContext = context;
  }

  public static void receiveCall(String callerNumber, String callerName) {
    NativeEngine.receiveCall(callerNumber, callerName);
  }
}
