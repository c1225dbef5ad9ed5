/*
 * Gson data holder for the user record in a login response: each field's @SerializedName gives its
 * JSON key, and @Expose keeps the field when Gson is built to skip unannotated fields. The class
 * has no logic; Gson fills the fields by reflection and callers read them through the getters.
 * Nested JSON objects map to their own model types, and the tenant maps to the shared user Tenant
 * type. A key missing from the JSON leaves a primitive at 0 or false and a reference at null.
 */
package com.dorlenia.r4e.mobile.application.android.model.login2Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorlenia.r4e.mobile.application.android.model.user.Tenant;

public class Login2Response2 {

    /**
     * A primitive int cannot hold JSON null, so an absent or null id reads as 0, which looks the
     * same as a real id of 0.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("removed")
    @Expose
    private boolean removed;
    /**
     * Typed Object, so Gson stores whatever JSON value arrives: null, a String, a Double for any
     * number, a list for an array, or a map for an object. Callers must check the runtime type
     * before casting.
     */
    @SerializedName("scopes")
    @Expose
    private Object scopes;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("roleID")
    @Expose
    private String roleID;
    /**
     * Also typed Object, like the middle name, external ID, phone, preferred contact and title
     * fields below, so the same runtime-type check applies to each of them.
     */
    @SerializedName("password")
    @Expose
    private Object password;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("middleName")
    @Expose
    private Object middleName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("externalID")
    @Expose
    private Object externalID;
    @SerializedName("active")
    @Expose
    private boolean active;
    @SerializedName("notified")
    @Expose
    private boolean notified;
    /**
     * Mapped to its own LastPasswordReset type; it stays null when the key is absent or null, so
     * readers must null-check before going deeper. The same holds for the other nested date and
     * reset objects.
     */
    @SerializedName("lastPasswordReset")
    @Expose
    private LastPasswordReset lastPasswordReset;
    @SerializedName("lastLogin")
    @Expose
    private LastLogin lastLogin;
    @SerializedName("locale")
    @Expose
    private String locale;
    @SerializedName("failedEmails")
    @Expose
    private int failedEmails;
    /**
     * Filled from its own key, separately from the tenant object below; nothing in this class
     * keeps the two in agreement.
     */
    @SerializedName("tenantID")
    @Expose
    private int tenantID;
    /**
     * Copied straight from the JSON; the class neither changes nor checks the value.
     */
    @SerializedName("persistentToken")
    @Expose
    private String persistentToken;
    /**
     * Uses the Preferences type from this package, which binds the hyphenated preference keys.
     */
    @SerializedName("preferences")
    @Expose
    private Preferences preferences;
    @SerializedName("displayName")
    @Expose
    private String displayName;
    @SerializedName("agencyID")
    @Expose
    private int agencyID;
    @SerializedName("system")
    @Expose
    private boolean system;
    @SerializedName("phone")
    @Expose
    private Object phone;
    @SerializedName("createdDate")
    @Expose
    private CreatedDate createdDate;
    @SerializedName("updatedDate")
    @Expose
    private UpdatedDate updatedDate;
    @SerializedName("nextPasswordReset")
    @Expose
    private NextPasswordReset nextPasswordReset;
    @SerializedName("preferredContact")
    @Expose
    private Object preferredContact;
    @SerializedName("title")
    @Expose
    private Object title;
    @SerializedName("singleSignOn")
    @Expose
    private boolean singleSignOn;
    /**
     * Unlike every other field, tenant has a getter but no setter, so outside this class it is set
     * only through deserialization.
     */
    @SerializedName("tenant")
    @Expose
    private Tenant tenant;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public Object getScopes() {
        return scopes;
    }

    /**
     * Accepts any object; if this instance is serialized again, Gson writes the value according to
     * its runtime type.
     */
    public void setScopes(Object scopes) {
        this.scopes = scopes;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public Object getPassword() {
        return password;
    }

    public void setPassword(Object password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Object getMiddleName() {
        return middleName;
    }

    public void setMiddleName(Object middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Object getExternalID() {
        return externalID;
    }

    public void setExternalID(Object externalID) {
        this.externalID = externalID;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public LastPasswordReset getLastPasswordReset() {
        return lastPasswordReset;
    }

    public void setLastPasswordReset(LastPasswordReset lastPasswordReset) {
        this.lastPasswordReset = lastPasswordReset;
    }

    public LastLogin getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(LastLogin lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getFailedEmails() {
        return failedEmails;
    }

    public void setFailedEmails(int failedEmails) {
        this.failedEmails = failedEmails;
    }

    public int getTenantID() {
        return tenantID;
    }

    public void setTenantID(int tenantID) {
        this.tenantID = tenantID;
    }

    public String getPersistentToken() {
        return persistentToken;
    }

    public void setPersistentToken(String persistentToken) {
        this.persistentToken = persistentToken;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getAgencyID() {
        return agencyID;
    }

    public void setAgencyID(int agencyID) {
        this.agencyID = agencyID;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public Object getPhone() {
        return phone;
    }

    public void setPhone(Object phone) {
        this.phone = phone;
    }

    public CreatedDate getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(CreatedDate createdDate) {
        this.createdDate = createdDate;
    }

    public UpdatedDate getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(UpdatedDate updatedDate) {
        this.updatedDate = updatedDate;
    }

    public NextPasswordReset getNextPasswordReset() {
        return nextPasswordReset;
    }

    public void setNextPasswordReset(NextPasswordReset nextPasswordReset) {
        this.nextPasswordReset = nextPasswordReset;
    }

    public Object getPreferredContact() {
        return preferredContact;
    }

    public void setPreferredContact(Object preferredContact) {
        this.preferredContact = preferredContact;
    }

    public Object getTitle() {
        return title;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public boolean isSingleSignOn() {
        return singleSignOn;
    }

    public void setSingleSignOn(boolean singleSignOn) {
        this.singleSignOn = singleSignOn;
    }

    public Tenant getTenant() {
        return tenant;
    }
}
