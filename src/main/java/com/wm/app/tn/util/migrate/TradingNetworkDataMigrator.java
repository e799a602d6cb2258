package com.wm.app.tn.util.migrate;

import com.wm.app.b2b.server.migrate.InstallationData;
import com.wm.app.b2b.server.migrate.MigrationApp;
import com.wm.app.b2b.server.migrate.MigrationBase;
import com.wm.app.b2b.server.migrate.MigrationEvent;
import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.MigrationUtil;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.resources.GeneralMsgRes;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

import java.util.ResourceBundle;

/**
 * Migrates Trading Networks data to latest version.
 */
public class TradingNetworkDataMigrator extends MigrationBase {
	
	/** Flag to indicate if dasboard data should be migrated. */
    public static final String TN_MIGRATOR_MIGRATE_DASHBOARD_DATA_PARAM = "TNMigratorMigrateDashboardData" ;
	
	/** Flag to indicate if the Trading Networks data should be migrated or not. */
	public static final String TN_MIGRATOR_MIGRATE_DATA_PARAM = "TNMigratorMigrateData" ;
	
	/** Flag to indicate if the Trading Networks configuration file should be migrated or not. */
	public static final String TN_MIGRATOR_MIGRATE_CONFIG_PARAM = "TNMigratorMigrateConfig" ;
	
	/** Messages for the user interface. */
	public static final ResourceBundle MSG_BUNDLE_CLASS = new GeneralMsgRes();
	
	
	/**
	 * Migrate Trading Networks data to latest version.
	 */
	public void migrate(IData plan) throws MigrationException {
		
		// Input data
		String mgraterName = migratorBean.getName();
		InstallationData install = MigrationApp.getUserFeedbackProvider().getInstallationData();
		boolean migrateTNDashboardData;
        boolean migrateTNData;
        boolean migrateTNConfig;
		
		// get flag for data migration from input
		migrateTNDashboardData = Boolean.parseBoolean(IDataUtil.getString(plan.getCursor(),TN_MIGRATOR_MIGRATE_DASHBOARD_DATA_PARAM));
		// Boolean.parseBoolean yields false for null or any text other than "true", so a missing
		// flag skips that step.
		migrateTNData = Boolean.parseBoolean(IDataUtil.getString(plan.getCursor(),TN_MIGRATOR_MIGRATE_DATA_PARAM));
        migrateTNConfig = Boolean.parseBoolean(IDataUtil.getString(plan.getCursor(), TN_MIGRATOR_MIGRATE_CONFIG_PARAM));

		// work dirs
		String oldInstallDir = install.getSrcDir();
		String newInstallDir = install.getDestDir();
		
		// get old version
		String oldVer = install.getSrcVersion();
		
		// A 7.1.3 source is migrated as 7.1.2
		if("7.1.3".equals(oldVer)) {
			oldVer = "7.1.2";
		}

		// Config and data migration sit in separate try blocks, so a config failure can still go
		// on to data migration if the user chooses to.
		try {
            if (migrateTNConfig) {
                MigrationUtil.recordMessage(MSG_BUNDLE_CLASS, "7014");
                // Migrate property files
                MigratePropFile.migrate(oldInstallDir, newInstallDir);

                MigrationEvent e1 = new MigrationEvent(mgraterName, MigrationUtil.formatMessage(MSG_BUNDLE_CLASS,
                        "7030"), MigrationUtil.formatMessage(MSG_BUNDLE_CLASS, "7031"));
                MigrationApp.addMigrationEvent(e1);
            }

		} catch(Exception e) {
			// record error with migration event
			MigrationEvent evt = new MigrationEvent(mgraterName,e.getLocalizedMessage() , e.getLocalizedMessage(),
				false, e.getLocalizedMessage(), e);

			MigrationApp.addMigrationEvent(evt);


			// display message to user
			boolean keepGoing;

			keepGoing = MigrationUtil.continueOnError(e.getLocalizedMessage());

			// Declining ends the whole migration. No later step runs.
			if(keepGoing == false) {
				return;
			}
				
		}

		try {
			// Errors here, including those from setVersion, are handled by the outer catch below.
			if(migrateTNData) {
                MigrationUtil.recordMessage(MSG_BUNDLE_CLASS, "7013");
				// Migrate data files for Trading Networks store
				migratedata_to_tn_latest.migrateToTNLatest(newInstallDir, oldVer);

				MigrationEvent e1 = new MigrationEvent(mgraterName, MigrationUtil.formatMessage(MSG_BUNDLE_CLASS,
						"7032"), MigrationUtil.formatMessage(MSG_BUNDLE_CLASS, "7033"));
				MigrationApp.addMigrationEvent(e1);
                // Dashboard migration runs only after data migration has succeeded. Its own try
                // lets a dashboard failure still reach setVersion when the user continues.
                if(migrateTNDashboardData) {
                    try {
                        MigrationUtil.recordMessage(MSG_BUNDLE_CLASS, "7040");
                        migratedashboarddata_to_tn_latest.migrateToTNLatest();

                        MigrationEvent e2 = new MigrationEvent(mgraterName, MigrationUtil.formatMessage(MSG_BUNDLE_CLASS,
                                "7041"), MigrationUtil.formatMessage(MSG_BUNDLE_CLASS, "7042"));
                        MigrationApp.addMigrationEvent(e2);
                    } catch (Exception de) {
                        // record error with migration event
                        MigrationEvent evt = new MigrationEvent(mgraterName, de.getLocalizedMessage(), de.getLocalizedMessage(), false,
                                de.getLocalizedMessage(), de);

                        MigrationApp.addMigrationEvent(evt);

                        // display message to user
                        boolean keepGoing;

                        keepGoing = MigrationUtil.continueOnError(de.getLocalizedMessage());

                        if(keepGoing == false) {
                            // Returning here also skips the store version reset below.
                            return;
                        }
                    }
                }
                // Reset the TN store version to the latest
                Datastore.setVersion(9, 9);
			}

		}catch(Exception e) {
			// record error with migration event
			MigrationEvent evt = new MigrationEvent(mgraterName,e.getLocalizedMessage() , e.getLocalizedMessage(),
				false, e.getLocalizedMessage(), e);

			MigrationApp.addMigrationEvent(evt);


			// display message to user
			boolean keepGoing;

			keepGoing = MigrationUtil.continueOnError(e.getLocalizedMessage());

			if(keepGoing == false) {
				return;
			}
				
		}
	}
	
}
