package com.wm.app.tn.db;

import com.wm.app.b2b.server.Build;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.Session;
import com.wm.app.tn.cache.ICache;
import com.wm.app.tn.cache.impl.QueryResultCacheFactory;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.I18NUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Base64;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class runs the SQL query and stores the result in cache.
 * 
 * <pre>
 * #################################################################
 * This class is intended for internal use only and is subject to change.
 * #################################################################
 * </pre>
 */
public class QueryResult implements Runnable {

	/**
	 * Config property to set debug
	 */
	public static final String PROP_DEBUG = "tn.query.debug";

	/**
	 * Config property for Number of rows to cache
	 */
	private static final String PROP_THRESHOLD = "tn.query.threshold";

	/**
	 * Config property to enable the repository V2 behaviour on internal version 4
	 */
	private static final String PROP_HAIL_MARY = "tn.query.hailmary";

	/**
	 * Config property to set row limit
	 */
	private static final String PROP_MAXROWS = "tn.query.maxrows";

	/**
	 * Config property to set query timeout
	 */
	private static final String PROP_QUERY_TIMEOUT = "tn.query.timeout";

	/**
	 * Config property to set Max fetch rows
	 */
	private static final String PROP_FETCH_MAXROWS = "tn.db.fetchMaxRows";

	/**
	 * Config property to log the query
	 */
	private static final String PROP_SHOW_SQL = "tn.query.showSQL";

	/**
	 * gePage timeout
	 */
	private static final long GETPAGE_TIMEOUT = 600000;

	/**
	 * Sttring columns that could be stored in MWS
	 */
	private static final List<String> supportedStringColumns = Arrays.asList(new String[] { "CorporationName",
			"UnitName", "SenderName", "ReceiverName", "SenderUnitName", "ReceiverUnitName", "r.CorporationName",
			"r.UnitName", "SenderCorp", "SenderUnit", "ReceiverCorp", "ReceiverUnit", "PartnerCorp", "PartnerUnit",
			"AgreementID", "AttributeName", "AttributeDescription" });

	/**
	 * Flag to set debug in QueryResult
	 */
	private static boolean debug = false;

	/**
	 * Cached object where query results are stored
	 */
	private static ICache queryCache = null;

	/**
	 * Database connection for this query.
	 */
	private Connection conn;

	/**
	 * SQL query to process. (Used only when SQL statement has not been sent)
	 */
	private String sql = "";

	/**
	 * Query object (Used only when a stylized query is running)
	 */
	private Query queryObject;

	/**
	 * Columns needed in the result.
	 */
	private String[] keys;

	/**
	 * Results of the query. If paging is not being performed, this is the entire result set.
	 */
	private List<IData> results;

	/**
	 * If this is true, this object is configured to perform paged querying.
	 */
	private boolean pagingEnabled = true;

	/**
	 * The number of rows to return in a single page. If paging is not being performed, this is not set.
	 */
	private int pageSize;

	/**
	 * Prepared SQL statement for this query.
	 */
	private PreparedStatement stmt;

	/**
	 * JDBC ResultSet for the SQL query. This is used to retrieve subsequence pages from the result set.
	 */
	private ResultSet rs;

	/**
	 * The thread object that belongs to query
	 */
	private Thread runner;

	/**
	 * The unique query ID
	 */
	private String repoPath = null;

	/**
	 * The pages read associated with the query
	 */
	private int pagesRead;

	/**
	 * The total pages in the query
	 */
	private int totalPages = 0;

	/**
	 * Total rows read in the query
	 */
	private long totalRows = 0;

	/**
	 * Flag indicate whether query is completed or not
	 */
	private boolean hasMoreRows = false;

	private int threshold = -1;

	private int thresPages = 0;

	private boolean queryExecuted = false;

	private boolean isRepoV2 = false;

	private int maxRows = 0;

	/**
	 * Whether to read_uncommitted or not
	 */
	private boolean readUnCommitted = false;

	/**
	 * Reference for current isolation level
	 */
	private int currentIsolation;

	/**
	 * flag to determine whether mws is enabled or not
	 */
	private boolean isMWS = false;

