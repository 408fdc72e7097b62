/*
 * Java handle onto the native engine: every method forwards the stored native pointer and its
 * arguments through JNI and turns the result back into Java values or wrapper objects. getInstance
 * wraps the native engine without taking ownership. Setters hand over strategies, listeners and
 * the static executor as a native pointer plus the Java object. start and stop control the engine,
 * login and logout control the session, and the service getters return wrappers that do not own
 * what they point to.
 */
package com.evrizo.engine;

public class Engine {
  /**
   * Address of the native engine; zero once delete has run.
   */
  private transient long swigCPtr;
  /**
   * Whether delete should destroy the native engine; false for every wrapper made by getInstance.
   */
  protected transient boolean swigCMemOwn;

  protected Engine(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Engine obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * For a non-owning wrapper this only zeroes the pointer. If the flag is set, it is cleared and
   * the exception is thrown before the pointer is zeroed, so a second call only zeroes it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public static void setAndroidContext(Object context) {
    enginesdk.setAndroidContext(context);
  }

  /**
   * Each call builds a fresh wrapper around the pointer the native side returns; because ownership
   * is false, deleting or collecting a wrapper leaves the native engine alive.
   */
  public static Engine getInstance() {
    return new Engine(enginesdkJNI.Engine_getInstance(), false);
  }

  /**
   * Static, so it needs no instance; a null executor reaches the native side as pointer 0 together
   * with null.
   */
  public static void setExecutor(Executor executor) {
    enginesdkJNI.Engine_setExecutor(Executor.getCPtr(executor), executor);
  }

  /**
   * A null listener is passed as pointer 0 along with null, as in the other setters that take an
   * object.
   */
  public void setEngineListener(EngineListener engineListener) {
    enginesdkJNI.Engine_setEngineListener(swigCPtr, this, EngineListener.getCPtr(engineListener), engineListener);
  }

  public void setLoggerListener(LoggerListener loggerListener) {
    enginesdkJNI.Engine_setLoggerListener(swigCPtr, this, LoggerListener.getCPtr(loggerListener), loggerListener);
  }

  public void suspendLogging() {
    enginesdkJNI.Engine_suspendLogging(swigCPtr, this);
  }

  public void resumeLogging() {
    enginesdkJNI.Engine_resumeLogging(swigCPtr, this);
  }

  public void setApiAccessStrategy(ApiAccessStrategy apiAccessStrategy) {
    enginesdkJNI.Engine_setApiAccessStrategy(swigCPtr, this, ApiAccessStrategy.getCPtr(apiAccessStrategy), apiAccessStrategy);
  }

  public void setPersistenceStrategy(PersistenceStrategy persistenceStrategy) {
    enginesdkJNI.Engine_setPersistenceStrategy(swigCPtr, this, PersistenceStrategy.getCPtr(persistenceStrategy), persistenceStrategy);
  }

  public void setPathStrategy(PathStrategy pathStrategy) {
    enginesdkJNI.Engine_setPathStrategy(swigCPtr, this, PathStrategy.getCPtr(pathStrategy), pathStrategy);
  }

  public void start() {
    enginesdkJNI.Engine_start__SWIG_0(swigCPtr, this);
  }

  /**
   * Overload that passes the timeout through unchanged; the no-argument start uses a separate
   * native entry.
   */
  public void start(int timeout) {
    enginesdkJNI.Engine_start__SWIG_1(swigCPtr, this, timeout);
  }

  public void stop() {
    enginesdkJNI.Engine_stop(swigCPtr, this);
  }

  public boolean isStarted() {
    return enginesdkJNI.Engine_isStarted(swigCPtr, this);
  }

  /**
   * The overloads choose the native entry by argument type: user credentials here, device
   * activation info in the next one.
   */
  public void login(UserCredentials credentials) {
    enginesdkJNI.Engine_login__SWIG_0(swigCPtr, this, UserCredentials.getCPtr(credentials), credentials);
  }

  public void login(DeviceActivationInfo deviceCredentials) {
    enginesdkJNI.Engine_login__SWIG_1(swigCPtr, this, DeviceActivationInfo.getCPtr(deviceCredentials), deviceCredentials);
  }

  public void logout() {
    enginesdkJNI.Engine_logout(swigCPtr, this);
  }

  public boolean isLoggedIn() {
    return enginesdkJNI.Engine_isLoggedIn(swigCPtr, this);
  }

  /**
   * This getter and the ones below wrap the returned pointer with ownership false and build a new
   * wrapper on each call, so a wrapper can be dropped without affecting the native service.
   */
  public Configuration getConfiguration() {
    return new Configuration(enginesdkJNI.Engine_getConfiguration(swigCPtr, this), false);
  }

  public CallService getCallService() {
    return new CallService(enginesdkJNI.Engine_getCallService(swigCPtr, this), false);
  }

  public KeepAliveService getKeepAliveService() {
    return new KeepAliveService(enginesdkJNI.Engine_getKeepAliveService(swigCPtr, this), false);
  }

  public NetworkService getNetworkService() {
    return new NetworkService(enginesdkJNI.Engine_getNetworkService(swigCPtr, this), false);
  }

  public ShortcutService getShortcutService() {
    return new ShortcutService(enginesdkJNI.Engine_getShortcutService(swigCPtr, this), false);
  }

  public DiversionService getDiversionService() {
    return new DiversionService(enginesdkJNI.Engine_getDiversionService(swigCPtr, this), false);
  }

  public DiversionMappingService getDiversionMappingService() {
    return new DiversionMappingService(enginesdkJNI.Engine_getDiversionMappingService(swigCPtr, this), false);
  }

  public ContactListService getContactListService() {
    return new ContactListService(enginesdkJNI.Engine_getContactListService(swigCPtr, this), false);
  }

  public PersonalContactService getPersonalContactService() {
    return new PersonalContactService(enginesdkJNI.Engine_getPersonalContactService(swigCPtr, this), false);
  }

  public PhoneLabelService getPhoneLabelService() {
    return new PhoneLabelService(enginesdkJNI.Engine_getPhoneLabelService(swigCPtr, this), false);
  }

  public ConferenceService getConferenceService() {
    return new ConferenceService(enginesdkJNI.Engine_getConferenceService(swigCPtr, this), false);
  }

  public DeviceActivationService getDeviceActivationService() {
    return new DeviceActivationService(enginesdkJNI.Engine_getDeviceActivationService(swigCPtr, this), false);
  }

  public Version getVersion() {
    return new Version(enginesdkJNI.Engine_getVersion(swigCPtr, this), false);
  }

  /**
   * Unlike the service getters, a zero pointer yields null instead of a wrapper.
   */
  public SWIGTYPE_p_void getInternal() {
    long cPtr = enginesdkJNI.Engine_getInternal(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

}
