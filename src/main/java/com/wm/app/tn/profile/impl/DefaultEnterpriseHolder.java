/*
 * Holds a single enterprise ID string; the volatile field makes a value set on one thread visible
 * to later reads on other threads.
 */
package com.wm.app.tn.profile.impl;

class DefaultEnterpriseHolder implements EnterpriseHolder {

    private volatile String enterpriseId;

    @Override
    public String getEnterpriseId() {
        return enterpriseId;
    }

    @Override
    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