	/**
	 * Constructor for query.This constructor expects the Query object.
	 * 
	 * @param query
	 *            Query object to process
	 * @param keys
	 *            Keys array requested for this query
	 * @param paging
	 *            Flag to indicate paging
	 * @param pageSize
	 *            The number of rows per page
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @param readUnCommitted
	 *            set to true when the transaction isolation has to be set to read uncommitted
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public QueryResult(Query query, String[] keys, boolean paging, int pageSize, int maxR, int qryT, int threshold,
			String queryId, boolean readUnCommitted) throws SQLException, ServiceException {
		this(query.toSql(), keys, paging, pageSize, maxR, qryT, threshold, queryId, readUnCommitted);
		this.queryObject = query;
	}

	/**
	 * Constructor for query. This constructor expects the preparedStatement object.
	 * 
	 * @param preparedStatement
	 *            Standard JDBC statement object to process
	 * @param keys
	 *            Keys array requested for this query
	 * @param paging
	 *            Flag to indicate paging
	 * @param pageSize
	 *            The number of rows per page
	 * @param maxR
	 *            Max rows to return
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @param readUnCommitted
	 *            set to true when the transaction isolation has to be set to read uncommitted
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public QueryResult(PreparedStatement preparedStatement, String[] keys, boolean paging, int pageSize, int maxR,
			int qryT, int threshold, String queryId, boolean readUnCommitted) throws SQLException, ServiceException {
		// The statement comes from the caller, but a connection is still taken from Datastore.
		// That connection is the one whose isolation may change and that is released when
		// processing ends. sql keeps its default, so the Sybase ActivityLog check in initialize
		// does not match.
		this.conn = Datastore.getConnection();
		this.stmt = preparedStatement;
		initialize(keys, paging, pageSize, maxR, qryT, threshold, queryId, readUnCommitted);
	}

	/**
	 * Constructor for query. This constructor expects the the SQL statement string
	 * 
	 * @param sql
	 *            SQL statement to process
	 * @param keys
	 *            Keys array requested for this query
	 * @param paging
	 *            Flag to indicate paging
	 * @param pageSize
	 *            The number of rows per pages
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @param readUnCommitted
	 *            set to true when the transaction isolation has to be set to read uncommitted
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public QueryResult(String sql, String[] keys, boolean paging, int pageSize, int maxR, int qryT, int threshold,
			String queryId, boolean readUnCommitted) throws SQLException, ServiceException {
		this.sql = sql;
		this.conn = Datastore.getConnection();
		// The statement is prepared on this object's own connection. Both are closed or released
		// when processing ends, in processPaging or in execute.
		this.stmt = conn.prepareStatement(sql);
		initialize(keys, paging, pageSize, maxR, qryT, threshold, queryId, readUnCommitted);
	}

	/**
	 * Initialize the variables and call the processing Paging.
	 * 
	 * @param keys
	 *            Keys array requested for this query
	 * @param paging
	 *            Flag to indicate paging
	 * @param pageSize
	 *            The number of rows per pages
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @param readUnCommitted
	 *            set to true when the transaction isolation has to be set to read uncommitted
	 * @throws SQLException
	 *             In case of SQL error ,this is thrown
	 * @throws ServiceException
	 *             In case of any service related exception while running the query
	 */
	private void initialize(String[] keys, boolean paging, int pageSize, int maxR, int qryT, int threshold,
			String queryId, boolean readUnCommitted) throws SQLException, ServiceException {
		// if anyone calls for readUnCommitted or if it is activity log,
		// then set transaction isolation to read uncommitted
		if (readUnCommitted || ((Datastore.DBTYPE == Datastore.DBTYPE_SYBASE) && sql.contains("ActivityLog"))) {
			this.readUnCommitted = true;
			// Read before the level is changed, so the finally blocks in processPaging and execute
			// can put it back.
			this.currentIsolation = conn.getTransactionIsolation();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		}

		this.keys = keys;
		pagingEnabled = paging;
		if (paging) {
			this.pageSize = pageSize;
		}

		maxRows = maxR;
		setUniqueID(queryId);

		if (maxRows <= 0) {
			maxRows = Integer.getInteger(PROP_MAXROWS, 0);
		}

		int intRows = Integer.getInteger(PROP_FETCH_MAXROWS, 10000);

		// After the fallback above, maxRows is negative only when tn.query.maxrows is set
		// negative, so only then is tn.db.fetchMaxRows (default 10000) applied. A limit of 0 means
		// no JDBC row limit.
		if (maxRows >= 0) {
			try {
				stmt.setMaxRows(maxRows);
			} catch (SQLException exp) {
				logDebug(repoPath, "Unable to setMaxRows : " + exp.getMessage());
				// The exception is not rethrown here; the query goes on without this row limit.
				Datastore.handleSQLException(conn, exp);
			}
		} else {
			try {
				stmt.setMaxRows(intRows);
			} catch (SQLException exp) {
				logDebug(repoPath, "Unable to setMaxRows : " + exp.getMessage());
				Datastore.handleSQLException(conn, exp);
			}
		}

		this.isMWS = Config.isMWS();
		logDebug(repoPath, "Started");
		if (debug || Boolean.getBoolean(PROP_SHOW_SQL)) {
			SystemLog2.log(8, sql);
		}

		if (threshold < 0) {
			threshold = Integer.getInteger(PROP_THRESHOLD, 0);
		}

		// Every internal version other than 4 uses repository V2; version 4 needs
		// tn.query.hailmary set to true.
		if (Build.getInternalVersion() != 4) {
			isRepoV2 = true;
		} else {
			isRepoV2 = Boolean.getBoolean(PROP_HAIL_MARY);
		}

		this.threshold = threshold;

		if (paging && threshold > 0) {
			if (threshold < pageSize) {
				thresPages = 1;
			} else {
				// Integer division drops the remainder: threshold 250 with pageSize 100 gives 2
				// pages (200 rows). A threshold smaller than one page still yields one page.
				thresPages = threshold / pageSize;
			}
		}

		if (paging) {
			logDebug(repoPath, "Running in paged mode");
			// With paging, the query is executed from within the constructor; the caller only
			// receives the repoPath afterwards.
			processPaging();
		}
	}

	/**
	 * Simple SQL to execute
	 * 
	 * @param query
	 *            Query object
	 * @param keys
	 *            The keys to include in results
	 * @param pageSize
	 *            The number of rows per page
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @return An IData object containing the results
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public static IData RunQuery(Query query, String[] keys, int pageSize, int maxR, int qryT, int threshold,
			String queryId) throws SQLException, ServiceException {
		// Re-read from the system property on every call, so a value set through setDebug lasts
		// only until the next RunQuery.
		debug = Boolean.getBoolean(PROP_DEBUG);
		boolean paging;
		// A page size of 0 or less means no paging: the full result is returned inline instead of
		// a repoPath.
		if (pageSize <= 0) {
			paging = false;
		} else {
			paging = true;
		}

		// Construct a query object and process
		QueryResult qryResult = new QueryResult(query, keys, paging, pageSize, maxR, qryT, threshold, queryId, false);
		IData pipe = IDataFactory.create();
		if (paging) {
			ValuesEmulator.put(pipe, "repoPath", qryResult.getRepoPath());
			// Here totalRows counts only the rows read before returning. It is 0 when the
			// background thread was started without reading.
			ValuesEmulator.put(pipe, "resultCount", Long.valueOf(qryResult.totalRows));
			return pipe;
		}
		// Not paging
		qryResult.execute();
		IDataCursor cur = pipe.getCursor();
		cur.insertAfter("results", new Vector(qryResult.results));
		cur.insertAfter("resultCount", Long.toString(qryResult.totalRows));
		cur.destroy();
		return pipe;
	}

	/**
	 * Runs the query for the given prepared statement.
	 * 
	 * @param preparedStatement
	 *            Standard SQL statement object
	 * @param keys
	 *            The keys to include in results
	 * @param pageSize
	 *            The number of rows per pages
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @param readUnCommitted
	 *            set to true when the transaction isolation has to be set to read uncommitted
	 * @return An IData object containing the results
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 * @throws IOException
	 *             on I/O errors
	 */
	public static IData RunQuery(PreparedStatement preparedStatement, String[] keys, int pageSize, int maxR, int qryT,
			int threshold, String queryId, boolean readUnCommitted)
			throws SQLException, IOException, ServiceException {
		debug = Boolean.getBoolean(PROP_DEBUG);
		boolean paging;
		if (pageSize <= 0) {
			paging = false;
		} else {
			paging = true;
		}

		// Construct a query object and process
		QueryResult qryResult = new QueryResult(preparedStatement, keys, paging, pageSize, maxR, qryT, threshold,
				queryId, readUnCommitted);

		IData pipe = IDataFactory.create();
		if (paging) {
			ValuesEmulator.put(pipe, "repoPath", qryResult.getRepoPath());
			return pipe;
		}
		qryResult.execute();
		IDataCursor cur = pipe.getCursor();
		cur.insertAfter("results", qryResult.results);
		cur.insertAfter("resultCount", Long.toString(qryResult.totalRows));
		cur.destroy();
		return pipe;
	}

