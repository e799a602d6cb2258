package com.zallador.app.tn.scheduler.persist.deliverysuspend;

/**
 * Used to get the persistence store object
 */
public final class DeliverySuspendPersistFactory {
    private static DeliverySuspendPersistStore store = null;

    /**
     * Returns the default deliverysuspend persistent store
     * 
     * @return the default deliverysuspend persistent store
     */
    public static synchronized DeliverySuspendPersistStore getDefaultPersistStore() {
        // Created on the first call and shared afterwards. The method is synchronized so
        // concurrent first calls get the same instance.
        if (store == null) {
            store = new DeliverySuspendDbStore();
        }
        return store;
    }

}
