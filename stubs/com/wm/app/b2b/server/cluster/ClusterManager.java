// Stand-in for the Integration Server's com.wm.app.b2b.server.cluster.ClusterManager: the hosts
// of the server's cluster, from the setting watt.server.cluster.hosts (comma-separated
// host:port addresses; none when the server runs alone).
package com.wm.app.b2b.server.cluster;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager {

	/** IData with "hosts": an IData[] of {"hostAddress"} for each cluster member. */
	public static IData getClusterHosts() {
		List<IData> hosts = new ArrayList<IData>();
		for (String h : System.getProperty("watt.server.cluster.hosts", "").split(",")) {
			if (h.trim().length() == 0)
				continue;
			IData host = IDataFactory.create();
			IDataCursor c = host.getCursor();
			c.insertAfter("hostAddress", h.trim());
			c.destroy();
			hosts.add(host);
		}
		IData result = IDataFactory.create();
		IDataCursor c = result.getCursor();
		c.insertAfter("hosts", hosts.toArray(new IData[0]));
		c.destroy();
		return result;
	}
}