	/**
	 * Simple pass through to next version which expects query timeout and returns the results
	 * 
	 * @param sql
	 *            Select statement to use
	 * @param keys
	 *            The keys to include in results
	 * @param pageSize
	 *            The number of rows per pages
	 * @return An IData object containing the results
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public static IData RunQuery(String sql, String[] keys, int pageSize) throws SQLException, ServiceException {
		// call the overloaded method with default maxRows and timeout
		return RunQuery(sql, keys, pageSize, 0, 0, -1, null, false);
	}

	/**
	 * Simple pass through to next version which expects query timeout and returns the results
	 * 
	 * @param sql
	 *            Select statement to use
	 * @param keys
	 *            The keys to include in results
	 * @param pageSize
	 *            The number of rows per pages
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @return An IData object containing the results
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public static IData RunQuery(String sql, String[] keys, int pageSize, int maxR, int qryT, int threshold,
			String queryId) throws SQLException, ServiceException {
		return (RunQuery(sql, keys, pageSize, maxR, qryT, threshold, queryId, false));
	}

	/**
	 * Generic function to take an SQL statement and paging info and fire back results or a repoPath
	 * 
	 * @param sql
	 *            Select statement to use
	 * @param keys
	 *            The keys to include in results
	 * @param pageSize
	 *            The number of rows per pages
	 * @param maxR
	 *            Max rows to return.
	 * @param qryT
	 *            Query timeout value in seconds
	 * @param threshold
	 *            The threshold to cache the results
	 * @param queryId
	 *            Unique query ID if passed .If not passed ,the ID is generated from the process
	 * @param readUnCommitted
	 *            set to true when the transaction isolation has to be set to read uncommitted
	 * @return An IData object containing the results
	 * @throws SQLException
	 *             Standard SQL error
	 * @throws ServiceException
	 *             on service exceptions
	 */
	public static IData RunQuery(String sql, String[] keys, int pageSize, int maxR, int qryT, int threshold,
			String queryId, boolean readUnCommitted) throws SQLException, ServiceException {
		debug = Boolean.getBoolean(PROP_DEBUG);
		boolean paging;
		if (pageSize <= 0) {
			paging = false;
		} else {
			paging = true;
		}

		// Construct a query object and process
		QueryResult qryResult = new QueryResult(sql, keys, paging, pageSize, maxR, qryT, threshold, queryId,
				readUnCommitted);
		IData pipe = IDataFactory.create();
		if (paging) {
			ValuesEmulator.put(pipe, "repoPath", qryResult.getRepoPath());
			return pipe;
		}
		// Not paging
		qryResult.execute();
		IDataCursor cur = pipe.getCursor();
		cur.insertAfter("results", new Vector(qryResult.results));
		cur.insertAfter("resultCount", Long.toString(qryResult.totalRows));
		cur.destroy();
		return pipe;
	}

	/**
	 * process function for the paging mode. This initially runs the query and then starts processing the result sets, writing each page to the session object until the thresPages limit is reached. If there are more pages, it creates an info record and runs a thread which continues to process the rows and create pages. If the query was serviced within thresPages, it writes the pages into the session object and does not create a thread or info record, and sets total rows and pages to the actual numbers
	 * 
	 * @throws SQLException
	 *             In case of SQL error ,this is thrown
	 * @throws ServiceException
	 *             In case of any service problem while running the query
	 */
	private void processPaging() throws SQLException, ServiceException {
		// Is threshold zero, hailmary
		if (threshold <= 0 && isRepoV2) {
			// Create the thread..
			runner = new Thread(this);

			// Create the info record...
			createInfoRecord();

			// Under repository V2 with a threshold of 0 or less, no rows are read in this thread.
			// thresPages stays 0, the background thread executes the query itself, and every page
			// goes to the cache. The info record is created before start for the same reasons as
			// below.
			logDebug(getRepoPath(), "Threshold is not set, starting background thread");
			// Call the original Thread
			runner.start();

			return;
		}

		boolean exception = false;
		try {
			// Run the query ...
			logDebug(getRepoPath(), "Executing SQL query");
			executeQuery();
			logDebug(getRepoPath(), "Query execution completed");

			// Since query is cancelled , clean the cache & exit
			if (isQueryCancelled(getRepoPath())) {
				logDebug(getRepoPath(), "Found cancel request");
				hasMoreRows = false;
				cleanup();
				logDebug(getRepoPath(), "Due to cancel request, cleaned up and exiting");
				return;
			}

			// Create an empty result list for the session object ...
			Map<String, Object> thresResults = new ConcurrentHashMap<String, Object>();

			// Check whether we have more rows .If not, put rowsRead etc. in
			// session and return....The page reads are done from session...
			// Processing ends here...
			if (!hasMoreRows) {
				// Session values are kept as Strings, unlike the Integer, Long and Boolean values
				// of the cache info record. getPage and findLastPageNumber parse them accordingly.
				thresResults.put("rowsRead", "0");
				thresResults.put("pagesRead", "0");
				thresResults.put("totalPages", "0");
				thresResults.put("totalRows", "0");
				thresResults.put("threadRunning", "false");
				Session sess = Service.getSession();
				if (sess == null) {
					throw new ServiceException(SystemLog2.clientFormat(3, 1030));
				}
				sess.put(getRepoPath(), thresResults);
				logDebug(getRepoPath(), "No data found. Results in Session object");
				SystemLog2.log(9, "No data found. Results in session object: " + getRepoPath());
				return;
			}

			// Read rest of the data upto threshold limit
			boolean continueLoop = true;
			while (continueLoop) {
				// Read a page...
				List<IData> page = readPage();

				// If query is cancelled exit the loop and clean up!
				if (isQueryCancelled(getRepoPath())) {
					logDebug(getRepoPath(), "Found cancel request");
					hasMoreRows = false;
					cleanup();
					logDebug(getRepoPath(), "Due to cancel request, cleaned up and exiting");
					return;
				}

				// Put the page in result map ..
				thresResults.put("page" + pagesRead, page);
				logDebug(getRepoPath(), "Put page(" + pagesRead + ") in session object");
				// Conditions to stop loop
				if (isRepoV2) {
					// With repository V2, only the first thresPages pages go to the session and
					// the rest are left to the background thread. Otherwise every page is read
					// here and no thread is started. Example: threshold 250 and pageSize 100 give
					// thresPages 2, so page1 and page2 are read here.
					continueLoop = hasMoreRows && (pagesRead < thresPages);
				} else {
					continueLoop = hasMoreRows;
				}
			} // end while

			thresResults.put("rowsRead", Long.toString(totalRows));
			thresResults.put("pagesRead", Integer.toString(pagesRead));
			// Query has more rows, start background thread ..
			if (hasMoreRows) {
				// Construct a new thread ..
				runner = new Thread(this);

				// Create the info record and exit...
				createInfoRecord();

				// If query is cancelled exit so that clean up also happens!
				if (isQueryCancelled(getRepoPath())) {
					logDebug(getRepoPath(), "Found cancel request");
					hasMoreRows = false;
					cleanup();
					logDebug(getRepoPath(), "Due to cancel request, cleaned up and exiting");
					return;
				}

				logDebug(getRepoPath(),
						"Resultset has more than threadhold rows; Starting background thread to read rest of the "
								+ "results");

				// The thread takes over rs, stmt and conn as they stand. queryExecuted is already
				// true, so execute does not run the query again. pagesRead carries on, so the
				// first cached page is thresPages + 1.
				runner.start();

				// Set these to -1. The ones from cache will be used
				// from getPage calls.
				thresResults.put("totalPages", "-1");
				thresResults.put("totalRows", "-1");
				thresResults.put("threadRunning", "true");
				SystemLog2.log(9, "Written " + thresPages + " page(s) in session: " + getRepoPath());
			} else // We have reached end ...
			{
				thresResults.put("totalPages", Integer.toString(totalPages));
				thresResults.put("totalRows", Long.toString(totalRows));
				thresResults.put("threadRunning", "false");
				SystemLog2.log(9, "Query finished. All the pages in session object: " + getRepoPath());
				logDebug(getRepoPath(), "Query finished, all pages written to Session object");
			}
			// put the data in session and be done ...
			Session sess = Service.getSession();
			if (sess == null) {
				throw new ServiceException(SystemLog2.clientFormat(3, 1030));
			}
			sess.put(getRepoPath(), thresResults);
		} catch (SQLException sqlex) {
			// The connection returned by handleSQLException replaces conn, so the finally block
			// releases that one.
			conn = Datastore.handleSQLException(conn, sqlex);
			exception = true;
			throw sqlex;
		} catch (Exception ex) {
			conn = Datastore.handleSQLException(conn, ex);
			// Regardless of the exception , ensure we always
			// go through exit process
			exception = true;
			ServiceException se = new ServiceException(ex);
			se.setStackTrace(ex.getStackTrace());
			throw se;
		} finally {
			// When the query finished within threshold or failed, release the
			// resources here; otherwise the background thread still needs them.
			if (!hasMoreRows || exception) {
				SQLWrappers.close(rs);
				SQLWrappers.close(stmt);
				if (readUnCommitted) {
					// Same restore as in execute, for the case where no thread was started.
					conn.setTransactionIsolation(currentIsolation);
				}
				Datastore.releaseConnection(conn);
				rs = null;
				stmt = null;
				conn = null;
			}
		} // end try-catch-finally
	}

