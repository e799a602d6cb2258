/*
 * Reads, writes and deletes profile field definitions in the database and turns each result row
 * into a ProfileFieldMetaData object. Many operations come in pairs: one borrows a connection from
 * Datastore, calls the Connection-taking variant, passes any SQLException through
 * Datastore.handleSQLException before rethrowing, and releases the connection in finally. The
 * Connection variant prepares a named statement from SQLStatements and releases it itself. Every
 * select maps the same column layout: columns 1 to 11 hold common attributes, and 12 to 14 are
 * read only for rows with an empty table, which mark the definition as extended. Add, update and
 * hard delete stamp the object with an action and timestamp, then pass it to ClusterSyncUtil under
 * the key "MD".
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.ProfileFieldMetaData;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.util.ClusterSyncUtil;
import com.wm.app.tn.util.I18NUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Performs DB CRUD operations for the {@link ProfileFieldMetaData}.
 */
public class ProfileFldDefOps {

    /**
     * Label bundle shared by every lookup that turns a stored field name into a display name; it
     * stays null if the static block below cannot find the bundle.
     */
    public static ResourceBundle fldNames = null;
    static {
        try {
            // The Datastore locale picks the bundle variant, with ResourceBundle falling back to
            // less specific locales when no exact match exists.
            Locale loc = Datastore.getLocale();
            SystemLog2.log(6, 2, 2011, loc.toString());
            fldNames = ResourceBundle.getBundle("com.wm.app.tn.resources.TNLabelsRes", loc);
        } catch (MissingResourceException mre) {
            // A missing bundle is only logged, so the class still loads and the name lookups later
            // in this class run against a null fldNames.
            SystemLog2.logError(mre);
        }
    }

    /**
     * Because the Connection variant fills a Vector before returning, the enumeration stays usable
     * after the connection is released in finally.
     */
    public static Enumeration getGroupFieldDefs(int groupID, boolean extended, boolean deleted)
            throws SQLException, ProfileStoreException {
        Connection conn = null;
        Enumeration en = null;

        try {
            conn = Datastore.getConnection();
            en = getGroupFieldDefs(conn, groupID, extended, deleted);
        } catch (SQLException sqlex) {
            // The connection returned by handleSQLException replaces conn, so the finally block
            // releases whatever that call hands back and skips the release when it returns null.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return en;
    }

    /**
     * Chooses the extended or standard definition query and binds the group id and deleted flag
     * the same way for both. All rows are copied into a Vector, so closing the result set in
     * finally does not affect the returned enumeration, and no matching rows give an empty
     * enumeration rather than null.
     */
    public static Enumeration getGroupFieldDefs(Connection conn, int groupID, boolean extended, boolean deleted)
            throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Vector        defs = new Vector();

        try {
            if (extended) {
                stmt = SQLStatements.prepareStatement(conn, "pro.select.extflddefs");
                stmt.setInt(1, groupID);
                SQLWrappers.setBoolean(stmt, 2, deleted);
            } else {
                stmt = SQLStatements.prepareStatement(conn, "pro.select.stdflddefs");
                stmt.setInt(1, groupID);
                SQLWrappers.setBoolean(stmt, 2, deleted);
            }

            rs=stmt.executeQuery();

            while (rs.next()) {
                ProfileFieldMetaData  pfmd=new ProfileFieldMetaData();

                pfmd.setFieldID(rs.getString(1));
                String name = rs.getString(2);
                // A null name leaves the field name unset; otherwise it is trimmed first so that
                // stored padding does not stop a bundle key from matching, e.g. "Foo  " is looked
                // up as "Foo".
                if (name != null) {
                    name = name.trim();
                    String n = null;
                    try {
                        // getString throws MissingResourceException for an unknown key, which
                        // leaves n null so the trimmed stored name is kept.
                        n = fldNames.getString(name);
                    } catch (MissingResourceException ignore) { /*may have a user-defined fld name*/ }
                    pfmd.setFieldName(n==null?name:n);
                }
                pfmd.setTable(rs.getString(3));
                pfmd.setColumn(rs.getString(4));
                pfmd.setRegistration(SQLWrappers.getBoolean(rs, 5));
                pfmd.setRequired(SQLWrappers.getBoolean(rs, 6));
                pfmd.setMaxLength(rs.getInt(7));
                pfmd.setGroupID(rs.getShort(8));
		// The group name comes from LookupStore keyed by the group id as a decimal string, so a
		// short of 6 is looked up as "6".
		pfmd.setGroupName(LookupStore.getFieldGrpName(String.valueOf((int)rs.getShort(8))));
                pfmd.setDatatype(rs.getString(9));
                pfmd.setDescription(rs.getString(10));
                pfmd.setDisplayable(SQLWrappers.getBoolean(rs, 11));

                // An empty or null table is the sole test for an extended field; only those rows
                // read valid values, default value and the deleted flag, and a true column 14
                // triggers delete(), the same call safeDeleteFieldDefinition makes before
                // persisting isDeleted().
                if (pfmd.getTable() == null || pfmd.getTable().length() == 0) {
                    pfmd.setExtended(true);
                    pfmd.setValidValues (rs.getString(12));
                    pfmd.setDefaultValue(rs.getString(13));
                    if (SQLWrappers.getBoolean(rs, 14)) pfmd.delete();
                } else {
                    pfmd.setExtended(false);
                }

                defs.addElement(pfmd);
            }
        } finally {
            if (rs != null)
                rs.close();
            // The statement is released after the result set is closed, whether the loop finished
            // or threw.
            SQLStatements.releaseStatement(stmt);
        }
        return defs.elements();
    }

