/*
 * Hands out one shared Scheduler, creating an IntServerScheduler on the first call;
 * synchronization keeps concurrent first calls from creating two.
 */
package com.zallador.app.tn.scheduler.core;

import com.zallador.app.tn.scheduler.core.impl.IntServerScheduler;

/**
 * Single object to be used for scheduling.
 */
public final class SchedulerFactory {
  private static Scheduler scheduler = null;

  public static synchronized Scheduler getDefaultScheduler() {
    if (scheduler == null) {
      scheduler = new IntServerScheduler();
    }
    return scheduler;
  }

}