	/**
	 * Execute the query and sets the hasMoreRows.
	 * 
	 * @throws SQLException
	 *             In case of SQL error ,this is thrown
	 */
	private void executeQuery() throws SQLException {
		// With no statement nothing runs and hasMoreRows stays false, which callers treat as an
		// empty result.
		if (stmt == null) {
			return;
		}
		// If the timeout is already set within this prepared statement, use it
		// or else set the query timeout from config
		int timeout = Integer.getInteger(PROP_QUERY_TIMEOUT, 0);
		// A timeout already set on the statement wins; tn.query.timeout applies only when the
		// statement has none (0).
		if (stmt.getQueryTimeout() == 0 && timeout > 0) {
			stmt.setQueryTimeout(timeout);
		}
		rs = stmt.executeQuery();
		queryExecuted = true;
		// Moves onto the first row. Whenever hasMoreRows is true, rs sits on a row not yet read,
		// and readPage reads that row before calling next(). Calling next() anywhere else would
		// skip a row.
		hasMoreRows = rs.next();
	}

	/**
	 * Check whether key contains string and mws is enabled
	 * 
	 * @param i
	 *            key index
	 * @return true if key contains string and MWS is enabled
	 */
	private boolean isMWSStringColumn(int i) {
		return isMWS && (supportedStringColumns.contains(keys[i]) || keys[i].equals("AgreementID")
				&& queryObject instanceof TPAQuery);
	}

	/**
	 * This routine reads the rows from the current resultset. It continues to process the rows until the page size is reached or there are no more rows to process
	 * 
	 * @return list of records for a given page
	 * @throws SQLException
	 *             In case of SQL error ,this is thrown
	 * @throws ParseException
	 *             In case of errors while trying to parse data
	 */
	private List<IData> readPage() throws SQLException, ParseException {
		List<IData> data = new CopyOnWriteArrayList<IData>();
		int key_cnt = keys.length;
		// Starts at -1 so the do-while reads exactly pageSize rows. With pageSize 100 it stops
		// after currentRow reaches 99. The counter restarts on every call.
		int currentRow = -1;
		do {
			IData dataRow = IDataFactory.create(key_cnt);
			IDataCursor cur = dataRow.getCursor();
			for (int i = 0; i < key_cnt; i++) {
				// Under MWS, timestamps are sent as epoch milliseconds; otherwise as formatted
				// text.
				if (isMWS && Query.isTimestampColumn(keys[i])) {
					cur.insertAfter(keys[i], getTime(SQLWrappers.getTimestamp(rs, i + 1)));
				} else if (Query.isTimestampColumn(keys[i])) {
					// A new formatter is made for each value, since SimpleDateFormat is not
					// thread-safe and readPage runs on both the calling and the background thread.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Timestamp ts = SQLWrappers.getTimestamp(rs, i + 1);
					if (ts != null) {
						long millis = ts.getTime();
						cur.insertAfter(keys[i], sdf.format(new Timestamp(millis)));
					} else {
						cur.insertAfter(keys[i], null);
					}
				} else if (isMWSStringColumn(i)) {
					// Listed string columns are Base64-encoded as UTF-8 when MWS is enabled.
					cur.insertAfter(keys[i], Base64.encodeUTF8(rs.getString(i + 1)));
				} else {
					String value = rs.getString(i + 1);

					// If the Business Attribute is Number type then format the value based on locale
					if (null != value) {
						// Values whose column name matches a numeric business attribute are
						// reformatted with tn.decimalFormatPattern.
						BizDocAttribute attr = BizDocAttributeStore.getByName(keys[i], false);
						if (null != attr && attr.isNumeric()) {
							String pattern = System.getProperty("tn.decimalFormatPattern");
							value = I18NUtil.formatNumber(I18NUtil.parseDouble(value), pattern);
						}
					}
					cur.insertAfter(keys[i], value);
				}
			}
			cur.destroy(); // Destroy the IDataCursor once record is processed
			data.add(dataRow);
			currentRow++;
			totalRows++;
			// Advances only after the current row is copied. This keeps rs on an unread row
			// whenever hasMoreRows is true.
			hasMoreRows = rs.next();
			// Readpage only upto the maxrows...
			if (maxRows > 0 && currentRow >= maxRows) {
				hasMoreRows = false;
			}
			// No more rows: finish the page, or keep all rows as the result when not paging
			if (!hasMoreRows) {
				if (pagingEnabled) {
					pagesRead++;
					totalPages++;
					return data;
				} else {
					results = data;
					return data;
				}
			}
		} while (!pagingEnabled || (currentRow < (pageSize - 1)));
		// The page is full but the end was not reached, so rs is left on the first row of the next
		// page.
		pagesRead++;
		totalPages++;
		return data;
	}

