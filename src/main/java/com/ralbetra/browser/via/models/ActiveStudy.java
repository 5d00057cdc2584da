/*
 * Two package-private flags with read-only getters; nothing here assigns them.
 */
package com.ralbetra.browser.via.models;

public class ActiveStudy {

    boolean mBBrowsing;
    boolean mBShopping;

    public boolean ismBBrowsing() {
        return mBBrowsing;
    }

    public boolean ismBShopping() {
        return mBShopping;
    }

}
