/*
 * Holds one entry as four public, mutable fields that the constructor sets and nothing here
 * validates.
 */
package com.valtavo.euvpn.data.models;

public class ContactUsModel {

    public long id;
    public String en;
    public String fa;
    public boolean other;

    public ContactUsModel(long id, String en, String fa, boolean other) {
        this.id = id;
        this.en = en;
        this.fa = fa;
        this.other = other;
    }
}
