/*
 * Copies business-document attribute values between envelopes and the database. It uses two
 * statement families: one for single-value attributes, with a string, number and timestamp column
 * per row, and one for list attributes, with a row per element and its position, where position -1
 * marks a null list. Reads resolve each stored attribute id through BizDocAttributeStore and fill
 * the envelope, grouping consecutive list rows into a Vector that setListAttribute converts to a
 * typed array. Writes either batch every persisted attribute (setAttributeValues, run by
 * updateAttributeValues inside one transaction after purging old rows) or insert named attributes
 * one at a time with an optional delete-and-retry. Successful writes publish attribute-added
 * events through emit, and two helpers run configured queries.
 */
package com.wm.app.tn.db;

import com.zallador.app.tn.eda.AbstractEventFactory;
import com.zallador.app.tn.eda.EDAClientInterface;
import com.zallador.app.tn.eda.EdaUtils;
import com.zallador.app.tn.eda.EventTypes;
import com.zallador.app.tn.policies.IInvoker;
import com.zallador.app.tn.policies.eda.EmittableAttributeNameFilter;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.PortalUtils;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.I18NUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static methods and no fields, so no state is shared between calls; each method works
 * on a connection passed in by the caller or taken from Datastore.
 */
public class BDDocAttributeOperations {

	/**
	 * Reads the stored attribute values of several documents into the matching
	 * envelopes of the given map.
	 * 
	 * @param conn
	 * @param doc_ids
	 * @param bizdocsMap
	 * @throws SQLException
	 */
	public static void getAttributeValues(Connection conn, String[] doc_ids, HashMap<String, BizDocEnvelope> bizdocsMap) throws SQLException {
		PreparedStatement dynStmt = null;
		PreparedStatement dynStmt1 = null;
		ResultSet set = null;
		try {
			// retrieve single row attributes
			String prepSql = null;
			// The archive flag from Config picks the statement family for both queries, so
			// single-value rows and list rows come from the same kind of table.
			if(!Config.isMWSArchiveQuery()) {
				prepSql = SQLStatements.getSql("bdda.select.list");
			} else {
				prepSql = SQLStatements.getSql("bdda.archive.select.list");
			}

			// Appends a parenthesised list with one placeholder per id to the configured statement
			// text; for three ids the appended text is " ( ? , ? , ? ) ".
			StringBuffer sql = new StringBuffer();
			sql.append(prepSql);
			sql.append(" ( ");
			int i = 0;
			int last = doc_ids.length;
			for (i = 1; i <= last; i++) {
				sql.append("?");
				if (i != last) {
					sql.append(" , ");
				}
			}
			sql.append(" ) ");

			dynStmt = conn.prepareStatement(sql.toString());
			// JDBC placeholders are 1-based while the array is 0-based, hence i + 1.
			for (i = 0; i < last; i++) {
				SQLWrappers.setCharString(dynStmt, i + 1, doc_ids[i]);
			}
			set = dynStmt.executeQuery();
			BizDocEnvelope doc = null;
			while (set.next()) {
				// Column 1 is the document id, used to find the envelope the row belongs to;
				// columns 2 to 5 are the attribute id, the string value, the number text and the
				// timestamp.
				doc = bizdocsMap.get(set.getString(1));
				String a_id = set.getString(2);
				// Attribute ids that BizDocAttributeStore cannot resolve are logged with message
				// 2190, and their rows are skipped.
				BizDocAttribute a = BizDocAttributeStore.get(a_id, true);
				if (a != null) {
					String a_nm = a.getName();
					String val = set.getString(3);
					// A null string column means the value is in another column: numeric
					// attributes reformat column 4 with the tn.decimalFormatPattern system
					// property, and other attributes take column 4 as text.
					if (val == null) { // this means the value is numeric/date
						if (a.isNumeric()) {
							// numeric
							if (set.getString(4) == null) {
								val = null;
							} else {
								String pattern = System.getProperty("tn.decimalFormatPattern"); //$NON-NLS-1$
								val = I18NUtil.formatNumber(I18NUtil.parseDouble(set.getString(4)), pattern);
							}
						} else {
							// date or additional string values of numeric entry
							val = set.getString(4);
						}
					}
					// A value that is still null after both text columns is read from the
					// timestamp column through Timestamp.toString, and it stays null when that
					// column is null as well.
					if (val == null) {
						// read the date as a timestamp object and convert it to string
						Timestamp ts = set.getTimestamp(5);
						if (ts != null) {
							val = ts.toString();
						}
					}

					// Logs the id, name and value at level 9, then stores the value as a string on
					// the envelope, whatever the attribute's type.
					SystemLog2.log(9, 0, 2189, new String[] { a_id, a_nm, val });
					doc.setStringValue(a_nm, val);
				} else {
					SystemLog2.log(8, 0, 2190, a_id);
				}
			}

			// retrieve array attributes
			prepSql = null;
			if(!Config.isMWSArchiveQuery()) {
				prepSql = SQLStatements.getSql("bdaa.select.list");
			} else {
				prepSql = SQLStatements.getSql("bdaa.archive.select.list");
			}
			// The list query repeats the placeholder list, and ORDER BY 1, 2, 3 sorts rows by
			// document, attribute and position. Each attribute's elements therefore arrive
			// together and in list order, which the grouping loop below depends on.
			StringBuffer sql1 = new StringBuffer();
			sql1.append(prepSql);
			sql1.append(" ( ");
			for (i = 1; i <= last; i++) {
				sql1.append("?");
				if (i != last) {
					sql1.append(" , ");
				}
			}
			sql1.append(" ) ");
			sql1.append(" ORDER BY 1, 2, 3 ");

			dynStmt1 = conn.prepareStatement(sql1.toString());
			for (i = 0; i < last; i++) {
				SQLWrappers.setCharString(dynStmt1, i + 1, doc_ids[i]);
			}
			set = dynStmt1.executeQuery();
			// v collects the elements of the current group, prev_id and prev_Doc identify that
			// group, and a holds its attribute definition.
			Vector v = null; 
			String prev_id = null;
			BizDocEnvelope prev_Doc = null;
			BizDocAttribute a = null;
			boolean attribMissing = false;
			BizDocEnvelope doc1 = null;
			while (set.next()) {
				doc1 = bizdocsMap.get(set.getString(1));
				String a_id = set.getString(2);
				// A new group starts whenever the attribute id or the envelope changes. The
				// finished group goes to setListAttribute only if it gathered elements, so
				// empty-list groups, already set to null, and unresolved groups, with an empty
				// Vector, are never passed on.
				if (!a_id.equals(prev_id) || doc1 != prev_Doc) {
					if (prev_id != null) {
						if (v.size() > 0) {
							setListAttribute(prev_Doc, a, v);
						}
					}
					v = new Vector();
					a = BizDocAttributeStore.get(a_id, true);
					if (a == null) {
						SystemLog2.log(8, 0, 2190, a_id);
						// prev_id is left unchanged here, so each later row of this unknown
						// attribute also takes the new-group branch and is logged again; the
						// continue also skips the update of prev_Doc.
						attribMissing = true;
						continue;
					} else {
						attribMissing = false;
						prev_id = a_id;
						// Position -1 is the marker that the writers store for a null list, so the
						// envelope gets a null list and this group's Vector stays empty. For
						// example, with rows (D1, A1, 0, x), (D1, A1, 1, y) and (D1, A2, -1), A1
						// is set to [x, y] when A2's row arrives, and A2 is set to null.
						if (set.getInt(3) == -1) {
							// empty list
							if (a.isStringList()) {
								doc1.setStringListValue(a.getName(), null);
							}
							if (a.isNumberList()) {
								doc1.setNumberListValue(a.getName(), null);
							}
							if (a.isDateList()) {
								doc1.setDateListValue(a.getName(), null);
							}
						} else {
							// nonempty list; numbers are kept as strings and parsed in setListAttribute
							if (a.isStringList()) {
								v.addElement(set.getString(4));
							}
							if (a.isNumberList()) {
								v.addElement(set.getString(5));
							}
							if (a.isDateList()) {
								v.addElement(set.getTimestamp(6));
							}
						}
					}
				} else {
					// found another element for the same array attribute
					if (attribMissing)
						continue;
					if (a.isStringList()) {
						v.addElement(set.getString(4));
					}
					if (a.isNumberList()) {
						v.addElement(set.getString(5));
					}
					if (a.isDateList()) {
						v.addElement(set.getTimestamp(6));
					}
				}

				// prev_Doc is updated only for rows that reach this point, which lets the envelope
				// check at the top of the loop detect the start of the next document.
				prev_Doc = doc1;
			} // end while loop
			// finish handling last one
			if (v != null) {
				if (v.size() > 0) {
					setListAttribute(prev_Doc, a, v);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			SQLWrappers.close(set);
			SQLWrappers.close(dynStmt);
			SQLWrappers.close(dynStmt1);
		}
	}

	/**
	 * Reads the stored attribute values into the given document
	 * 
	 * @param conn
	 * @param doc
	 * @param archive when not null and archive queries are configured, the single value
	 *            attributes are read from the archive tables
	 * @throws SQLException
	 */
	static void getAttributeValues(Connection conn, BizDocEnvelope doc, String archive) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet set = null;
		try {
			// execute the query
			String docId = doc.getInternalId();
			SystemLog2.log(8, 0, 2188, docId);
			
			// read from the archive tables when archive queries are configured
			if ( archive != null && Config.isMWSArchiveQuery()) {
				stmt = SQLStatements.prepareStatement(conn, "bdda.archive.select");
			}
			else {
				stmt = SQLStatements.prepareStatement(conn, "bdda.select");
			}
			
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, docId);

			set = stmt.executeQuery();
			// copy the values and store a debug message for each attribute
			while (set.next()) {
				// reference the attribute
				String a_id = set.getString(1);
				BizDocAttribute a = BizDocAttributeStore.get(a_id, true);
				if (a != null) {
					String a_nm = a.getName();
					String val = set.getString(2);
					if (val == null) { // this means the value is numeric/date
						if (a.isNumeric()) {
							// numeric
							if (set.getString(3) == null) {
								val = null;
							} else {
								String pattern = System.getProperty("tn.decimalFormatPattern"); //$NON-NLS-1$
								val = I18NUtil.formatNumber(I18NUtil.parseDouble(set.getString(3)), pattern);
							}
						} else {
							// date or additional string values of numeric entry
							val = set.getString(3);
						}
					}
					if (val == null) {
						// read the date as a timestamp object and convert it to string
						if (Config.isMWS() || Config.isMWSArchiveQuery()) {
							val = PortalUtils.getTime(SQLWrappers.getTimestamp(set, 4));
						} else {
							Timestamp ts = set.getTimestamp(4);
							if (ts != null)
								val = ts.toString();
						}
					}
					SystemLog2.log(9, 0, 2189, new String[] { a_id, a_nm, val });
					doc.setStringValue(a_nm, val);
				} else {
					SystemLog2.log(8, 0, 2190, a_id);
				}
			}
			// release the statement
			SQLStatements.releaseStatement(stmt);

			// retrieve any array attributes and copy the values
			if(!Config.isMWSArchiveQuery()) {
				stmt = SQLStatements.prepareStatement(conn, "bdaa.select");
			} else {
				stmt = SQLStatements.prepareStatement(conn, "bdaa.archive.select");
			}
			stmt.clearParameters();
			SQLWrappers.setCharString(stmt, 1, docId);
            
			set = stmt.executeQuery();
			Vector v = null; 
			String prev_id = null;
			BizDocAttribute a = null;
			boolean attribMissing = false;
			// Only the attribute id separates groups here because every row belongs to the one
			// document. The rows of one attribute must arrive together for the grouping to hold,
			// and their order within the group becomes the list order.
			while (set.next()) {
				String a_id = set.getString(1);
				if (!a_id.equals(prev_id)) {
					if (prev_id != null) {
						if (v.size() > 0) {
							setListAttribute(doc, a, v);
						}
					}
					v = new Vector();
					a = BizDocAttributeStore.get(a_id, true);
					if (a == null) {
						SystemLog2.log(8, 0, 2190, a_id);
						attribMissing = true;
						continue;
					} else {
						attribMissing = false;
						prev_id = a_id;
						// Column 2 is the position, and -1 is the null-list marker written by
						// setAttributeValues and addAttributes.
						if (set.getInt(2) == -1) {
							// empty list
							if (a.isStringList()) {
								doc.setStringListValue(a.getName(), null);
							}
							if (a.isNumberList()) {
								doc.setNumberListValue(a.getName(), null);
							}
							if (a.isDateList()) {
								doc.setDateListValue(a.getName(), null);
							}
						} else {
							// nonempty list; numbers are kept as strings and parsed in setListAttribute
							if (a.isStringList()) {
								v.addElement(set.getString(3));
							}
							if (a.isNumberList()) {
								v.addElement(set.getString(4));
							}
							if (a.isDateList()) {
								v.addElement(set.getTimestamp(5));
							}
						}
					}
				} else {
					// found another element for the same array attribute
					if (attribMissing)
						continue;

					if (a.isStringList()) {
						v.addElement(set.getString(3));
					}
					if (a.isNumberList()) {
						v.addElement(set.getString(4));
					}
					if (a.isDateList()) {
						v.addElement(set.getTimestamp(5));
					}
				}
			}
			// finish handling last one
			if (v != null) {
				if (v.size() > 0) {
					setListAttribute(doc, a, v);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			// release the statement
			SQLWrappers.close(set);
			// Releases the list statement; the single-value statement was already released before
			// the list query was prepared.
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Reads the stored attribute values into the given document
	 * 
	 * @param conn
	 * @param doc
	 * @throws SQLException
	 */

	public static void getAttributeValues(Connection conn, BizDocEnvelope doc) throws SQLException {
		// The non-null marker lets the single-value read follow archive configuration; its text is
		// not otherwise used.
		getAttributeValues(conn, doc, "considerArchive");
	}
	
	/**
	 * Write the attribute values into the SQL structures for the given document
	 * <p>
	 * 
	 * @param conn
	 * @param doc
	 * @return Number of attributes written
	 * @throws SQLException
	 */
	public static int setAttributeValues(Connection conn, BizDocEnvelope doc) throws SQLException, ParseException {

		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		try {
			// count is the number of attributes written, so a list attribute counts once however
			// many element rows it adds.
			int count = 0;
			String a_id = null;
			String a_nm = null;
			BizDocAttribute a = null;
			Double d_val;
			Timestamp t_val;
			String[] strList;
			Double[] dblList;
			Timestamp[] dateList;
			// The attributes written are those named by the envelope itself; a null enumeration
			// returns 0 before any statement is prepared.
			Enumeration e = doc.getAttributeNames();
			if (e == null) {
				return count;
			}

			String docId = doc.getInternalId();
			SystemLog2.log(8, 0, 2191, docId);

			// insert each attribute name as a separate row
			stmt = SQLStatements.prepareStatement(conn, "bdda.insert");
			// Both statements gather a batch across the whole loop and run only at the end, so
			// nothing is sent until every attribute is bound. Whether the writes form one
			// transaction depends on the caller's connection.
			stmt2 = SQLStatements.prepareStatement(conn, "bdaa.insert");

			strList = null;
			dblList = null;
			dateList = null;
			while (e.hasMoreElements()) {
				a_nm = (String) e.nextElement();
				// Names unknown to BizDocAttributeStore are logged with message 2106 and skipped,
				// and so are attributes whose definition is not marked persist.
				a = BizDocAttributeStore.getByName(a_nm, true);
				if (a == null) {
					String[] args = { docId, a_nm };
					SystemLog2.logInfo(0, 2106, args);
					continue;
				}
				if (!a.isPersist()) {
					continue;
				}

				a_id = a.getId();
				// A single-value row fills at most one of columns 3 to 5 (string, number,
				// timestamp) and sets the others to null. A null date or a NaN number stores all
				// three as null, which the readers turn back into a null value.
				if (!a.isList()) {
					stmt.clearParameters();
					SQLWrappers.setCharString(stmt, 1, docId);
					SQLWrappers.setCharString(stmt, 2, a_id);
					if (a.isDate()) {
						t_val = doc.getDateValue(a_nm);
						if (t_val == null) {
							stmt.setNull(3, Types.VARCHAR);
							stmt.setNull(4, Types.DOUBLE);
							stmt.setNull(5, Types.TIMESTAMP);
						} else {
							stmt.setNull(3, Types.VARCHAR);
							stmt.setNull(4, Types.DOUBLE);
							stmt.setTimestamp(5, doc.getDateValue(a_nm));
						}
					} else if (a.isNumeric()) {
						d_val = doc.getNumberValue(a_nm);
						if (d_val.isNaN()) {
							stmt.setNull(3, Types.VARCHAR);
							stmt.setNull(4, Types.DOUBLE);
							stmt.setNull(5, Types.TIMESTAMP);
						} else {
							stmt.setNull(3, Types.VARCHAR);
							stmt.setDouble(4, doc.getNumberValue(a_nm));
							stmt.setNull(5, Types.TIMESTAMP);
						}
					} else {
						// String values are bound through setChoppedString keyed by
						// BizDocAttribute.StringValue, unlike list strings, which use plain
						// setString.
						SQLWrappers.setChoppedString(stmt, 3, doc.getStringValue(a_nm), "BizDocAttribute.StringValue");
						stmt.setNull(4, Types.DOUBLE);
						stmt.setNull(5, Types.TIMESTAMP);
					}
					// insert values to memory
					stmt.addBatch();
					count++;
				} else {
					// A null list becomes one row at position -1 with every value column null.
					// Otherwise element i is written at position i, so [a, b] yields rows 0 and 1,
					// and an empty array adds no rows at all.
					if (a.isStringList()) {
						strList = doc.getStringListValue(a_nm);
						if (strList == null) {
							stmt2.clearParameters();
							SQLWrappers.setCharString(stmt2, 1, docId);
							SQLWrappers.setCharString(stmt2, 2, a_id);
							stmt2.setInt(3, -1); // empty list with pos (-1)
							stmt2.setNull(4, Types.VARCHAR);
							stmt2.setNull(5, Types.DOUBLE);
							stmt2.setNull(6, Types.TIMESTAMP);
							// insert values to memory
							stmt2.addBatch();
						} else {
							for (int i = 0; i < strList.length; i++) {
								stmt2.clearParameters();
								SQLWrappers.setCharString(stmt2, 1, docId);
								SQLWrappers.setCharString(stmt2, 2, a_id);
								stmt2.setInt(3, i);
								stmt2.setString(4, strList[i]);
								stmt2.setNull(5, Types.DOUBLE);
								stmt2.setNull(6, Types.TIMESTAMP);
								// insert values to memory
								stmt2.addBatch();
							}
						}
					} else if (a.isNumberList()) {
						dblList = doc.getNumberListValue(a_nm);
						if (dblList == null) {
							stmt2.clearParameters();
							SQLWrappers.setCharString(stmt2, 1, docId);
							SQLWrappers.setCharString(stmt2, 2, a_id);
							stmt2.setInt(3, -1); // empty list with pos (-1)
							stmt2.setNull(4, Types.VARCHAR);
							stmt2.setNull(5, Types.DOUBLE);
							stmt2.setNull(6, Types.TIMESTAMP);
							// insert values to memory
							stmt2.addBatch();
						} else {
							for (int i = 0; i < dblList.length; i++) {
								stmt2.clearParameters();
								SQLWrappers.setCharString(stmt2, 1, docId);
								SQLWrappers.setCharString(stmt2, 2, a_id);
								stmt2.setInt(3, i);
								stmt2.setNull(4, Types.VARCHAR);
								// A null element keeps its position with a null value, and
								// setListAttribute reads it back as null.
								if (dblList[i] == null) {
									stmt2.setNull(5, Types.DOUBLE);
								} else {
									stmt2.setDouble(5, dblList[i]);
								}
								stmt2.setNull(6, Types.TIMESTAMP);
								// insert values to memory
								stmt2.addBatch();
							}
						}
					} else if (a.isDateList()) {
						dateList = doc.getDateListValue(a_nm);
						if (dateList == null) {
							stmt2.clearParameters();
							SQLWrappers.setCharString(stmt2, 1, docId);
							SQLWrappers.setCharString(stmt2, 2, a_id);
							stmt2.setInt(3, -1); // empty list with pos (-1)
							stmt2.setNull(4, Types.VARCHAR);
							stmt2.setNull(5, Types.DOUBLE);
							stmt2.setNull(6, Types.TIMESTAMP);
							// insert values to memory
							stmt2.addBatch();
						} else {
							for (int i = 0; i < dateList.length; i++) {
								stmt2.clearParameters();
								SQLWrappers.setCharString(stmt2, 1, docId);
								SQLWrappers.setCharString(stmt2, 2, a_id);
								stmt2.setInt(3, i);
								stmt2.setNull(4, Types.VARCHAR);
								stmt2.setNull(5, Types.DOUBLE);
								if (dateList[i] == null) {
									stmt2.setNull(6, Types.TIMESTAMP);
								} else {
									stmt2.setTimestamp(6, dateList[i]);
								}
								// insert values to memory
								stmt2.addBatch();
							}
						}
					}
					// A list attribute is counted once here, after all of its element rows have
					// been added to the batch.
					count++;
				}
			}
			// insert values to db
			stmt.executeBatch();
			stmt2.executeBatch();
			return count;
		} finally {
			SQLStatements.releaseStatement(stmt);
			SQLStatements.releaseStatement(stmt2);
		}
	}
	
	/**
	 * Adds the named attributes of the document and emits a document attribute added
	 * event for each one written.
	 * @param doc
	 * @param attributeNames
	 * @param overwrite
	 * @return Number of attributes written
	 * @throws SQLException
	 * @throws ParseException
	 */
	public static int addAttributes(BizDocEnvelope doc, String[] attributeNames, boolean overwrite) throws SQLException,
	ParseException {
		// Takes a connection from Datastore for this call alone, sets no transaction boundaries on
		// it, and closes it in finally whatever the outcome.
		Connection conn = null;
		try {
			conn = Datastore.getConnection();
			return addAttributes(conn, doc, attributeNames, overwrite); 

		} finally {
			SQLWrappers.close(conn);
		}
	}

	/**
   * Write the attribute values into the SQL structures for the given document
   * It would add attributes which are passed in attributeNames
   * If overwrite is true and an insert fails, the stored attribute is removed
   * and written again.
   * <p>
   * @param conn
   * @param doc
   * @param attributeNames
   * @param overwrite
   * @return Number of attributes written
   * @throws SQLException
   */
  private static int addAttributes(Connection conn, BizDocEnvelope doc, String[] attributeNames, boolean overwrite) throws SQLException, ParseException {		
    int count = 0;
    String a_id        = null;
    String a_nm        = null;
    String docId       = null;
    BizDocAttribute a  = null;
    PreparedStatement stmt = null;
    PreparedStatement stmt2 = null; 
    try {
      Timestamp t_val;
      String[] strList;
      Double[] dblList;
      Timestamp[] dateList;

      // The envelope's enumeration serves only as a null check that returns 0; the loop walks
      // attributeNames instead.
      Enumeration e = doc.getAttributeNames();			
      if (e == null) {
        return 0;
      }

      docId = doc.getInternalId();
      SystemLog2.log(8, 0, 2191, docId);

      // insert each attribute name as a separate row
      stmt = SQLStatements.prepareStatement(conn, "bdda.insert");
      stmt2 = SQLStatements.prepareStatement(conn, "bdaa.insert");

      strList = null;
      dblList = null;
      dateList = null;
      for(int attIterator =0 ; attIterator < attributeNames.length ; attIterator++){

        /*
         * attribute names that cannot be resolved are logged and skipped
         */	 
        a_nm = attributeNames[attIterator];
        a = BizDocAttributeStore.getByName(a_nm, true);
        if (a == null) {
          String[] args = {docId, a_nm}; 
          SystemLog2.logInfo(0, 2106, args);
          continue;
        }
        if (!a.isPersist()) {
          continue;
        }

        a_id = a.getId();

        /*
         * If attribute is not list 
         */

        if (!a.isList()) {
          stmt.clearParameters();
          SQLWrappers.setCharString(stmt, 1, docId);
          SQLWrappers.setCharString(stmt, 2, a_id);
          if (a.isDate()) {
            t_val = doc.getDateValue(a_nm);
            if (t_val == null) {
              stmt.setNull(3, java.sql.Types.VARCHAR);
              stmt.setNull(4, java.sql.Types.DOUBLE);
              stmt.setNull(5, java.sql.Types.TIMESTAMP);
            } else {
              stmt.setNull(3, java.sql.Types.VARCHAR);
              stmt.setNull(4, java.sql.Types.DOUBLE);
              stmt.setTimestamp(5, doc.getDateValue(a_nm));
            }
          }else if (a.isNumeric()) {
            double d_val = doc.getNumberValue(a_nm);
            if (Double.isNaN(d_val)) {
              stmt.setNull(3, java.sql.Types.VARCHAR);
              stmt.setNull(4, java.sql.Types.DOUBLE);
              stmt.setNull(5, java.sql.Types.TIMESTAMP);
            } else {
              stmt.setNull(3, java.sql.Types.VARCHAR);
              stmt.setDouble(4, doc.getNumberValue(a_nm));
              stmt.setNull(5, java.sql.Types.TIMESTAMP);  
            }
          } else {
            SQLWrappers.setChoppedString(stmt, 3, doc.getStringValue(a_nm), "BizDocAttribute.StringValue");
            stmt.setNull(4, java.sql.Types.DOUBLE);
            stmt.setNull(5, java.sql.Types.TIMESTAMP);
          }

          // Each single-value row is executed at once rather than batched, so one failing insert
          // does not stop the others, and an event is emitted only after that row's own insert
          // succeeds.
          try{
            stmt.executeUpdate();

            /*
             * After a successful insertion of attribute "Emit Event" 
             */			

            emit(doc,a);
            count++;
          }catch(SQLException se){
            /*
             * The failure is handled and logged here, not rethrown.
             */
            Datastore.handleSQLException(conn, se);
            
            /*
             * if overwrite is true remove the stored attribute and try to add it again.
             */
            if(overwrite){
              // With overwrite set, the stored row is deleted through removeAttribute and this one
              // name is retried with overwrite false. There is therefore at most one retry, a
              // second failure is only logged, and the retry's count is added here.
              removeAttribute(conn, docId, a_id);
              count += addAttributes(conn, doc, new String[]{a_nm}, false);
            }
          }

        }else {
          // The batch is cleared for each attribute, so each list attribute's rows run as their
          // own batch and a failure affects only that attribute.
          stmt2.clearBatch();
          if (a.isStringList()) {
            strList = doc.getStringListValue(a_nm);
            if (strList == null) {
              stmt2.clearParameters();
              SQLWrappers.setCharString(stmt2, 1, docId);
              SQLWrappers.setCharString(stmt2, 2, a_id);
              stmt2.setInt(3, -1); // empty list with pos (-1)
              stmt2.setNull(4, java.sql.Types.VARCHAR);
              stmt2.setNull(5, java.sql.Types.DOUBLE);
              stmt2.setNull(6, java.sql.Types.TIMESTAMP);
              stmt2.addBatch();
            } else {
              for (int i = 0; i < strList.length; i++) {
                stmt2.clearParameters();
                SQLWrappers.setCharString(stmt2, 1, docId);
                SQLWrappers.setCharString(stmt2, 2, a_id);
                stmt2.setInt(3, i);
                stmt2.setString(4, strList[i]);
                stmt2.setNull(5, java.sql.Types.DOUBLE);
                stmt2.setNull(6, java.sql.Types.TIMESTAMP);
                stmt2.addBatch();
              }
            } 
          } else if (a.isNumberList()) {
            dblList = doc.getNumberListValue(a_nm);
            if (dblList == null) {
              stmt2.clearParameters();
              SQLWrappers.setCharString(stmt2, 1, docId);
              SQLWrappers.setCharString(stmt2, 2, a_id);
              stmt2.setInt(3, -1); // empty list with pos (-1)
              stmt2.setNull(4, java.sql.Types.VARCHAR);
              stmt2.setNull(5, java.sql.Types.DOUBLE);
              stmt2.setNull(6, java.sql.Types.TIMESTAMP);
              stmt2.addBatch();
            } else {
              for (int i = 0; i < dblList.length; i++) {
                stmt2.clearParameters();
                SQLWrappers.setCharString(stmt2, 1, docId);
                SQLWrappers.setCharString(stmt2, 2, a_id);
                stmt2.setInt(3, i);
                stmt2.setNull(4, java.sql.Types.VARCHAR);
                if(dblList[i] == null) {
                  stmt2.setNull(5, java.sql.Types.DOUBLE);
                } else {
                  stmt2.setDouble(5, dblList[i]);
                }
                stmt2.setNull(6, java.sql.Types.TIMESTAMP);
                stmt2.addBatch();
              }
            } 
          } else if (a.isDateList()) {
            dateList = doc.getDateListValue(a_nm);
            if (dateList == null) {
              stmt2.clearParameters();
              SQLWrappers.setCharString(stmt2, 1, docId);
              SQLWrappers.setCharString(stmt2, 2, a_id);
              stmt2.setInt(3, -1); // empty list with pos (-1)
              stmt2.setNull(4, java.sql.Types.VARCHAR);
              stmt2.setNull(5, java.sql.Types.DOUBLE);
              stmt2.setNull(6, java.sql.Types.TIMESTAMP);
              stmt2.addBatch();
            } else {
              for (int i = 0; i < dateList.length; i++) {
                stmt2.clearParameters();
                SQLWrappers.setCharString(stmt2, 1, docId);
                SQLWrappers.setCharString(stmt2, 2, a_id);
                stmt2.setInt(3, i);
                stmt2.setNull(4, java.sql.Types.VARCHAR);
                stmt2.setNull(5, java.sql.Types.DOUBLE);
                if(dateList[i] == null) {
                  stmt2.setNull(6, java.sql.Types.TIMESTAMP);
                } else{
                  stmt2.setTimestamp(6, dateList[i]);
                }
                stmt2.addBatch();
              }
            }
          }
          // Follows the same rules as the single-value branch: an event only after success, and a
          // single delete-and-retry when overwrite is set.
          try{
            stmt2.executeBatch();
            /*
             * After a successful insertion of attribute "Emit Event" 
             */
            emit(doc,a);
            count++;
          }catch(SQLException se){
            Datastore.handleSQLException(conn, se);
            if(overwrite){
              removeAttribute(conn, docId, a_id);
              count += addAttributes(conn, doc, new String[]{a_nm}, false);
            }
          }
        }
      } 
      return count;
    } finally {
      SQLStatements.releaseStatement(stmt);
      SQLStatements.releaseStatement(stmt2);
    }
  }
  
  
  /**
	 * Deletes the stored value of one attribute of a document. This is used by 
	 * addAttributes (overwrite)
	 * @param conn
	 * @param docId
	 * @param a_id
	 * @throws SQLException
	 */
	public static void removeAttribute(Connection conn, String docId, String a_id) throws SQLException {
	  // Binds the document id and then the attribute id to the configured delete statement, and
	  // releases the statement even when the update throws.
	  PreparedStatement stmt = null;
	  try{
	    stmt = SQLStatements.prepareStatement(conn, "bdda.delete.attribute");
	    SQLWrappers.setCharString(stmt, 1, docId);
	    SQLWrappers.setCharString(stmt, 2, a_id);
	    stmt.executeUpdate();
	  }finally{
	    SQLStatements.releaseStatement(stmt);
    }
	}

	  /**
	   * Write the attribute values into the SQL structures for the given document
	   * It would remove existing attributes and add passed ones. Purge is done inside a transaction.
	   * <p>
	   * @param doc
	   * @return Number of attributes written
	   * @throws SQLException
	   */
	public static int updateAttributeValues(BizDocEnvelope doc) throws SQLException, ParseException {
	  int count = 0;
	  Connection conn = null;
	  PreparedStatement stmt = null;

	  boolean ok = false;
	  try {
	    String did = doc.getInternalId();
	    SystemLog2.log(8, 0, 2192, did);

	    conn = Datastore.getConnection();
	    // Auto-commit is turned off so the two purges and the rewrite commit or roll back
	    // together; it is turned back on before the connection is released.
	    conn.setAutoCommit(false); // begin transaction

	    // purge attributes
	    stmt = SQLStatements.prepareStatement(conn, "bdda.delete");
	    stmt.clearParameters();
	    SQLWrappers.setCharString(stmt, 1, did);
	    // The number of deleted rows is logged at level 9 with messages 2193 and 2194; count is
	    // later replaced by the number of attributes written.
	    count = stmt.executeUpdate();
	    SystemLog2.log(9, 0, 2193, new String[] { did, Integer.toString(count) });
	    // Released here because stmt is reassigned for the second purge; the finally block
	    // releases only that second statement.
	    SQLStatements.releaseStatement(stmt);

	    // purge array attributes
	    stmt = SQLStatements.prepareStatement(conn, "bdaa.delete");
	    SQLWrappers.setCharString(stmt, 1, did);
	    count = stmt.executeUpdate();
	    SystemLog2.log(9, 0, 2194, new String[] { did, Integer.toString(count) });

	    // Runs on the same connection, so the rewrite is part of the transaction opened above.
	    count = setAttributeValues(conn, doc); // could throw sql exception or parse exception

	    // ok is set only after every step has succeeded; the finally block commits and emits when
	    // it is true and rolls back otherwise.
	    ok = true;

	    return count;
	  } catch (SQLException sqlex) {
	    if (conn != null) {
	      conn.rollback();
	    }
	    // After the rollback, the error is passed to Datastore.handleSQLException and then
	    // rethrown to the caller.
	    conn = Datastore.handleSQLException(conn, sqlex);
	    throw sqlex;
	  } catch (ParseException p) {
	    if (conn != null) {
	      conn.rollback();
	    }
	    conn = Datastore.handleSQLException(conn, p);
	    throw p;
	  } finally {
	    SQLStatements.releaseStatement(stmt);
	    if (conn != null) {
	      if (ok) {
	        conn.commit();
	        // Events are emitted only after the commit, so none are published for a rolled-back
	        // update; emit catches its own exceptions, so a publish failure cannot change the
	        // result.
	        emit(doc);
	      } else {
	        conn.rollback();
	      }
	      conn.setAutoCommit(true);
	      Datastore.releaseConnection(conn);
	    }
	  }
	}

	/**
	 * Publishes one attribute-added event for each attribute name on the envelope that resolves in
	 * BizDocAttributeStore, while EdaUtils.isTransactionEventsPublishable holds and the name
	 * passes EmittableAttributeNameFilter. Any exception is logged with message 2020 and
	 * swallowed, so the caller never sees it.
	 */
	private static void emit(BizDocEnvelope doc){
	  try{ 
	    // One timestamp and one factory are shared by every event published in this pass.
	    Timestamp eventTimestamp = new Timestamp(System.currentTimeMillis());
	    Enumeration e = doc.getAttributeNames();
	    AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.DocumentAttributeAddedEventType);
	    IInvoker<Boolean,String> filter = new EmittableAttributeNameFilter();
	    while (e.hasMoreElements()) {
	      String a_nm = (String) e.nextElement();
	      BizDocAttribute attr = BizDocAttributeStore.getByName(a_nm, true);
	      if (attr != null && EdaUtils.isTransactionEventsPublishable() && filter.invoke(attr.getName())) {
          EDAClientInterface.publish(instance, doc, attr, eventTimestamp);          
	      }
	    }
	  } 
	  catch (Exception e) {
	    SystemLog2.logError(2, 2020);
	    SystemLog2.logError(e.getLocalizedMessage());
	  }

	}

	/**
	 * Single-attribute counterpart used by addAttributes after each successful insert. It takes
	 * the given definition instead of looking it up, and it also logs and swallows any exception.
	 */
	private static void emit(BizDocEnvelope doc, BizDocAttribute attr){
	  try{ 
	    Timestamp eventTimestamp = new Timestamp(System.currentTimeMillis());
	    AbstractEventFactory instance = AbstractEventFactory.createFactory(EventTypes.DocumentAttributeAddedEventType);
	    IInvoker<Boolean,String> filter = new EmittableAttributeNameFilter();
	    if (EdaUtils.isTransactionEventsPublishable() && filter.invoke(attr.getName())) {
	      EDAClientInterface.publish(instance, doc, attr, eventTimestamp);          
	    }
	  }
	  catch (Exception e) {
      SystemLog2.logError(2, 2020);
	    SystemLog2.logError(e.getLocalizedMessage());
	  }
	}

	/**
	 * Rewrites the envelope's sender and receiver ids, document, group and conversation ids,
	 * routing and user status on the row keyed by the internal id, which is bound last at position
	 * 8. Returns false when the update matched no row.
	 */
	public static boolean updateSystemAttributes(BizDocEnvelope doc) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			String doc_id = doc.getInternalId();
			SystemLog2.log(8, 0, 2195, doc_id);

			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, "bd.update.sysattrs");
			SQLWrappers.setCharString(stmt, 1, doc.getSenderId());
			SQLWrappers.setCharString(stmt, 2, doc.getReceiverId());
			// The chopped strings are keyed by the BizDoc column they fill, such as
			// BizDoc.NativeID for the document id.
			SQLWrappers.setChoppedString(stmt, 3, doc.getDocumentId(), "BizDoc.NativeID");
			SQLWrappers.setChoppedString(stmt, 4, doc.getGroupId(), "BizDoc.GroupID");
			SQLWrappers.setChoppedString(stmt, 5, doc.getConversationId(), "BizDoc.ConversationID");
			SQLWrappers.setChoppedString(stmt, 6, doc.getSystemStatus(), "BizDoc.RoutingStatus");
			SQLWrappers.setChoppedString(stmt, 7, doc.getUserStatus(), "BizDoc.UserStatus");
			SQLWrappers.setCharString(stmt, 8, doc_id);
			int count = stmt.executeUpdate();
			if (count == 0) 
			    return false;
			else 
			    return true;
		} catch (SQLException sqlex) {
			// The error goes through Datastore.handleSQLException and is rethrown; the statement
			// and connection are released in finally either way.
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} finally {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		
	}

	/**
	 * Converts a Vector gathered by a reader into the typed array for a: strings and timestamps
	 * are copied as they are, and number text is parsed. For example, v = ["1.5", null, ""] gives
	 * the number list [1.5, null, null].
	 */
	private static void setListAttribute(BizDocEnvelope doc, BizDocAttribute a, Vector v) {
		if (a.isStringList()) {
			String[] strList = new String[v.size()];
			v.toArray(strList);
			doc.setStringListValue(a.getName(), strList);
		}
		if (a.isNumberList()) {
			Double[] dblList = new Double[v.size()];
			String val = null;
			for (int i = 0; i < v.size(); i++) {
				val = (String) v.elementAt(i);
				// if value was null don't set a Double
				if (val == null || val.length() == 0)
					dblList[i] = null;
				else
					dblList[i] = new Double(val);
			}
			doc.setNumberListValue(a.getName(), dblList);
		}
		if (a.isDateList()) {
			Timestamp[] dateList = new Timestamp[v.size()];
			v.toArray(dateList);
			doc.setDateListValue(a.getName(), dateList);
		}
	}

	/**
	 * Executes the query and returns the result set, statement and connection, which the
	 * caller uses to build its results and then releases.
	 * 
	 * @param code
	 * @param parameters
	 * @return
	 * @throws SQLException
	 * @throws ServiceException
	 */
	public static List<Object> getDocumentQueryResults(String code, List<Object> parameters) throws SQLException, ServiceException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// On success the list holds the result set, statement and connection, in that order. The
		// caller owns all three and must release them, as getDocQueryResults does.
		List<Object> list = new ArrayList<Object>();
		try {
			conn = Datastore.getConnection();
			stmt = SQLStatements.prepareStatement(conn, code);
			int i = 0;
			// Parameters bind in list order starting at 1. For example, ["A", 5, ts] binds
			// setString at 1, setInt at 2 and setTimestamp at 3.
			for (Iterator<Object> iterator = parameters.iterator(); iterator.hasNext();) {
				i++;
				Object object = iterator.next();
				if (object instanceof String) {
					String new_name = (String) object;
					SQLWrappers.setString(stmt, i, new_name);
				} else if (object instanceof Integer) {
					Integer new_name = (Integer) object;
					stmt.setInt(i, new_name);
				} else if (object instanceof Timestamp) {
					Timestamp new_name = (Timestamp) object;
					SQLWrappers.setTimestamp(stmt, i, new_name);
				} else {
					// Any other parameter type raises a ServiceException with message 1023, which
					// the Throwable handler below releases resources for and wraps in another
					// ServiceException.
					throw new ServiceException(SystemLog2.serverFormat(1, 1023));
				}
			}
			rs = stmt.executeQuery();
		} catch (SQLException sqlex) {
			conn = Datastore.handleSQLException(conn, sqlex);
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
			throw sqlex;
		} catch(Throwable t) {
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
			throw new ServiceException(t);
		}
		finally {
			// Only non-null objects are added, so after a successful query all three are present.
			if (rs != null) {
				list.add(rs);
			}
			if (stmt != null) {
				list.add(stmt);
			}
			if (conn != null) {
				list.add(conn);
			}
		}
		return list;
	}

