package com.wm.app.tn.delivery.impl;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.delivery.DeliveryException;
import com.wm.app.tn.delivery.GuaranteedJob;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * IC JobMgrImpl
 * <p>
 * This class adds the tenant id and stage id to its parent, which are set on the worker threads.
 * It wraps the job executors and the job updater, so the tenant data is set for the working threads.
 *
 */
class ICJobMgrImpl extends JobMgrImpl {

    private String tenantId;
    private String stageId;

    ICJobMgrImpl() throws DeliveryException {
        super();
    }

    /**
     * Captures the current tenant and stage before the regular post-initialization.
     */
    @Override
    protected void postInit() {
        // The ids are captured from the thread that calls postInit. Worker threads later copy
        // these values into their own InvokeState.
        tenantId = InvokeState.getCurrentState().getTenantID();
        stageId = InvokeState.getCurrentState().getStageID();
        super.postInit();
    }

    /**
     * Sets the tenant and stage on the current thread before running.
     */
    @Override
    public void run() {
        // The thread running the manager may lack the tenant context, so it is applied before the
        // parent loop starts.
        this.setTenantAndStage();
        super.run();
    }

    @Override
    protected JobExecutor getJobExecutor(GuaranteedJob job) {
        return new ICJobExecutor(job);
    }

    @Override
    protected JobUpdater getJobUpdater() {
        return new ICJobUpdater();
    }

    protected class ICJobUpdater extends JobUpdater {

        protected ICJobUpdater() {
            super();
        }

        @Override
        public void run() {
            // Updater threads need the same tenant and stage set before doing any work.
            ICJobMgrImpl.this.setTenantAndStage();
            super.run();
        }
    }

    protected class ICJobExecutor extends JobExecutor {
        public ICJobExecutor(GuaranteedJob job) {
            super(job);
        }

        @Override
        public void run() {
            // Each executor thread gets the tenant and stage before the job runs.
            ICJobMgrImpl.this.setTenantAndStage();
            super.run();
        }
    }

    private void setTenantAndStage() {
        // The ids are applied only when both are non-empty; otherwise, such as before postInit,
        // the thread state is left untouched.
        if (StringUtils.isNotEmpty(tenantId) && StringUtils.isNotEmpty(stageId)) {
            InvokeState state = InvokeState.getCurrentState();
            if (state == null) {
                state = InvokeState.create();
            }
            state.setTenantID(tenantId);
            state.setStageID(stageId);
        }
    }
}
