// Stand-in for the DataDirect (Intersolv) JDBC driver's intersolv.jdbc.SlExtensionInterface: the
// extension a branded driver's connection offers to unlock it for an OEM. No driver here offers
// it (the MariaDB driver is used), so TN's check for it finds nothing.
package intersolv.jdbc;

public interface SlExtensionInterface {

	void setOemId(String oemId);
}
