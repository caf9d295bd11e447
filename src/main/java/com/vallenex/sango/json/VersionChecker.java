/*
 * Serializable bean holding a version code and two flags, critical and black, with plain
 * accessors. Unset fields read as 0 and false.
 */
package com.vallenex.sango.json;

import java.io.Serializable;

public class VersionChecker implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 2659231522288301703L;
    private int versionCode;
    private boolean critical;
    private boolean black;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }
}
