/*
 * UserInfo is a plain bean for one user record. It holds two base URLs, a user name and password,
 * an encryption key, login-attempt tracking, a uni id and name, and an access token. Every field
 * may be null. The copy constructor copies each field's value, so both instances share the same
 * Date object.
 */
package com.weltarix.db;

import java.util.Date;

public class UserInfo {

    private Long id;
    private String base_url;
    private String publish_base_url;
    private String userName;
    private String password;
    private String encryption_key;
    /**
     * A Date is mutable, and it is stored and returned without copying.
     */
    private Date last_login_attempt;
    /**
     * A null count is distinct from zero.
     */
    private Integer login_attempts;
    private String uni_id;
    private String uni_name;
    private String access_token;

    /**
     * All fields start as null.
     */
    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * String arguments of the same type can be swapped without a compile error, so callers must
     * follow this exact order.
     */
    public UserInfo(Long id, String base_url, String publish_base_url, String userName, String password, String encryption_key, Date last_login_attempt, Integer login_attempts, String uni_id, String uni_name, String access_token) {
        this.id = id;
        this.base_url = base_url;
        this.publish_base_url = publish_base_url;
        this.userName = userName;
        this.password = password;
        this.encryption_key = encryption_key;
        this.last_login_attempt = last_login_attempt;
        this.login_attempts = login_attempts;
        this.uni_id = uni_id;
        this.uni_name = uni_name;
        this.access_token = access_token;
    }

    /**
     * Passing a null oldInstance throws a NullPointerException when its fields are read. The
     * last_login_attempt Date is shared with oldInstance, so mutating it through one instance is
     * seen by the other.
     */
    public UserInfo(UserInfo oldInstance){
        this(oldInstance.id, oldInstance.base_url, oldInstance.publish_base_url, oldInstance.userName,
             oldInstance.password, oldInstance.encryption_key, oldInstance.last_login_attempt,
             oldInstance.login_attempts, oldInstance.uni_id, oldInstance.uni_name, oldInstance.access_token);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBase_url() {
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }

    public String getPublish_base_url() {        return publish_base_url;    }

    public void setPublish_base_url(String publish_base_url) {
        this.publish_base_url=publish_base_url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryption_key() {
        return encryption_key;
    }

    public void setEncryption_key(String encryption_key) {
        this.encryption_key = encryption_key;
    }

    public Date getLast_login_attempt() {
        return last_login_attempt;
    }

    /**
     * Later changes to the passed Date object show up in this field.
     */
    public void setLast_login_attempt(Date last_login_attempt) {
        this.last_login_attempt = last_login_attempt;
    }

    public Integer getLogin_attempts() {
        return login_attempts;
    }

    public void setLogin_attempts(Integer login_attempts) {
        this.login_attempts = login_attempts;
    }

    public String getUni_id() {
        return uni_id;
    }

    public void setUni_id(String uni_id) {
        this.uni_id = uni_id;
    }

    public String getUni_name() {
        return uni_name;
    }

    /**
     * The uni name is stored separately from uni_id, and nothing here keeps the two consistent.
     */
    public void setUni_name(String uni_name) {        this.uni_name = uni_name;    }

    public String getAccess_token() {        return access_token;    }

    /**
     * The token is stored as given. A null value clears it.
     */
    public void setAccess_token(String access_token) {        this.access_token = access_token;    }
}