    /**
     * Single-connection wrapper around the name lookup; it returns null when no definition has
     * that name.
     */
    public static ProfileFieldMetaData getFieldDefinition(String name)
            throws SQLException, ProfileStoreException {
        Connection conn = null;
        ProfileFieldMetaData md;

        try {
            conn = Datastore.getConnection();
            md = getFieldDefinition(conn, name);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return md;
    }

    /**
     * Gets the ProfileFieldMetaData object based on fieldName and groupId
     * @param name - the field Name
     * @param grpId - the group ID
     * @return the ProfileFieldMetaData object
     */
    public static ProfileFieldMetaData getFldDefinition(String name, String grpId)
        throws SQLException, ProfileStoreException {
    	Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        ProfileFieldMetaData pfmd = null;
        try{
	        conn = Datastore.getConnection();
	        // Queries by name and group together, unlike the name-only lookup that binds the name
	        // into both parameters.
	        stmt = SQLStatements.prepareStatement(conn, "pro.select.extfielddef");
	        stmt.setString(1,name);
	        // Integer.parseInt throws NumberFormatException for a null or non-numeric grpId; that
	        // is not an SQLException, so it bypasses the catch, but finally still releases the
	        // statement and connection.
	        stmt.setInt(2, Integer.parseInt(grpId));
	        rs = stmt.executeQuery();

	        // Only the first matching row is used, and pfmd stays null when nothing matches.
	        if (rs.next()) {
	            pfmd = new ProfileFieldMetaData();

	            pfmd.setFieldID(rs.getString(1));
	            // The stored name is kept as is here; unlike getFieldDefinition, it is not trimmed
	            // or translated through fldNames.
	            pfmd.setFieldName(rs.getString(2));
	            pfmd.setTable(rs.getString(3));
	            pfmd.setColumn(rs.getString(4));
	            pfmd.setRegistration(SQLWrappers.getBoolean(rs,5));
	            pfmd.setRequired(SQLWrappers.getBoolean(rs,6));
	            pfmd.setMaxLength(rs.getInt(7));
	            pfmd.setGroupID(rs.getShort(8));
	  	    pfmd.setGroupName(LookupStore.getFieldGrpName(String.valueOf((int)rs.getShort(8))));
	            pfmd.setDatatype(rs.getString(9));
	            pfmd.setDescription(rs.getString(10));
	            pfmd.setDisplayable(SQLWrappers.getBoolean(rs,11));

	            if (pfmd.getTable()==null || pfmd.getTable().length()==0) {
	                pfmd.setExtended(true);
	                pfmd.setValidValues (rs.getString(12));
	                pfmd.setDefaultValue(rs.getString(13));
	                if (SQLWrappers.getBoolean(rs, 14)) pfmd.delete();
	            } else {
	                pfmd.setExtended(false);
	            }
	        }
        } catch (SQLException sqlex) {
            // The connection returned by handleSQLException is the one finally releases.
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (rs != null) {
            	rs.close();
            }
            SQLStatements.releaseStatement(stmt);
            if (conn != null) {
            	Datastore.releaseConnection(conn);
    		}
        }
        return pfmd;
    }

    /**
     * Query on the profileField id and returns a ProfileFieldMetaData object.
     *
     * @param fieldId -- a profileField ID.
     * @return a ProfileFieldMetaData object.
     * @throws SQLException
     * @throws ProfileStoreException
     */
    public static ProfileFieldMetaData getFieldDefFromId(String fieldId) throws SQLException, ProfileStoreException {
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        ProfileFieldMetaData pfmd = null;
        try{
            conn = Datastore.getConnection();
            // Looks up a single definition by its id and returns null when no row matches; as in
            // getFldDefinition, the name is not localized.
            stmt = SQLStatements.prepareStatement(conn, "pro.select.extflddef.id");
            stmt.setString(1,fieldId);
            rs = stmt.executeQuery();

            if (rs.next()) {
                pfmd = new ProfileFieldMetaData();

                pfmd.setFieldID(rs.getString(1));
                pfmd.setFieldName(rs.getString(2));
                pfmd.setTable(rs.getString(3));
                pfmd.setColumn(rs.getString(4));
                pfmd.setRegistration(SQLWrappers.getBoolean(rs,5));
                pfmd.setRequired(SQLWrappers.getBoolean(rs,6));
                pfmd.setMaxLength(rs.getInt(7));
                pfmd.setGroupID(rs.getShort(8));
                pfmd.setGroupName(LookupStore.getFieldGrpName(String.valueOf((int)rs.getShort(8))));
                pfmd.setDatatype(rs.getString(9));
                pfmd.setDescription(rs.getString(10));
                pfmd.setDisplayable(SQLWrappers.getBoolean(rs,11));

                if (pfmd.getTable()==null || pfmd.getTable().length()==0) {
                    pfmd.setExtended(true);
                    pfmd.setValidValues (rs.getString(12));
                    pfmd.setDefaultValue(rs.getString(13));
                    // A true deleted column calls delete() so callers see the stored soft-delete
                    // state.
                    if (SQLWrappers.getBoolean(rs, 14)) pfmd.delete();
                } else {
                    pfmd.setExtended(false);
                }
            }
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            SQLStatements.releaseStatement(stmt);
            if (conn != null) {
                Datastore.releaseConnection(conn);
            }
        }
        return pfmd;
    }

    /**
     * Looks up by name on the caller's connection, which the caller keeps owning. Only the first
     * row is mapped, the name is trimmed and translated through fldNames, and null is returned
     * when no row matches.
     */
    public static ProfileFieldMetaData getFieldDefinition(Connection conn, String name)
        throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProfileFieldMetaData pfmd = null;
        try {
            stmt=SQLStatements.prepareStatement(conn, "pro.select.extflddef");
            // The same name is bound to parameters 1 and 2, each with a different trailing flag,
            // whose effect lies inside SQLWrappers.
            SQLWrappers.setString(stmt, 1, name, (short) 1);
            SQLWrappers.setString(stmt, 2, name, (short) 2);
            rs=stmt.executeQuery();

            if (rs.next()) {
                pfmd=new ProfileFieldMetaData();

                pfmd.setFieldID(rs.getString(1));
                String pfmdName = rs.getString(2);
                if (pfmdName != null) {
                    pfmdName = pfmdName.trim();
                    String n = null;
                    try {
                        n = fldNames.getString(pfmdName);
                    } catch (MissingResourceException ignore) { /*may have a user-defined fld name*/ }
                    pfmd.setFieldName(n==null?pfmdName:n);
                }
                pfmd.setTable(rs.getString(3));
                pfmd.setColumn(rs.getString(4));
                pfmd.setRegistration(SQLWrappers.getBoolean(rs, 5));
                pfmd.setRequired(SQLWrappers.getBoolean(rs, 6));
                pfmd.setMaxLength(rs.getInt(7));
                pfmd.setGroupID(rs.getShort(8));
		pfmd.setGroupName(LookupStore.getFieldGrpName(String.valueOf((int)rs.getShort(8))));
                pfmd.setDatatype(rs.getString(9));
                pfmd.setDescription(rs.getString(10));
                pfmd.setDisplayable(SQLWrappers.getBoolean(rs, 11));

                if (pfmd.getTable() == null || pfmd.getTable().length() == 0) {
                    pfmd.setExtended(true);
                    pfmd.setValidValues (rs.getString(12));
                    pfmd.setDefaultValue(rs.getString(13));
                    if (SQLWrappers.getBoolean(rs, 14)) pfmd.delete();
                } else {
                    pfmd.setExtended(false);
                }
            }
        } finally {
            // The caller's connection is left open; only the result set and statement are closed
            // here.
            if (rs != null)
                rs.close();
            SQLStatements.releaseStatement(stmt);
        }
        return pfmd;
    }

