package com.evrizo.engine;

public class ApiAccessStrategy {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ApiAccessStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ApiAccessStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ApiAccessStrategy(swigCPtr);
      }
      swigCPtr = 0;
    }
    
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.ApiAccessStrategy_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ApiAccessStrategy_change_ownership(this, swigCPtr, true);
  }

  public String getServer() {
    return (getClass() == ApiAccessStrategy.class) ? enginesdkJNI.ApiAccessStrategy_getServer(swigCPtr, this) : enginesdkJNI.ApiAccessStrategy_getServerSwigExplicitApiAccessStrategy(swigCPtr, this);
  }

  public String getTicket() {
    return (getClass() == ApiAccessStrategy.class) ? enginesdkJNI.ApiAccessStrategy_getTicket(swigCPtr, this) : enginesdkJNI.ApiAccessStrategy_getTicketSwigExplicitApiAccessStrategy(swigCPtr, this);
  }

  public String getDomain() {
    return (getClass() == ApiAccessStrategy.class) ? enginesdkJNI.ApiAccessStrategy_getDomain(swigCPtr, this) : enginesdkJNI.ApiAccessStrategy_getDomainSwigExplicitApiAccessStrategy(swigCPtr, this);
  }

  public String getUserId() {
    return (getClass() == ApiAccessStrategy.class) ? enginesdkJNI.ApiAccessStrategy_getUserId(swigCPtr, this) : enginesdkJNI.ApiAccessStrategy_getUserIdSwigExplicitApiAccessStrategy(swigCPtr, this);
  }

  public ApiAccessStrategy() {
    this(enginesdkJNI.new_ApiAccessStrategy(), true);
    enginesdkJNI.ApiAccessStrategy_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
