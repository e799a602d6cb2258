/*
 * Asks on the command line which Trading Networks items to migrate, shows the choices back, and
 * moves them to and from the migration plan as "true" or "false" strings. The three flags are
 * static, so every instance and every step share them: gatherData or setIData fills them, then
 * confirmData, getIData and isSelected read them.
 */
package com.wm.app.tn.util.migrate;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.MigrationUtil;
import com.wm.app.b2b.server.migrate.cmd.CmdAbstractMigratorClient;
import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.io.IOException;

public class CmdTradingNetworkDataMigratorClient extends CmdAbstractMigratorClient {

	/** Trading Networks data & configuration file to be migrated. */
	private static boolean migrateConfigFile = false;
	private static boolean migrateData = false;
    /**
     * Asked only when data migration is chosen, and isSelected ignores it, so this flag alone
     * never selects this migrator.
     */
    private static boolean migrateDashboardData = false;
	
	/**
	 * Display user selections for data to be migrated.
	 */
    public void confirmData() {

        // Message 7005 is shown only when neither config nor data is chosen; the dashboard choice
        // is shown only in the other case.
        if (!migrateConfigFile && !migrateData) {
			displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7005"));
        } else {
        	// Display user selections
        	if(migrateConfigFile) {
				displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7008"));
        	}else {
				displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7009"));        	
        	}
        	
        	if(migrateData) {
				displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7006"));
        	}else {
				displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7007"));        	
        	}

        	if(migrateDashboardData) {
				displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7047"));
        	}else {
				displayMessage(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7048"));        	
        	}
        }
    }

	/**
	 * Get user selections for data to be migrated.
	 */
    public void gatherData() throws MigrationException {

		try {
		    // A failed log setup is printed and ignored so the prompts still run.
		    SystemLog2.init(null);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		boolean migrateTN;

		try {
			// check if Trading Networks data to be migrated 
			migrateTN = MigrationUtil.promptForYesOrNo(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7001"));

			// Answering no to the first prompt skips the rest, leaving all three flags at their
			// current values, which are false unless set earlier.
			if(migrateTN) {
				migrateConfigFile = MigrationUtil.promptForYesOrNo(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7003"));
                migrateData = MigrationUtil.promptForYesOrNo(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7002"));
                if(migrateData) {
                    migrateDashboardData = MigrationUtil.promptForYesOrNo(MigrationUtil.formatMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7046"));
                }
			}

		} catch (IOException ioe) {
			// Wraps a console read failure so callers see only MigrationException.
			throw new MigrationException(ioe);
		}

	}
    
    /**
	 * Transfer user selections to migration plan.
	 */
    public IData getIData() {

		Values v = new Values();

		// String.valueOf gives "true" or "false", which Boolean.parseBoolean in setIData and in
		// the migrator reads back.
		v.put(TradingNetworkDataMigrator.TN_MIGRATOR_MIGRATE_DATA_PARAM, String.valueOf(migrateData));
		
		v.put(TradingNetworkDataMigrator.TN_MIGRATOR_MIGRATE_CONFIG_PARAM, String.valueOf(migrateConfigFile));
            
        v.put(TradingNetworkDataMigrator.TN_MIGRATOR_MIGRATE_DASHBOARD_DATA_PARAM, String.valueOf(migrateDashboardData));

		return v;
    }


	/**
	 * Retrieve user selections for data to migrate.
	 */
	public void setIData(IData plan) {

		IDataCursor c = plan.getCursor();

		while(c.next()) {
			String pname = c.getKey();
			Object o = c.getValue();

			// Unknown keys are skipped; parseBoolean yields true only for "true" in any letter
			// case, so any other text clears the flag.
			if( pname.equals(TradingNetworkDataMigrator.TN_MIGRATOR_MIGRATE_DATA_PARAM) ) {
				migrateData = Boolean.parseBoolean(o.toString());
			}else if( pname.equals(TradingNetworkDataMigrator.TN_MIGRATOR_MIGRATE_CONFIG_PARAM) ) {
				migrateConfigFile = Boolean.parseBoolean(o.toString());
			}else if( pname.equals(TradingNetworkDataMigrator.TN_MIGRATOR_MIGRATE_DASHBOARD_DATA_PARAM) ) {
                migrateDashboardData = Boolean.parseBoolean(o.toString());
            }
		}

		// Releases the cursor once every entry has been read.
		c.destroy();
	}
	
	/**
	 * Trading Networks data/configuration file migrated only if either of them is selected.
	 */
    public boolean isSelected() {
        return migrateConfigFile || migrateData ;
    }
    
       
}
