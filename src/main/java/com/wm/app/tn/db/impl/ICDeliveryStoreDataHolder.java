/*
 * Implements DeliveryStoreDataHolder by forwarding the service, active job and failed update
 * caches, plus the retry, updater thread and job ordering settings, to an inner holder kept in an
 * ICTenantStageDataHolder. The inner holder is chosen anew on every call through
 * getICDeliveryStoreDataHolder, which creates a DefaultDeliveryStoreDataHolder when none is
 * stored. This class therefore keeps no delivery state itself.
 */
package com.wm.app.tn.db.impl;

import com.wm.app.tn.util.ic.ICTenantStageDataHolder;

import java.util.Hashtable;

/**
 * ICDeliveryStoreDataHolder delegates to the DeliveryStoreDataHolder of the current tenant and stage.
 *
 */
class ICDeliveryStoreDataHolder implements DeliveryStoreDataHolder {

    private final ICTenantStageDataHolder<DeliveryStoreDataHolder> tenantStageHolder;

    /**
     * Initialize with default holder.
     */
    public ICDeliveryStoreDataHolder() {
        tenantStageHolder = new ICTenantStageDataHolder<DeliveryStoreDataHolder>();
        // Seeds the store with a default at construction. The lookup below repeats this lazily
        // whenever isICDataExist later reports no data.
        tenantStageHolder.putIfAbsent(new DefaultDeliveryStoreDataHolder());
    }

    private DeliveryStoreDataHolder getICDeliveryStoreDataHolder() {
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();
        } else {
            return tenantStageHolder.putIfAbsent(new DefaultDeliveryStoreDataHolder());
        }
    }

    /**
     * The Hashtable getters return whatever the selected holder returns, with no copying or
     * locking added here.
     */
    @Override
    public Hashtable getSvcCache() {
        return getICDeliveryStoreDataHolder().getSvcCache();
    }

    @Override
    public Hashtable getActiveJobCache() {
        return getICDeliveryStoreDataHolder().getActiveJobCache();
    }

    @Override
    public Hashtable getDbUpdateFailedJobs() {
        return getICDeliveryStoreDataHolder().getDbUpdateFailedJobs();
    }

    @Override
    public boolean isDbupdateRetryEnabled() {
        return getICDeliveryStoreDataHolder().isDbupdateRetryEnabled();
    }

    /**
     * A value set here goes to the holder selected at this moment, and a later getter sees it only
     * if the lookup selects that same holder.
     */
    @Override
    public void setDbupdateRetryEnabled(boolean dbupdateRetryEnabled) {
        getICDeliveryStoreDataHolder().setDbupdateRetryEnabled(dbupdateRetryEnabled);
    }

    @Override
    public boolean isDbUpdateNotifyRetries() {
        return getICDeliveryStoreDataHolder().isDbUpdateNotifyRetries();
    }

    @Override
    public void setDbUpdateNotifyRetries(boolean dbUpdateNotifyRetries) {
        getICDeliveryStoreDataHolder().setDbUpdateNotifyRetries(dbUpdateNotifyRetries);
    }

    @Override
    public long getDbUpdateRetrySweepTime() {
        return getICDeliveryStoreDataHolder().getDbUpdateRetrySweepTime();
    }

    @Override
    public void setDbUpdateRetrySweepTime(long dbUpdateRetrySweepTime) {
        getICDeliveryStoreDataHolder().setDbUpdateRetrySweepTime(dbUpdateRetrySweepTime);
    }

    @Override
    public boolean isUpdaterThreadStarted() {
        return getICDeliveryStoreDataHolder().isUpdaterThreadStarted();
    }

    @Override
    public void setUpdaterThreadStarted(boolean isUpdaterThreadStarted) {
        getICDeliveryStoreDataHolder().setUpdaterThreadStarted(isUpdaterThreadStarted);
    }

    @Override
    public String getJobOrderingMethod() {
        return getICDeliveryStoreDataHolder().getJobOrderingMethod();
    }

    @Override
    public void setJobOrderingMethod(String jobOrderingMethod) {
        getICDeliveryStoreDataHolder().setJobOrderingMethod(jobOrderingMethod);
    }

}