	/**
	 * returns a page from session or cache.
	 * 
	 * @param repoPath
	 *            Unique query ID
	 * @param pageNum
	 *            Page number to return
	 * @return an IData containing the page data, page and thread statuses
	 * @throws ServiceException
	 *             On noticing errors in execution
	 */
	@SuppressWarnings("unchecked")
	public static IData getPage(String repoPath, int pageNum) throws ServiceException {
		IData pipe = IDataFactory.create();
		// Page numbers are 1-based; 0 or below returns an error entry and no page.
		if (pageNum <= 0) {
			SystemLog2.log(8, 4, 1001);
			Vector<EXMLException> err = new Vector<EXMLException>();
			err.addElement(EXMLException.fromResource(4, "1001", "", "", null, null));
			ValuesEmulator.put(pipe, "errors", err);
			return pipe;
		}
		logDebug(repoPath, "Got a getPage request for page " + pageNum);

		// check session
		Session sess = Service.getSession();
		if (sess != null) {
			// Get dataSet from session if any ..
			Map<String, Object> sessData = (Map<String, Object>) sess.get(repoPath);
			if (sessData != null) {
				// The session map stores threadRunning as a String, not a Boolean.
				boolean threadRunning = !(((String) sessData.get("threadRunning")).equals("false"));

				if (!threadRunning) {
					int sessTotPages = Integer.parseInt((String) sessData.get("totalPages"));
					// A page beyond the known total returns an empty pipe with no error.
					if (sessTotPages < pageNum) {
						return pipe;
					}
				}

				// Only the first thresPages pages are in the session. A missing page falls through
				// to the cache lookup below.
				List<IData> page = (List<IData>) sessData.get("page" + pageNum);
				if (page != null) {
					IDataCursor cur = pipe.getCursor();
					cur.first(); // Should be optional ..but nevertheless
					cur.insertAfter("page", new Vector(page));

					if (!threadRunning) {
						cur.insertAfter("pagesRead", (String) sessData.get("pagesRead"));
						cur.insertAfter("rowsRead", (String) sessData.get("rowsRead"));
						cur.insertAfter("threadRunning", "false");
						cur.insertAfter("totalPages", (String) sessData.get("totalPages"));
						cur.insertAfter("totalRows", (String) sessData.get("totalRows"));
						cur.insertAfter("errors", new Vector<Throwable>());
					} else {
						// The session copy still holds the -1 totals written at start, so the live
						// status comes from the cache info record.
						threadRunning = isThreadRunning(repoPath);
						cur.insertAfter("pagesRead", Integer.toString(getPagesRead(repoPath)));
						cur.insertAfter("rowsRead", Long.toString(getRowsRead(repoPath)));
						cur.insertAfter("threadRunning", Boolean.toString(threadRunning));
						if (!threadRunning) {
							cur.insertAfter("totalPages", Integer.toString(getTotalPages(repoPath)));
							cur.insertAfter("totalRows", Long.toString(getTotalRows(repoPath)));
						} else {
							cur.insertAfter("totalPages", "-1");
							cur.insertAfter("totalRows", "-1");
						}

						cur.insertAfter("errors", new Vector<Throwable>(getErrors(repoPath)));
					}
					cur.destroy();
					return pipe;
				}
			}
		}

		// check cache for info record. If we do not have the information on
		// the query, we do not wait
		// for the query to complete.
		ICache cache = getCache();
		if (cache == null) {
			return pipe;
		}
		// Pages up to thresPages exist only in the session of the caller that ran the query, never
		// in the cache, so asking for them here is an error. With no info record this is -1 and
		// the check never matches.
		int thresPages = getThresPages(repoPath);
		if (pageNum <= thresPages) {
			SystemLog2.log(9, 4, 1012);
			Vector<EXMLException> v = new Vector<EXMLException>();
			v.addElement(EXMLException.fromResource(4, "1012", "", "", null, null));
			ValuesEmulator.put(pipe, "errors", v);
			return pipe;
		}
		int pagesRead = getPagesRead(repoPath);
		boolean threadRunning = isThreadRunning(repoPath);
		// If the thread finished before reaching pageNum, or the query is unknown (pagesRead -1),
		// an empty pipe is returned at once instead of waiting.
		if (!threadRunning && pagesRead < pageNum) {
			return pipe;
		}

		// wait till total pages read is less than pageNum and we have not
		// exceeded timeout
		int wait = 100;
		if (pageNum == 1) {
			wait = 300; // give it a little more time to catch up if this
			// is page 1
		}
		long start = System.currentTimeMillis();
		while (pagesRead < pageNum) {
			long now = System.currentTimeMillis();
			if (now - start >= GETPAGE_TIMEOUT) {
				SystemLog2.log(9, 4, 1013);
				Vector<EXMLException> v = new Vector<EXMLException>();
				v.addElement(EXMLException.fromResource(4, "1013", "", "", null, null));
				ValuesEmulator.put(pipe, "errors", v);
				return pipe;
			}
			for (int i = 0; i < wait; i++) {
			}
			threadRunning = isThreadRunning(repoPath);
			pagesRead = getPagesRead(repoPath);
			if (!threadRunning && pagesRead < pageNum) {
				return pipe;
			}
		}

		// Reached only once pagesRead is at least pageNum. writePage puts the page in the cache
		// before raising pagesRead, so the page is there by then.
		List<IData> page = (List<IData>) cache.get(repoPath + "_page" + pageNum);
		pipe = IDataFactory.create(7);
		IDataCursor cur = pipe.getCursor();
		cur.first(); // Should be optional ..but nevertheless
		cur.insertAfter("page", new Vector<IData>(page));
		cur.insertAfter("pagesRead", Integer.toString(pagesRead));
		cur.insertAfter("rowsRead", Long.toString(getRowsRead(repoPath)));
		threadRunning = isThreadRunning(repoPath);
		cur.insertAfter("threadRunning", Boolean.toString(threadRunning));
		if (!threadRunning) {
			cur.insertAfter("totalPages", Integer.toString(getTotalPages(repoPath)));
			cur.insertAfter("totalRows", Long.toString(getTotalRows(repoPath)));
		} else {
			cur.insertAfter("totalPages", "-1");
			cur.insertAfter("totalRows", "-1");
		}
		cur.insertAfter("errors", getErrors(repoPath));
		cur.destroy();
		return pipe;
	}

