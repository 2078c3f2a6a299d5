package com.weltarix.db;

/**
 * Row of the VERSION table. DaoMaster and DaoSession register it; no code reads a field but the
 * id.
 */
public class Version {

    private Long id;

    public Version() {
    }

    public Version(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
