package com.weltarix.pafcoapp;

/**
 * One organization of the directory that Login reads (one PhoneCustomer element of its XML).
 * toString() gives the name, which the organization spinner shows and its search box filters on.
 */
public class PhoneCustomer {

    private String uni_id;
    private String name;
    private String baseUrl;
    private String publishBaseUrl;
    private String subsystemId;

    public String getUni_id() {
        return uni_id;
    }

    public void setUni_id(String uni_id) {
        this.uni_id = uni_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPublishBaseUrl() {
        return publishBaseUrl;
    }

    public void setPublishBaseUrl(String publishBaseUrl) {
        this.publishBaseUrl = publishBaseUrl;
    }

    public void setSubsystemId(String subsystemId) {
        this.subsystemId = subsystemId;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
