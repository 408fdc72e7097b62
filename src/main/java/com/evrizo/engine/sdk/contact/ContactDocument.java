package com.evrizo.engine.sdk.contact;

/**
 * A personal contact as the server keeps it.
 */
public class ContactDocument {

    private String id = "";
    private String firstName = "";
    private String lastName = "";
    private String company = "";
    private String department = "";
    private String email = "";

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getCompany() { return company; }

    public void setCompany(String company) { this.company = company; }

    public String getDepartment() { return department; }

    public void setDepartment(String department) { this.department = department; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }
}
