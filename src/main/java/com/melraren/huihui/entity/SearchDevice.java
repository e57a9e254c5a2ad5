/*
 * Pairs an ID string with a flag for whether it is bound; the constructor sets both, and either
 * can be changed later.
 */
package com.melraren.huihui.entity;

public class SearchDevice {
    private String ID;
    private boolean isBind;

    public SearchDevice(String ID, boolean isBind) {
        this.ID = ID;
        this.isBind = isBind;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }
}