	public static List<IData> getDocQueryResults(String code, List<Object> parameters) throws SQLException, ServiceException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<IData> resultList = new ArrayList<IData>();
		
		try {
			List<Object> dbObjects = getDocumentQueryResults(code, parameters);
			
			// Indexes 0, 1 and 2 follow the order in which getDocumentQueryResults adds the result
			// set, statement and connection.
			rs = (ResultSet) dbObjects.get(0);
			stmt = (PreparedStatement) dbObjects.get(1);
			conn = (Connection) dbObjects.get(2);
			
			if (rs != null) {
				while (rs.next()) {
					// Each row becomes an IData with the keys DocID and UserStatus, read from
					// columns with those labels, so the configured query must select both.
					String docId = rs.getString("DocID");
					String userStatus = rs.getString("UserStatus");
					IData iData = IDataFactory.create();
					ValuesEmulator.put(iData, "DocID", docId);
					ValuesEmulator.put(iData, "UserStatus", userStatus);
					resultList.add(iData);
				}
			}
		} catch (SQLException sqlex) {
			throw sqlex;
		} finally {
			// The result set, statement and connection obtained above are released here whether or
			// not reading succeeded.
			if(rs!=null){
				rs.close();
			}
			SQLStatements.releaseStatement(stmt);
			Datastore.releaseConnection(conn);
		}
		return resultList;
	}
}
