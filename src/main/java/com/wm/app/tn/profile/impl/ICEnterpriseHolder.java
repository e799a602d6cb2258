/*
 * Implements EnterpriseHolder by forwarding each call to a DefaultEnterpriseHolder kept in an
 * ICTenantStageDataHolder, so the enterprise ID is stored there rather than in this object.
 */
package com.wm.app.tn.profile.impl;

import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

class ICEnterpriseHolder implements EnterpriseHolder {

    private final ICTenantStageDataHolder<EnterpriseHolder> tenantStageHolder = new ICTenantStageDataHolder<EnterpriseHolder>();

    public ICEnterpriseHolder(){
        tenantStageHolder.putIfAbsent(new DefaultEnterpriseHolder());
    }

    /**
     * Looks up the stored holder on every call; when isICDataExist is false it stores a new
     * DefaultEnterpriseHolder and uses the instance putIfAbsent returns.
     */
    private EnterpriseHolder getICEnterpriseHolder(){
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();
        } else {
            return tenantStageHolder.putIfAbsent(new DefaultEnterpriseHolder());
        }
    }

    @Override
    public String getEnterpriseId() {
            return getICEnterpriseHolder().getEnterpriseId();
    }

    @Override
    public void setEnterpriseId(String enterpriseId) {
        getICEnterpriseHolder().setEnterpriseId(enterpriseId);
    }
}
