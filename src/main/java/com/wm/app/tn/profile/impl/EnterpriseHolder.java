/*
 * Contract for reading and setting a single enterprise ID string.
 */
package com.wm.app.tn.profile.impl;

public interface EnterpriseHolder {

    String getEnterpriseId();

    void setEnterpriseId(String enterpriseId);
}
