/*
 * Plain record that RedGiftListResBean fills from rgl and frl entries.
 */
package com.brinetor.mobile.redbag.bean;

public class Rgl {
    public int id;
    public String desc;
    public String name;
    public int wbn;
    public int isf;
    public String nstr;
}
