/*
 * Holds a contact record in a native object that is also reachable as its DocumentObject base. The
 * constructor hands the parent a natively converted base address and keeps the derived address
 * itself. Accessors defined here use the derived address, and inherited ones use the parent's.
 * Most fields are plain strings passed to and from native accessors. phoneNumbers is the
 * exception: it is exchanged as a wrapper that does not own its native object.
 */
package com.evrizo.engine;

public class ContactDocument extends DocumentObject {
  /**
   * This is separate from the parent's address; the swigCMemOwn used below is the field inherited
   * from DocumentObject.
   */
  private transient long swigCPtr;

  protected ContactDocument(long cPtr, boolean cMemoryOwn) {
    // The base address is obtained by a native conversion rather than by reusing cPtr, and the
    // parent receives the same ownership flag.
    super(enginesdkJNI.ContactDocument_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactDocument obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * swigCMemOwn is cleared before super.delete runs, so the inherited flag no longer claims
   * ownership when the parent clears its own address. If ownership was held, the native free
   * happens once, through the derived call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactDocument(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ContactDocument() {
    // Creates a new native contact that this wrapper owns.
    this(enginesdkJNI.new_ContactDocument__SWIG_0(), true);
  }

  public ContactDocument(ContactDocument other) {
    // Copies through native code into a new owned object; a null other passes address 0.
    this(enginesdkJNI.new_ContactDocument__SWIG_1(ContactDocument.getCPtr(other), other), true);
  }

  public void setCid(String cid) {
    enginesdkJNI.ContactDocument_cid_set(swigCPtr, this, cid);
  }

  public String getCid() {
    return enginesdkJNI.ContactDocument_cid_get(swigCPtr, this);
  }

  public void setCity(String city) {
    enginesdkJNI.ContactDocument_city_set(swigCPtr, this, city);
  }

  public String getCity() {
    return enginesdkJNI.ContactDocument_city_get(swigCPtr, this);
  }

  public void setCompany(String company) {
    enginesdkJNI.ContactDocument_company_set(swigCPtr, this, company);
  }

  public String getCompany() {
    return enginesdkJNI.ContactDocument_company_get(swigCPtr, this);
  }

  public void setCountry(String country) {
    enginesdkJNI.ContactDocument_country_set(swigCPtr, this, country);
  }

  public String getCountry() {
    return enginesdkJNI.ContactDocument_country_get(swigCPtr, this);
  }

  public void setDepartment(String department) {
    enginesdkJNI.ContactDocument_department_set(swigCPtr, this, department);
  }

  public String getDepartment() {
    return enginesdkJNI.ContactDocument_department_get(swigCPtr, this);
  }

  public void setEmail(String email) {
    enginesdkJNI.ContactDocument_email_set(swigCPtr, this, email);
  }

  public String getEmail() {
    return enginesdkJNI.ContactDocument_email_get(swigCPtr, this);
  }

  public void setFirstName(String firstName) {
    enginesdkJNI.ContactDocument_firstName_set(swigCPtr, this, firstName);
  }

  public String getFirstName() {
    return enginesdkJNI.ContactDocument_firstName_get(swigCPtr, this);
  }

  public void setLastName(String lastName) {
    enginesdkJNI.ContactDocument_lastName_set(swigCPtr, this, lastName);
  }

  public String getLastName() {
    return enginesdkJNI.ContactDocument_lastName_get(swigCPtr, this);
  }

  public void setOwnerType(String ownerType) {
    enginesdkJNI.ContactDocument_ownerType_set(swigCPtr, this, ownerType);
  }

  public String getOwnerType() {
    return enginesdkJNI.ContactDocument_ownerType_get(swigCPtr, this);
  }

  public void setPhoneNumbers(PhoneNumbers value) {
    // Sends the PhoneNumbers wrapper's native address, and a null value sends 0.
    enginesdkJNI.ContactDocument_phoneNumbers_set(swigCPtr, this, PhoneNumbers.getCPtr(value), value);
  }

  public PhoneNumbers getPhoneNumbers() {
    long cPtr = enginesdkJNI.ContactDocument_phoneNumbers_get(swigCPtr, this);
    // The wrapper is non-owning, so deleting or collecting it never frees the native object; a
    // zero address yields null instead.
    return (cPtr == 0) ? null : new PhoneNumbers(cPtr, false);
  }

  public void setPostalCode(String postalCode) {
    enginesdkJNI.ContactDocument_postalCode_set(swigCPtr, this, postalCode);
  }

  public String getPostalCode() {
    return enginesdkJNI.ContactDocument_postalCode_get(swigCPtr, this);
  }

  public void setShowInContactList(boolean showInContactList) {
    enginesdkJNI.ContactDocument_showInContactList_set(swigCPtr, this, showInContactList);
  }

  public boolean getShowInContactList() {
    return enginesdkJNI.ContactDocument_showInContactList_get(swigCPtr, this);
  }

  public void setContactStatus(String contactStatus) {
    enginesdkJNI.ContactDocument_contactStatus_set(swigCPtr, this, contactStatus);
  }

  public String getContactStatus() {
    return enginesdkJNI.ContactDocument_contactStatus_get(swigCPtr, this);
  }

  public void setSpeedDial(String speedDial) {
    enginesdkJNI.ContactDocument_speedDial_set(swigCPtr, this, speedDial);
  }

  public String getSpeedDial() {
    return enginesdkJNI.ContactDocument_speedDial_get(swigCPtr, this);
  }

  public void setStreet(String street) {
    enginesdkJNI.ContactDocument_street_set(swigCPtr, this, street);
  }

  public String getStreet() {
    return enginesdkJNI.ContactDocument_street_get(swigCPtr, this);
  }

  /**
   * The comparison runs natively on the two native objects, and a null rhs passes address 0. The
   * parameter type is ContactDocument, so calls with an Object-typed argument do not reach this
   * method.
   */
  public boolean equals(ContactDocument rhs) {
    return enginesdkJNI.ContactDocument_equals(swigCPtr, this, ContactDocument.getCPtr(rhs), rhs);
  }

}