    /**
     * Get field definition object given the table and column info (for standard fields)
     *
     * @param table the table the fields belongs to
     * @param column the column name in the table
     * @return the field definition object representing this field
     *
     * @exception SQLException if a database error occurs
     * @exception ProfileStoreException if a ProfileStore specific related error occur
     **/
    public static ProfileFieldMetaData getFieldDefinition(String table, String column)
        throws SQLException, ProfileStoreException {
        Connection conn = null;
        ProfileFieldMetaData md;

        try {
            conn = Datastore.getConnection();
            md = getFieldDefinition(conn, table, column);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return md;
    }

    /**
     * Resolves a standard field by table and column. The table name first selects a fixed group
     * id, so Contact maps to 2 and Address to 6, and an unknown table throws ProfileStoreException
     * before any statement is prepared.
     */
    public static ProfileFieldMetaData getFieldDefinition(Connection conn, String table, String column)
        throws SQLException, ProfileStoreException {
        // The -1 start value never reaches the query, because every path that leaves it unchanged
        // throws.
        short groupID = -1;

        // map the standard table name to its field group
        if      (I18NUtil.isEqual(table, "Partner"))      { groupID = 1; }
        else if (I18NUtil.isEqual(table, "Contact"))      { groupID = 2; }
        else if (I18NUtil.isEqual(table, "Address"))      { groupID = 6; }
        else if (I18NUtil.isEqual(table, "Destination"))  { groupID = 3; }
        else if (I18NUtil.isEqual(table, "PartnerID"))    { groupID = 5; }
        else
            throw new ProfileStoreException(SystemLog2.clientFormat(0, 2008, table));

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProfileFieldMetaData pfmd = null;
        try {
            stmt=SQLStatements.prepareStatement(conn, "pro.select.stdflddef");
            SQLWrappers.setString(stmt, 1, table);
            SQLWrappers.setString(stmt, 2, column);
            // Binding the group id as well limits the match to the table and column pair within
            // the group derived above.
            stmt.setShort(3, groupID);
            rs=stmt.executeQuery();

            // Only the first row is mapped; null is returned if the table, column and group find
            // nothing.
            if (rs.next()) {
                pfmd=new ProfileFieldMetaData();
                pfmd.setFieldID(rs.getString(1));
                String name = rs.getString(2);
                if (name != null) {
                    name = name.trim();
                    String n = null;
                    try {
                        n = fldNames.getString(name);
                    } catch (MissingResourceException ignore) { /*may have a user-defined fld name*/ }
                    pfmd.setFieldName(n==null?name:n);
                }
                pfmd.setTable(rs.getString(3));
                pfmd.setColumn(rs.getString(4));
                pfmd.setRegistration(SQLWrappers.getBoolean(rs, 5));
                pfmd.setRequired(SQLWrappers.getBoolean(rs, 6));
                pfmd.setMaxLength(rs.getInt(7));
                pfmd.setGroupID(rs.getShort(8));
                pfmd.setGroupName(LookupStore.getFieldGrpName(String.valueOf((int)rs.getShort(8))));
                pfmd.setDatatype(rs.getString(9));
                pfmd.setDescription(rs.getString(10));
                pfmd.setDisplayable(SQLWrappers.getBoolean(rs, 11));

                if (pfmd.getTable() == null || pfmd.getTable().length() == 0) {
                    pfmd.setExtended(true);
                    pfmd.setValidValues (rs.getString(12));
                    pfmd.setDefaultValue(rs.getString(13));
                    if (SQLWrappers.getBoolean(rs, 14)) pfmd.delete();
                } else {
                    pfmd.setExtended(false);
                }
            }
        } finally {
            if (rs != null)
                rs.close();
            SQLStatements.releaseStatement(stmt);
        }
        return pfmd;
    }

    /**
     * The Connection variant wraps statement errors in ProfileStoreException, so this catch mainly
     * sees SQLExceptions raised before the insert, from getConnection or from the group check.
     */
    public static void addFieldDefinition(ProfileFieldMetaData md)
            throws SQLException, ProfileStoreException {
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            addFieldDefinition(conn, md);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }
    }

