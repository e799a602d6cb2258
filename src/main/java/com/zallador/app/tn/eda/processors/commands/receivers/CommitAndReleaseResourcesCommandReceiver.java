/*
 * Singleton receiver that ends a unit of work on the JDBC connection found in ctx[1]: it commits,
 * logs three client messages carrying the document's InternalDocumentID from the element in
 * ctx[1], and then, in a finally block, turns auto-commit back on and releases the connection
 * through Datastore.
 */
package com.zallador.app.tn.eda.processors.commands.receivers;

import com.zallador.app.tn.eda.processors.AbstractBaseCommandReceiver;
import com.zallador.app.tn.eda.processors.EventProcessorCommandContext;
import com.zallador.app.tn.eda.processors.IEventProcessorCommandReceiver;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Element;

public final class CommitAndReleaseResourcesCommandReceiver extends AbstractBaseCommandReceiver implements IEventProcessorCommandReceiver {

	private static final CommitAndReleaseResourcesCommandReceiver instance = new CommitAndReleaseResourcesCommandReceiver();
	
	private CommitAndReleaseResourcesCommandReceiver() {		
	}
	
	public static CommitAndReleaseResourcesCommandReceiver getInstance() {
		return instance;
	}
	
	@Override
	public void action(EventProcessorCommandContext[] ctx) {
		final Connection conn = (Connection) ctx[1].get("connection");
		final Element element = (Element) ctx[1].get("element");
		// With no connection in the context nothing happens, not even logging.
		if (conn!=null){
			try{
				conn.commit();
				SystemLog2.log(4, SystemLog2.clientFormat(2, 24000, getNodeValue("InternalDocumentID", element)));
				SystemLog2.log(4, SystemLog2.clientFormat(2, 24002, getNodeValue("InternalDocumentID", element)));
				SystemLog2.log(4, SystemLog2.clientFormat(2, 24004, getNodeValue("InternalDocumentID", element)));
			}catch(SQLException se){
				// A failed commit goes to Datastore and is not rethrown, so the caller sees no
				// error and the three log lines are skipped.
				Datastore.handleSQLException(conn,se);	
			}finally{
				// Auto-commit is restored before release, and a failure here is only printed, so
				// the release below still runs.
				try {
					conn.setAutoCommit(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Datastore.releaseConnection(conn);
			}
		}
	}
}
