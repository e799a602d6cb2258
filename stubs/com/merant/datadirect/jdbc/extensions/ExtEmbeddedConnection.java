// Stand-in for the DataDirect (Merant) JDBC driver's
// com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection: the embedded-driver connection
// that must be unlocked with the OEM's id. No driver here offers it (the MariaDB driver is used).
package com.merant.datadirect.jdbc.extensions;

public interface ExtEmbeddedConnection {

	boolean unlock(String oemId);
}
