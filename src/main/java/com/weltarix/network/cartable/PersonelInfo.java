/*
 * Personnel record from getPersonelInfo, with code, name and image fields.
 */
package com.weltarix.network.cartable;

public class PersonelInfo {
    
    public int PersonelCode;
    public String Name;
    public String Family;
    public String PersonelImageUrl;
    public String PersonelImage;
    
}
