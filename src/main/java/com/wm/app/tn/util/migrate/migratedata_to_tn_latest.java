package com.wm.app.tn.util.migrate;

import com.wm.app.b2b.server.migrate.MigrationException;
import com.wm.app.b2b.server.migrate.MigrationUtil;
import com.wm.app.tn.cache.impl.EhCacheManager;
import com.wm.app.tn.db.Embedded;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.onboarding.TemplateUtils;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Migrates the Trading Networks data of an older version to the latest: opens
 * the TN store of the new installation (an Integration Server home) offline
 * and installs the questionnaire templates that the new version ships
 * (packages/WmTN/bin/init.xml) where they are missing. The store stays open
 * for the steps that follow (dashboard data, model version).
 */
public class migratedata_to_tn_latest {

	public static void migrateToTNLatest(String newInstallDir, String oldVer) throws Exception {
		if (oldVer == null || oldVer.trim().length() == 0)
			throw new MigrationException(SystemLog2.clientFormat(2, 7011));
		if (!oldVer.trim().matches("\\d+(\\.\\d+)+"))
			throw new MigrationException(SystemLog2.clientFormat(2, 7010, oldVer));

		File srv = new File(newInstallDir);
		EhCacheManager.enableExportUtil(true, newInstallDir);
		Embedded.init(srv);

		MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7034");
		File initFile = new File(srv, "packages" + File.separator + "WmTN" + File.separator + "bin" + File.separator
				+ "init.xml");
		try (InputStream in = new FileInputStream(initFile)) {
			IData data = new IDataXMLCoder().decode(in);
			TemplateUtils.installTemplateData(data);
		} catch (Exception e) {
			MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7036");
			throw e;
		}
		MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7035");

		MigrationUtil.recordMessage(TradingNetworkDataMigrator.MSG_BUNDLE_CLASS, "7012");
	}
}
