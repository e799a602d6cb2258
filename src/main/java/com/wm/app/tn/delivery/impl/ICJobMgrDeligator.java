/*
 * Sends each JobMgr call to a JobMgr kept per tenant and stage in an ICTenantStageDataHolder, so
 * one shared object can serve several tenant contexts. Every override goes through getICJobMgr,
 * which returns the stored instance or stores a new ICJobMgrImpl when none exists yet. The
 * constructor seeds the holder for the context active when it runs.
 */
package com.wm.app.tn.delivery.impl;

import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.app.tn.delivery.JobMgr;
import com.wm.app.tn.util.ic.ICTenantStageDataHolder;
import com.wm.data.IData;

/**
 * <p>
 * IC JobMgr delegator
 * <p>
 * This class is a delegator class of JobMgr. This class delegates all its method calls to the JobMgr instance
 * of the current tenant and stage. If there is no instance for the current stage yet, a new ICJobMgrImpl
 * is created and stored in the holder.
 *
 */
class ICJobMgrDeligator extends JobMgr {

    /**
     * The only state the overrides use: each call resolves its target here and never reads fields
     * inherited from JobMgr.
     */
    private final ICTenantStageDataHolder<JobMgr> tenantStageHolder = new ICTenantStageDataHolder<>();

    public ICJobMgrDeligator() throws DeliveryException {
        // Building the first ICJobMgrImpl here lets a DeliveryException from its constructor fail
        // this constructor, rather than surface later as a RuntimeException from getICJobMgr.
        this.tenantStageHolder.putIfAbsent(new ICJobMgrImpl());
    }

    /**
     * Get existing ICJobMgr instance or create a new one.
     * @return
     * the ICJobMgr instance that is specific for current tenant and stage
     */
    private JobMgr getICJobMgr() {
        // Reuses the instance already stored for the current context, so repeated calls share one
        // manager and its jobs.
        if (tenantStageHolder.isICDataExist()) {
            return tenantStageHolder.get();
        }
        try {
            // No instance exists for this context yet, so a fresh ICJobMgrImpl is built and
            // stored; postInit is not called on it here.
            return tenantStageHolder.putIfAbsent(new ICJobMgrImpl());
        } catch (DeliveryException e) {
            // Wrapped unchecked because most delegating methods, such as run and size, declare no
            // checked exception; a failure to build the manager reaches callers of any delegated
            // method as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void run() {
        getICJobMgr().run();
    }

    @Override
    protected void postInit() {
        // postInit is protected, so it is reached only through a cast to ICJobMgrImpl; the check
        // calls getICJobMgr twice, and an instance of another JobMgr type gets no postInit from
        // here.
        if(getICJobMgr() instanceof ICJobMgrImpl) {
            ((ICJobMgrImpl)getICJobMgr()).postInit();
        }
    }

    @Override
    public void access() {
        getICJobMgr().access();
    }

    @Override
    public String getServerId() {
        return getICJobMgr().getServerId();
    }

    @Override
    public void changeSweepTime(long sweep) {
        getICJobMgr().changeSweepTime(sweep);
    }

    @Override
    public long getSweepTime() {
        return getICJobMgr().getSweepTime();
    }

    @Override
    public void release() {
        getICJobMgr().release();
    }

    @Override
    public boolean enabled() {
        return getICJobMgr().enabled();
    }

    @Override
    public void reset() throws DeliveryException {
        getICJobMgr().reset();
    }

    @Override
    public boolean shutdown(boolean wait) throws DeliveryException {
        return getICJobMgr().shutdown(wait);
    }

    @Override
    public void changeServerForJob(String jobID, String serverID) throws DeliveryException {
        getICJobMgr().changeServerForJob(jobID, serverID);
    }

    @Override
    public String[] getJobIds() {
        return getICJobMgr().getJobIds();
    }

    @Override
    public GuaranteedJob getJob(String jobID, boolean newDS) {
        return getICJobMgr().getJob(jobID, newDS);
    }

    @Override
    public GuaranteedJob getAnyJob(String jobID, boolean newDS) {
        return getICJobMgr().getAnyJob(jobID, newDS);
    }

    @Override
    public IData getJobOutput(String trackingId, long maxWaitTime) throws DeliveryException {
        return getICJobMgr().getJobOutput(trackingId, maxWaitTime);
    }

    @Override
    public String getJobStatus(String jobID) throws DeliveryException {
        return getICJobMgr().getJobStatus(jobID);
    }

    @Override
    public boolean hasJobs() {
        return getICJobMgr().hasJobs();
    }

    @Override
    public boolean jobExists(String jobID) {
        return getICJobMgr().jobExists(jobID);
    }

    @Override
    public void removeJob(String jobID) throws DeliveryException {
        getICJobMgr().removeJob(jobID);
    }

    @Override
    public void restartJob(String jobID) throws DeliveryException {
        getICJobMgr().restartJob(jobID);
    }

    @Override
    public void startJob(GuaranteedJob job, boolean async) throws DeliveryException {
        getICJobMgr().startJob(job, async);
    }

    @Override
    public void stopJob(String jobID) throws DeliveryException {
        getICJobMgr().stopJob(jobID);
    }

    @Override
    public int size() {
        return getICJobMgr().size();
    }

    @Override
    public int getActiveJobCount() {
        return getICJobMgr().getActiveJobCount();
    }

    @Override
    public double getMaxThreadPoolPct() {
        return getICJobMgr().getMaxThreadPoolPct();
    }

    @Override
    public int getMaxJobs() {
        return getICJobMgr().getMaxJobs();
    }

    @Override
    public void setMaxThreadPoolPct(double maxThreadPoolPct) {
        getICJobMgr().setMaxThreadPoolPct(maxThreadPoolPct);
    }

    @Override
    public void startDbUpdaterThread() {
        getICJobMgr().startDbUpdaterThread();
    }
}
