/*
 * LetterPref is a plain bean for one row of the letter_pref table. Every field is a boxed type, so
 * null stands for SQL NULL. LetterPrefDao reads and writes the fields in the order of the full
 * constructor's arguments.
 */
package com.weltarix.db;

public class LetterPref {

    /**
     * The id stays null until the entity is inserted. LetterPrefDao.updateKeyAfterInsert then sets
     * it to the new rowid.
     */
    private Long id;
    /**
     * has_alarm is stored as INTEGER 1 or 0, and null leaves the column NULL.
     */
    private Boolean has_alarm;
    private Integer secret_class_Id;
    private String secret_class_name;
    private Integer priority_id;
    private String priority_name;
    private Integer position_id;
    private String position_name;
    private String end_note;

    /**
     * All fields start as null.
     */
    public LetterPref() {
    }

    public LetterPref(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches cursor indexes 0–8 in LetterPrefDao.readEntity. Swapping two
     * arguments of the same type, such as priority_id and position_id, would still compile but put
     * the values in the wrong fields.
     */
    public LetterPref(Long id, Boolean has_alarm, Integer secret_class_Id, String secret_class_name, Integer priority_id, String priority_name, Integer position_id, String position_name, String end_note) {
        this.id = id;
        this.has_alarm = has_alarm;
        this.secret_class_Id = secret_class_Id;
        this.secret_class_name = secret_class_name;
        this.priority_id = priority_id;
        this.priority_name = priority_name;
        this.position_id = position_id;
        this.position_name = position_name;
        this.end_note = end_note;
    }

    public Long getId() {
        return id;
    }

    /**
     * Changing the id changes the key that LetterPrefDao.getKey returns for this entity.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getHas_alarm() {
        return has_alarm;
    }

    public void setHas_alarm(Boolean has_alarm) {
        this.has_alarm = has_alarm;
    }

    public Integer getSecret_class_Id() {
        return secret_class_Id;
    }

    public void setSecret_class_Id(Integer secret_class_Id) {
        this.secret_class_Id = secret_class_Id;
    }

    public String getSecret_class_name() {
        return secret_class_name;
    }

    public void setSecret_class_name(String secret_class_name) {
        this.secret_class_name = secret_class_name;
    }

    public Integer getPriority_id() {
        return priority_id;
    }

    public void setPriority_id(Integer priority_id) {
        this.priority_id = priority_id;
    }

    public String getPriority_name() {
        return priority_name;
    }

    public void setPriority_name(String priority_name) {
        this.priority_name = priority_name;
    }

    public Integer getPosition_id() {
        return position_id;
    }

    public void setPosition_id(Integer position_id) {
        this.position_id = position_id;
    }

    public String getPosition_name() {
        return position_name;
    }

    public void setPosition_name(String position_name) {
        this.position_name = position_name;
    }

    public String getEnd_note() {
        return end_note;
    }

    public void setEnd_note(String end_note) {
        this.end_note = end_note;
    }

}
