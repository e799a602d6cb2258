// Stand-in for the Integration Server's com.wm.app.b2b.server.migrate.MigrationBase: the base of a
// product's migrator, run by MigrationApp with the plan its client gathered.
package com.wm.app.b2b.server.migrate;

import com.wm.data.IData;

public abstract class MigrationBase {

	/** Describes this migrator; set by MigrationApp before migrate is called. */
	protected MigratorBean migratorBean;

	public abstract void migrate(IData plan) throws MigrationException;

	public static class MigratorBean {
		private final String name;

		public MigratorBean(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