	/**
	 * This method checks if a query has been cancelled.
	 * 
	 * @param rPath
	 *            The Query / Query stub id
	 * @return True if query is cancelled. False otherwise
	 * @throws ServiceException
	 *             on failure to access the cache.
	 */
	private static boolean isQueryCancelled(String rPath) throws ServiceException {
		// Unlike in setQueryCancelled, a missing cache is an error here.
		ICache cache = getCache();
		if (cache == null) {
			throw new ServiceException(SystemLog2.clientFormat(2, 9008));
		}
		// try to get the cancelled record..
		Object o = cache.get(rPath + "_cancelled");
		if (o != null) {
			return ((Boolean) o).booleanValue();
		}
		return false;
	}

	/**
	 * Sets the cancelled flag in the cache .
	 * 
	 * @param rPath
	 *            The query ID for which the cancellation has to be recorded.
	 */
	public static void setQueryCancelled(String rPath) {
		ICache cache = getCache();
		if (cache != null) {
			cache.put(rPath + "_cancelled", Boolean.TRUE);
			logDebug(rPath, "Cancel : Got a cancel request from thread " + Thread.currentThread().hashCode());
		}
	}

	/**
	 * Queries the info record and returns the threadRunning value
	 * 
	 * @param rPath
	 *            The query ID
	 * @return state of the thread
	 */
	public static boolean isThreadRunning(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		// No info record counts as not running.
		Object o = info.get("threadRunning");
		if (o != null) {
			return ((Boolean) o).booleanValue();
		}
		return false;
	}

	private static int getThresPages(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		Integer thresPages = (Integer) info.get("thresPages");
		if (thresPages != null) {
			return thresPages.intValue();
		}
		return -1;
	}

	private static int getPagesRead(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		Integer pagesRead = (Integer) info.get("pagesRead");
		if (pagesRead != null) {
			return pagesRead.intValue();
		}
		return -1;
	}

	private static long getRowsRead(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		Long rowsRead = (Long) info.get("rowsRead");
		if (rowsRead != null) {
			return rowsRead.longValue();
		}
		return -1;
	}

	private static int getTotalPages(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		Integer thresPages = (Integer) info.get("totalPages");
		if (thresPages != null) {
			return thresPages.intValue();
		}
		return -1;
	}

