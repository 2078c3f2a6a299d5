/*
 * Personal contact group from getGroupsByPersonelCode; its GroupId feeds getContactsByGroupId.
 */
package com.weltarix.network.cartable;

public class PersonalGroupModel {
    
    public int GroupId;
    public String Name;
    
    public PersonalGroupModel(int groupId, String name) {
        GroupId = groupId;
        Name = name;
    }
}
