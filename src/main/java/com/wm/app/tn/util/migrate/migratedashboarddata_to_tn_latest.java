/*
 * Runs the dashboard data step of the migration by calling SimpleDBStore's purgeAndPopulate,
 * recording a start message and then a success or failure message.
 */
package com.wm.app.tn.util.migrate;

import com.zallador.app.tn.charting.query.stores.SimpleDBStore;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.MigrationUtil;

public class migratedashboarddata_to_tn_latest {

    public static void migrateToTNLatest() throws MigrationException {
        migrateDashboardingData();
    }

    private static void migrateDashboardingData() throws MigrationException {
        Boolean success = Boolean.FALSE;
        MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7043");
        try {
            success = SimpleDBStore.getInstance().purgeAndPopulate(100000);
        } catch (Throwable t) {
            // Passes only the error's message text, not the Throwable itself.
            throw new MigrationException(t.getLocalizedMessage());
        } finally {
            if (success) {
                MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7044");
            } else {
                MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7045");
            }
        }
    }
}