    public static void addFieldDefinition(Connection conn, ProfileFieldMetaData md)
            throws SQLException, ProfileStoreException {
        // A null id is replaced by Counter.next() and written back into md, so the caller sees the
        // generated id; an empty string id is kept as is.
        String id = md.getFieldID();
        //Assign an Id if not already done
        if (id == null) {
            id = Counter.next();
            md.setFieldID(id);
        }

        // Ensure the grouped id is a valid one (ie. exists)
        int groupID = md.getGroupID();
        // The group must exist before anything is inserted; otherwise a ProfileStoreException
        // carries the group id and no row is written.
        if (ProfileChecker.groupExists(conn, groupID) == false) {
            throw (new ProfileStoreException(SystemLog2.clientFormat(3, 4113, Integer.toString(groupID))));
        }

        int     rows;
        PreparedStatement stmt = null;

        try {
            stmt=SQLStatements.prepareStatement(conn, "pro.insert.flddef");
            // The fourteen parameters are positional and must stay in the order the
            // "pro.insert.flddef" statement expects; the field id goes first here, while the
            // update puts it last.
            SQLWrappers.setCharString(stmt, 1, id);
            SQLWrappers.setCharString(stmt, 2, md.getFieldName(), (short) 1);
            SQLWrappers.setBoolean(stmt, 3, md.isRegistration());
            SQLWrappers.setBoolean(stmt, 4, md.isRequired());
            SQLWrappers.setChoppedString(stmt, 5, md.getDatatype(), "ProfileField.DataType");
            SQLWrappers.setString(stmt, 6, md.getValidValueString(), (short) 2);
            SQLWrappers.setChoppedString(stmt, 7, md.getDefaultValue(), "ProfileField.DefaultValue", (short) 2);
            SQLWrappers.setChoppedString(stmt, 8, md.getTable(), "ProfileField.ProfileTbl");
            SQLWrappers.setChoppedString(stmt, 9, md.getColumn(), "ProfileField.ProfileCol");
            SQLWrappers.setBoolean(stmt, 10, md.isDeleted());
            stmt.setInt(11, groupID);
            stmt.setInt(12, md.getMaxLength());
            SQLWrappers.setChoppedString(stmt, 13, md.getDescription(), "ProfileField.Description", (short) 1);
            SQLWrappers.setBoolean(stmt,14, md.isDisplayable());
            rows=stmt.executeUpdate();

            // A zero row count raises an error before stamping or notifying, so the cluster is
            // told only about inserts that wrote a row.
            if (rows==0)
                throw new ProfileStoreException(SystemLog2.clientFormat(0, 2012));
            // setActionTimestamp changes md in place and returns it, so the reassignment keeps the
            // same object, now carrying action "Add" and a fresh timestamp.
            md=setActionTimestamp(md, "Add");

            // The changed object is wrapped in an IData under "MD" and sent with the same
            // notification code used by update and delete; the action recorded on md is what tells
            // those cases apart.
            IData in = IDataFactory.create();
            in.getCursor().insertAfter("MD", md);
            ClusterSyncUtil.notifyChange(26,in);
        } catch (SQLException e) {
            // Only SQLExceptions are wrapped here; the ProfileStoreException for zero rows is not
            // caught and propagates unchanged.
            throw(new ProfileStoreException(SystemLog2.clientFormat(3, 4425), e));
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Single-connection wrapper; statement failures reach the caller as ProfileStoreException, not
     * SQLException.
     */
    public static void updateFieldDefinition(ProfileFieldMetaData md)
        throws SQLException, ProfileStoreException {
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            updateFieldDefinition(conn, md);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }
    }

    /**
     * Rewrites every stored attribute of an existing definition, matched by field id, which is
     * bound last as parameter 13. The same group check as the insert runs first.
     */
    public static void updateFieldDefinition(Connection conn, ProfileFieldMetaData md)
        throws SQLException, ProfileStoreException {

        // Ensure the grouped id is a valid one (ie. exists)
        int groupID = md.getGroupID();
        if (ProfileChecker.groupExists(conn, groupID) == false) {
            throw (new ProfileStoreException(SystemLog2.clientFormat(3, 4113, Integer.toString(groupID))));
        }

        int           rows;
        PreparedStatement stmt = null;

        try {
            stmt=SQLStatements.prepareStatement(conn, "pro.updt.flddef");
            SQLWrappers.setCharString(stmt, 1, md.getFieldName(), (short) 1);
            SQLWrappers.setBoolean(stmt,2, md.isRegistration());
            SQLWrappers.setBoolean(stmt,3, md.isRequired());
            SQLWrappers.setChoppedString(stmt, 4, md.getDatatype(), "ProfileField.DataType");
            SQLWrappers.setString(stmt, 5, md.getValidValueString(), (short) 2);
            SQLWrappers.setChoppedString(stmt, 6, md.getDefaultValue(), "ProfileField.DefaultValue", (short) 2);
            SQLWrappers.setChoppedString(stmt, 7, md.getTable(), "ProfileField.ProfileTbl");
            SQLWrappers.setChoppedString(stmt, 8, md.getColumn(), "ProfileField.ProfileCol");
            SQLWrappers.setBoolean(stmt,9, md.isDeleted());
            stmt.setInt(10, groupID);
            stmt.setInt(11, md.getMaxLength());
            SQLWrappers.setChoppedString(stmt, 12, md.getDescription(), "ProfileField.Description", (short) 1);
            SQLWrappers.setString(stmt, 13, md.getFieldID());
            rows=stmt.executeUpdate();

            // Exactly one row must change; zero, meaning an unknown id, or more than one raises an
            // error with the row count formatted for display.
            if (rows!=1)
                throw new ProfileStoreException(SystemLog2.clientFormat(0, 2040,"Field Definition", I18NUtil.formatNumber(rows)));
            // The definition is stamped "Update" and then broadcast like an insert.
            md = setActionTimestamp(md, "Update");

            IData in = IDataFactory.create();
            in.getCursor().insertAfter("MD", md);
            ClusterSyncUtil.notifyChange(26,in);
        } catch (SQLException e) {
            throw(new ProfileStoreException(SystemLog2.clientFormat(3, 4426), e));
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Wrapper that performs a soft delete on a borrowed connection.
     */
    public static void safeDeleteFieldDefinition(ProfileFieldMetaData md)
            throws SQLException, ProfileStoreException {
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            safeDeleteFieldDefinition(conn, md);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }
    }

    /**
     * Soft delete: delete() changes md, and the full update then persists isDeleted() together
     * with any other pending changes on md. The row is kept, so the group must still exist and
     * exactly one row must match the id.
     */
    public static void safeDeleteFieldDefinition(Connection conn, ProfileFieldMetaData md)
            throws SQLException, ProfileStoreException {
        md.delete();
        updateFieldDefinition(conn, md);
    }

    public static void deleteFieldDefinition(ProfileFieldMetaData md)
            throws SQLException, ProfileStoreException {
        Connection conn = null;

        try {
            conn = Datastore.getConnection();
            deleteFieldDefinition(conn, md);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }
    }

    /**
     * Hard delete by field id, which removes the row, unlike the soft delete above. Any row count
     * other than one is an error; on success the object is stamped "Delete" and broadcast.
     */
    public static void deleteFieldDefinition(Connection conn, ProfileFieldMetaData md)
            throws SQLException, ProfileStoreException {
        PreparedStatement stmt = null;

        try{
            String profileFieldId = md.getFieldID();

            stmt = SQLStatements.prepareStatement(conn, "pro.del.flddef");
            SQLWrappers.setString(stmt, 1, profileFieldId);
            int rows = stmt.executeUpdate();
            if (rows != 1) {
                throw (new ProfileStoreException(SystemLog2.clientFormat(0, 2006, "ProfileField", I18NUtil.formatNumber(rows))));
            }

            md = setActionTimestamp(md, "Delete");

            IData in = IDataFactory.create();
            in.getCursor().insertAfter("MD", md);
            ClusterSyncUtil.notifyChange(26,in);
        } catch (SQLException e) {
            throw(new ProfileStoreException(SystemLog2.clientFormat(3, 4427), e));
        } finally {
            SQLStatements.releaseStatement(stmt);
        }
    }

    /**
     * Runs three queries on one connection and appends the results in a fixed order: undeleted
     * standard fields, then undeleted extended fields, then deleted extended fields. Deleted
     * standard fields are never requested.
     */
    public static Enumeration getGroupFieldDefs(int groupID)
            throws SQLException, ProfileStoreException {
        Connection conn = null;
        Vector v = new Vector();

        try {
            conn = Datastore.getConnection();
            Enumeration en;
            en = getGroupFieldDefs(conn, groupID, false, false);  //undeleted standard
            while (en.hasMoreElements())
                v.addElement(en.nextElement());

            en = getGroupFieldDefs(conn, groupID, true, false);  //undeleted extended
            while (en.hasMoreElements())
                v.addElement(en.nextElement());

            en = getGroupFieldDefs(conn, groupID, true, true);  //deleted extended
            while (en.hasMoreElements())
                v.addElement(en.nextElement());
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return v.elements();
    }

    /**
     * Check to see if a field exists against the profileField Table.
     * @param name
     */
    public static boolean doesFieldExists(String name, String table, String col) throws SQLException {
        // Wrapper that borrows a connection for the existence check and releases it afterwards.
        Connection conn = null;
        boolean exists = false;

        try {
            conn = Datastore.getConnection();
            exists = doesFieldExists(conn, name, table, col);
        } catch (SQLException sqlex) {
            conn = Datastore.handleSQLException(conn, sqlex);
            throw sqlex;
        } finally {
            if (conn != null)
                Datastore.releaseConnection(conn);
        }

        return exists;
    }

    /**
     * Counts matching definitions and returns true for any count above zero.
     */
    public static boolean doesFieldExists(Connection conn, String name, String table, String col)
        throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean exists = false;
        try {
            // A non-empty table or column selects the standard query; for example, table "Partner"
            // with an empty column still checks name, table and column. Only when both are empty
            // does the extended query run, with the name bound twice.
            if(!Strings.isEmpty(table) || !Strings.isEmpty(col)) {
                //check the std field def table
                stmt = SQLStatements.prepareStatement(conn, "pro.stdflddef.exists");
                SQLWrappers.setString(stmt, 1, name, (short) 1);
                SQLWrappers.setString(stmt, 2, table, (short) 1);
                SQLWrappers.setString(stmt, 3, col, (short) 1);
            } else {
                stmt = SQLStatements.prepareStatement(conn, "pro.extflddef.exists");
                SQLWrappers.setString(stmt, 1, name, (short) 1);
                SQLWrappers.setString(stmt, 2, name, (short) 2);
            }

            rs = stmt.executeQuery();
            // An empty result leaves exists false, the same answer as a count of zero.
            if (rs != null) {
                if (rs.next()) {
                    int count = rs.getInt(1);
                    exists = count > 0;
                }
            }
        } finally {
            if (rs != null)
                rs.close();
            SQLStatements.releaseStatement(stmt);
        }
        return exists;
    }

    /**
     * Search the ProfileField table for name values matching a criteria.
     * @param regexName
     * @return the matching names, or null if the query failed
     */
    public static String[] queryFieldDefsByName(String regexName) {

        // Builds the query text by appending the where clause that GenericSearchParser generates
        // from regexName for the single column name.
        StringBuffer query = new StringBuffer();
        query.append("select name from ProfileField where ");
        String colName = "name";
        String whereClause = GenericSearchParser.getGenericSearchSQL(regexName, new String[] { colName });
        query.append(whereClause);

        //execute the query
        String[] str = null;
        IData result;
        try {
            // The result IData carries a Vector under "results" and a count under "resultCount";
            // the count sizes both arrays below.
            result = QueryResult.RunQuery(query.toString(), new String[]{ colName }, -1);
            Vector rows = (Vector)ValuesEmulator.get(result, "results");
            int count = ValuesEmulator.getInt(result, "resultCount");
            // copyInto needs the array to be at least as long as the Vector, which holds when
            // resultCount equals the number of rows.
            IData[] ids = new IData[count]; rows.copyInto(ids);
            //now we get the names as string values
            str = new String[count];
            // Each result row is an IData from which only the name column is read.
            for(int i=0;i<count;i++)
                str[i] = ValuesEmulator.getString(ids[i], colName);
        } catch (ServiceException e) {
            // Exceptions are printed, not thrown; if one occurs before the String array is
            // created, the method returns null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Records the action name and a timestamp on the given object and returns the same reference,
     * which is why callers can reassign md without changing identity.
     */
    private static ProfileFieldMetaData setActionTimestamp(ProfileFieldMetaData md, String Action)
        throws ProfileStoreException {

        md.setAction(Action);
        md.setTimeStamp();
        return md;
    }

    /**
     * Check if the profileFieldID of the ProfileField being deleted is referenced
     * by PartnerProfileField or not.
     * @param profileFieldID -- the profileFieldId of the ProfileField.
     * @return a boolean value.
     * @throws SQLException
     */
    public static boolean isFieldRefExist(String profileFieldID)
    throws SQLException {
    	boolean exists = false;

    	// A null or empty id returns false without opening a connection.
    	if(profileFieldID == null || "".equals(profileFieldID))
            return exists;

        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try{
            conn = Datastore.getConnection();
            stmt = SQLStatements.prepareStatement(conn, "pro.partnerProfileField.exists");
            SQLWrappers.setString(stmt, 1, profileFieldID);
            rs = stmt.executeQuery();
            // Any returned row counts as a reference; the row contents are not read.
            if (rs.next()){
                    exists = true;
            }
        } finally
        {
            if (rs != null) rs.close();
            SQLStatements.releaseStatement(stmt);
            // The connection is released on every path, and because this method never calls
            // handleSQLException, an SQLException reaches the caller directly.
            Datastore.releaseConnection(conn);
        }
        return exists;
    }
}