	private static long getTotalRows(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		Long totalRows = (Long) info.get("totalRows");
		if (totalRows != null) {
			return totalRows.longValue();
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private static List<Throwable> getErrors(String rPath) {
		Map<String, Object> info = getInfoRecord(rPath);
		List<Throwable> list = (List<Throwable>) info.get("errors");
		return list;
	}

	@SuppressWarnings("unchecked")
	private static void addError(String rPath, Throwable t) {
		// The record normally starts with the Vector from createInfoRecord; a new list is made
		// only when it has none.
		Map<String, Object> info = getInfoRecord(rPath);
		List<Throwable> err = (List<Throwable>) info.get("errors");
		if (err == null) {
			err = new CopyOnWriteArrayList<Throwable>();
		}
		err.add(t);
		updateInfoRecord(rPath, "errors", err);
	}

	/**
	 * Un-registers the given query.
	 * 
	 * @param repoPath
	 *            The Query / Query stub id
	 */
	public static void unregister(String repoPath) {
		try {
			// A running thread is only flagged, and it removes its cached pages itself at its next
			// cancel check. Otherwise the results are removed now.
			if (isThreadRunning(repoPath)) {
				setQueryCancelled(repoPath);
			} else {
				removeQryCache(repoPath);
			}
		} catch (Exception ex) {
			SystemLog2.log(8, ex);
		}
	}

	/**
	 * Remove the query result data of the given query
	 * 
	 * @param repoPath
	 *            The Query / Query stub id
	 */

	private static void removeQryCache(String repoPath) {
		// This is -1 when there is no info record, so the loop does nothing and only the info key
		// is removed.
		int totalPages = getTotalPages(repoPath);
		ICache cache = getCache();
		if (cache != null) {
			// pages are stored with 1-based page numbers
			for (int i = 1; i <= totalPages; i++) {
				try {
					cache.remove(repoPath + "_page" + i);
				} catch (Exception e) {
					SystemLog2.log(8, e);
				}
			}
			cache.remove(repoPath + "_info");
			logDebug(repoPath, "RemoveQryCache : Removed query result from cache");
		}
	}

	/**
	 * Remove all query result data
	 * 
	 * @return Number of entries removed from the cache
	 */
	public static int removeAllQueryResults() {
		ICache cache = getCache();
		if (cache != null) {
			// Clears every entry, including those of queries still running, and returns how many
			// entries disappeared.
			int total = cache.size();
			cache.clear();
			logDebug("TNQueryResults_*", "Removed all query results from cache");
			return total - cache.size();
		}
		return 0;
	}

	/**
	 * run method to implement Runnable interface
	 */
	@Override
	public void run() {
		// Exceptions stop here. SQL failures reach getPage callers only through the errors list in
		// the info record.
		try {
			SystemLog2.log(9, "Query thread started. Repo path: " + repoPath);
			execute();
		} catch (ServiceException ex) {
			SystemLog2.log(9, ex);
		} catch (SQLException ex) {
			SystemLog2.log(9, "QryResult: SQL Exception while executing query: " + ex);
			try {
				addError(getRepoPath(), EXMLException.fromResource(4, "1014", "", "", null, ex));
			} catch (Exception e) {
				SystemLog2.log(8, e);
			}
			Datastore.handleSQLException(conn, ex);
		}
	}

	/**
	 * This function is meant to be called from a thread. It executes the query and processes rows until either query finishes or query is cancelled. Upon completion(normal or cancel), it always goes to the finally where resultset/statement/connection are closed as appropriate
	 * 
	 * 
	 * @throws SQLException
	 *             In case of SQL error ,this is thrown
	 * @throws ServiceException
	 *             In case of any service related error while running the query
	 */
	private void execute() throws SQLException, ServiceException {
		List<IData> data = new CopyOnWriteArrayList<IData>();
		try {
			// Only paged runs check for cancellation.
			if (pagingEnabled && isQueryCancelled(repoPath)) {
				cleanup();
				return;
			}

			// processPaging may already have executed the statement and read the threshold pages;
			// rs is then reused from its current row.
			if (!queryExecuted) {
				// Execute the statement to get resultset and the
				// status regarding rows there....
				executeQuery();
			}
			// With no rows, a non-paged call returns an empty list, and a paged one records zero
			// totals and marks the thread finished.
			if (!hasMoreRows) {
				if (!pagingEnabled) {
					results = data;
					return;
				}

				// check to see if cancelled...
				if (isQueryCancelled(repoPath)) {
					logDebug(getRepoPath(), "Found cancel request");
					cleanup();
					logDebug(getRepoPath(), "Due to cancel request, cleaned up and exiting");
					return;
				}

				// No rows left to read: set totalRows, totalPages and the
				// thread state in the info record
				setTotalRows();
				setTotalPages();

				setThreadRunning(false);
				return;
			}
			while (true) {
				// if hasMoreRows then read the page and write the page to cache

				data = readPage();

				// Without paging, readPage has consumed every row in one call.
				if (!pagingEnabled) {
					results = data;
					return;
				}

				// check to see if cancelled..
				if (isQueryCancelled(repoPath)) {
					logDebug(getRepoPath(), "Found cancel request");
					cleanup();
					logDebug(getRepoPath(), "Due to cancel request, cleaned up and exiting");
					return;
				}
				if (!hasMoreRows) {
					writePage(data, true);
					return;
				}
				writePage(data, false);
			}
		} catch (SQLException sqlex) {
			// Check connection
			conn = Datastore.handleSQLException(conn, sqlex);
			logDebug(getRepoPath(), "Background thread exception : " + sqlex.getMessage());
			addError(getRepoPath(), sqlex);
			setThreadRunning(false);
			throw sqlex;
		} catch (ParseException e) {
			SystemLog2.log(9, e);
			addError(getRepoPath(), e);
			setThreadRunning(false);
			throw new ServiceException(e);
		} finally {
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			// Restores the isolation saved in initialize before the connection is released, so it
			// does not go back still at read uncommitted.
			if (readUnCommitted) {
				conn.setTransactionIsolation(currentIsolation);
			}
			Datastore.releaseConnection(conn);
			rs = null;
			stmt = null;
			conn = null;
			logDebug(getRepoPath(), "Background thread completed execution");
		}
	}

	/**
	 * This method writes the supplied data into cache against the current repoPath and pageNum.If lastPage==true, it makes an entry in the info record (_info) about the totalPages and totalRows
	 * 
	 * @param data
	 *            Data records in the page
	 * @param lastPage
	 *            last page or middle one
	 * @return true if succesful.
	 */
	private boolean writePage(List data, boolean lastPage) {
		ICache cache = getCache();
		if (cache != null) {
			// The page goes in before pagesRead is updated, so a getPage caller that sees the new
			// count finds the page. The key uses pagesRead, already raised by readPage, e.g.
			// <repoPath>_page3.
			cache.put(getRepoPath() + "_page" + pagesRead, data);
		}
		logDebug(getRepoPath(), "Written page(" + pagesRead + ") to cache");
		if (lastPage) {
			// The last page also records the totals and sets threadRunning to false, which ends
			// the polling in getPage and findLastPageNumber.
			setLastPage();
			setRowsRead();
			setTotalRows();
			setTotalPages();
		} else {
			setPagesRead();
			setRowsRead();
		}

		return true;
	}

	/**
	 * sets the repoPath .If the value passed is null ,the repo path is generated using the Counter.
	 * 
	 * @param queryId
	 *            This is the repo path
	 */
	protected void setUniqueID(String queryId) {
		String rPath;

		if (queryId == null || queryId.length() == 0) {
			// Generated ids share the TNQueryResults_ prefix used in the log labels.
			rPath = "TNQueryResults_" + Counter.next();
		} else {
			rPath = queryId;
		}
		setRepoPath(rPath);
	}

	/**
	 * creates the info record in the cache.
	 */
	private void createInfoRecord() {
		// Starts from any existing record for this id and overwrites the keys below. Value types
		// must match the getters' casts: Integer for page counts, Long for row counts (hence -1L),
		// Boolean for threadRunning.
		Map<String, Object> info = getInfoRecord(getRepoPath());
		info.put("thresPages", thresPages);
		info.put("pagesRead", pagesRead);
		info.put("rowsRead", totalRows);
		info.put("totalPages", totalPages);
		info.put("threadRunning", Boolean.TRUE);
		info.put("totalRows", -1L);
		info.put("errors", new Vector<Throwable>());
		info.put("sql", sql);
		info.put("pageSize", Integer.valueOf(pageSize));
		info.put("startTime", new Timestamp(System.currentTimeMillis()).toString());
		setInfoRecord(getRepoPath(), info);
	}

	/**
	 * @param rPath
	 *            New repository path to set
	 */
	private void setRepoPath(String rPath) {
		repoPath = rPath;
	}

	/**
	 * 
	 * @return The repository ID that was created
	 */
	private String getRepoPath() {
		return repoPath;
	}

	/**
	 * Update the total rows.
	 */
	private void setTotalRows() {
		updateInfoRecord(repoPath, "totalRows", totalRows);
	}

	/**
	 * Update the total page .
	 */
	private void setTotalPages() {
		updateInfoRecord(repoPath, "totalPages", totalPages);
	}

	/**
	 * Update the pages read record.
	 */
	private void setPagesRead() {
		updateInfoRecord(repoPath, "pagesRead", pagesRead);
	}

	/**
	 * At the end of processing update all the information about the current page & the query in generl in the infoPage
	 */
	private void setLastPage() {
		updateInfoRecord(repoPath, "pagesRead", pagesRead);
		updateInfoRecord(repoPath, "threadRunning", Boolean.FALSE);
		updateInfoRecord(repoPath, "finishTime", new Timestamp(System.currentTimeMillis()).toString());
	}

	/**
	 * Update all the rows getting read so far...
	 */
	private void setRowsRead() {
		updateInfoRecord(repoPath, "rowsRead", totalRows);
	}

	/**
	 * Update the threadRunning status at the end of processing
	 * 
	 * @param state
	 *            status of the thread
	 */
	private void setThreadRunning(boolean state) {
		updateInfoRecord(repoPath, "threadRunning", state);
	}

	/**
	 * Remove the query results from cache
	 */
	protected void cleanup() {
		removeQryCache(getRepoPath());
	}

	/**
	 * Time in milli seconds to get time info in required format
	 * 
	 * @param timestamp
	 *            Take the timestamp in milli seconds
	 * @return the time in milli seconds to string
	 */
	private String getTime(Timestamp timestamp) {
		if (timestamp == null)
			return null;
		return Long.toString(timestamp.getTime());
	}

	/**
	 * findLastPageNumber
	 * 
	 * @param repoPath
	 *            Unique identifier used if serviceType is "queryResult" or "fetchProcess".
	 * @return found last page number
	 * @throws ServiceException
	 *             on timeout while waiting for the query thread to complete
	 */

	@SuppressWarnings("unchecked")
	public static int findLastPageNumber(String repoPath) throws ServiceException {
		boolean threadRunning;

		// check session
		Session sess = Service.getSession();
		if (sess != null) {
			// Get dataSet from session if any ..
			Map<String, Object> sessData = (Map<String, Object>) sess.get(repoPath);
			if (sessData != null) {
				// Any session value other than "true" counts as finished here.
				threadRunning = Boolean.valueOf((String) sessData.get("threadRunning")).booleanValue();
				if (!threadRunning) {
					return Integer.valueOf((String) sessData.get("totalPages")).intValue();
				}
			}
		}

		// check cache for info record. If we do not have the information on
		// the query, we do not wait for the query to complete.
		ICache cache = getCache();
		if (cache == null) {
			return -1;
		}

		threadRunning = isThreadRunning(repoPath);
		if (!threadRunning) {
			return getTotalPages(repoPath);
		}

		// wait for thread to complete
		int wait = 100;
		long start = System.currentTimeMillis();
		threadRunning = isThreadRunning(repoPath);
		while (threadRunning) {
			long now = System.currentTimeMillis();
			if (now - start >= GETPAGE_TIMEOUT) {
				SystemLog2.log(9, 4, 1013);
				throw EXMLException.fromResource(4, "1013", "", "", null, null);
			}
			for (int i = 0; i < wait; i++) {
			}
			threadRunning = isThreadRunning(repoPath);
			wait += 10;

		}
		// The last page updates pagesRead, so once the thread has finished it equals the last page
		// number.
		return getPagesRead(repoPath);
	}

	/**
	 * Creates and gets the cache
	 * 
	 * @return the instance of the cache
	 */
	public static ICache getCache() {
		// Created lazily. If creation fails, null is returned and the next call tries again.
		if (queryCache != null) {
			return queryCache;
		}
		try {
			queryCache = QueryResultCacheFactory.create();
			logDebug("TNQueryResults_*", "Cache initialization finished");
		} catch (Exception e) {
			SystemLog2.logError(e);
			logDebug("TNQueryResults_*",
					"Exception occured while initializing Cache, error message=" + e.getLocalizedMessage());
		}
		return queryCache;
	}

	/**
	 * update the info record in cache.
	 * 
	 * @param queryId
	 *            Query ID of the record to update
	 * @param key
	 *            Key to update
	 * @param value
	 *            Value for the key
	 */
	private static synchronized void updateInfoRecord(String queryId, String key, Object value) {
		// The read, change and write happen under the class lock, which getInfoRecord and
		// setInfoRecord also take.
		Map<String, Object> info = getInfoRecord(queryId);
		info.put(key, value);
		setInfoRecord(queryId, info);
	}

	/**
	 * A helper function that, given the queryId, returns an info Record(_info) from cache.
	 * 
	 * @param queryId
	 *            Unique identifier used if serviceType is "queryResult" or "fetchProcess".
	 * @return MAP values
	 */
	@SuppressWarnings("unchecked")
	private static synchronized Map<String, Object> getInfoRecord(String queryId) {
		ICache cache = getCache();
		Map<String, Object> info = new ConcurrentHashMap<String, Object>();
		if (cache != null) {
			// The stored record must be a ConcurrentHashMap; createInfoRecord and updateInfoRecord
			// only store maps obtained from this method.
			info = (ConcurrentHashMap<String, Object>) cache.get(queryId + "_info");
		}
		if (info != null) {
			return info;
		}
		// Never returns null, so callers can read and put without a check.
		return new ConcurrentHashMap<String, Object>();
	}

	/**
	 * Set the info record which contains all the necessary information for paging pages.
	 * 
	 * @param queryId
	 *            Unique identifier used if serviceType is "queryResult" or "fetchProcess".
	 * @param info
	 *            Info map on query
	 */
	private static synchronized void setInfoRecord(String queryId, Map<String, Object> info) {
		ICache cache = getCache();
		if (cache != null) {
			cache.put(queryId + "_info", info);
		}
	}

	/**
	 * Set the debug flag
	 * 
	 * @param flag
	 *            Whether or not to turn on tracing
	 */
	public static void setDebug(String flag) {
		// Any value other than "true", ignoring case, turns debugging off.
		debug = false;
		if (Boolean.valueOf(flag).booleanValue()) {
			debug = true;
		}
	}

	/**
	 * Get the current debug setting
	 * 
	 * @return Whether or not tracing is enabled
	 */
	public static boolean getDebug() {
		return debug;
	}

	/**
	 * Logs the message when debug mode is on
	 * 
	 * @param queryId
	 *            Unique identifier used if serviceType is "queryResult" or "fetchProcess".
	 * @param msg
	 *            Exception or error message
	 */
	private static void logDebug(String queryId, String msg) {
		// Only logs in debug mode, and then at critical level through log.
		if (debug) {
			log(queryId, msg);
		}
	}

	/**
	 * Logs the query ID and message
	 * 
	 * @param queryId
	 *            Unique identifier used if serviceType is "queryResult" or "fetchProcess".
	 * @param msg
	 *            Exception or error message
	 */
	private static void log(String queryId, String msg) {
		SystemLog2.logCritical(" : [" + "queryId=" + queryId + "] " + msg);
	}

	public static void resetQueryCache() {
		// The next getCache call creates a new cache; entries in the old one are no longer reached
		// through this class.
		queryCache = null;
	}
}  // end class QueryResult
