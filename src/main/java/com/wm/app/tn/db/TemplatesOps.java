/*
 * Static data-access helpers for onboarding templates, template groups, template fields and
 * questionnaire listings, all run through named SQL statements from SQLStatements on connections
 * borrowed from Datastore. Many public methods without a Connection argument borrow a connection,
 * often turn off auto-commit, delegate to an overload that takes the Connection, then commit or
 * roll back and release it. Most Connection overloads do not commit, so callers can chain them in
 * one transaction; insertTemplate and updateTemplate are the exceptions. Duplicate-name checks
 * throw OnboardingException in normal mode, while migration mode turns them into booleans and
 * skips rows that already exist. Template-to-field link rows carry an order string of the form
 * fieldOrder_groupOrder_displayColumn, which insertTemplate and updateTemplate build and
 * getTemplateGroups parses back.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.onboarding.OnboardingException;
import com.wm.app.tn.onboarding.Template;
import com.wm.app.tn.onboarding.TemplateField;
import com.wm.app.tn.onboarding.TemplateGroup;
import com.wm.app.tn.portal.PortalUtils;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TemplatesOps {

	/**
	 * add templatefield to the templatedefs
	 * 
	 * @param conn
	 * @param field
	 * @return the ID of the inserted field
	 * @throws SQLException
	 * @throws OnboardingException
	 */
	public static String addTemplateField(Connection conn, TemplateField field) throws SQLException, OnboardingException {
		
		// Non-migration mode: a field whose trimmed name is already used in the same group makes
		// this call throw OnboardingException rather than skip the insert.
		return addTemplateField(conn, field, false);
	}

	/**
	 * add templatefield to the templatedefs
	 * 
	 * @param conn
	 * @param field
	 * @param isMigrate
	 *            true if this is a migration operation
	 * @return the ID of the inserted field
	 * @throws SQLException
	 * @throws OnboardingException
	 */
	public static String addTemplateField(Connection conn, TemplateField field, boolean isMigrate) throws SQLException, OnboardingException {

		// Runs on the caller's connection and neither commits nor rolls back, so the caller owns
		// the transaction boundary.
		try {
			// checkDuplicateField is applied if isMigrate
			// parameter is not set to true
			boolean isFieldExist = false;
	
			// Migration mode turns the duplicate check into a boolean, so an existing field is
			// silently kept and no second row is inserted.
			if (isMigrate) {
				// A null field ID means every row with this name in the group counts as a match,
				// because the duplicate check has no own ID to exclude.
				isFieldExist = isFieldExists(conn, field.getFieldName().trim(), null, field.getTemplateGroupID());

			} else {
				// Throws OnboardingException on a duplicate, which leaves this method before
				// insertTemplateField runs.
				checkDuplicateField(conn, field.getFieldName().trim(), null, field.getTemplateGroupID());
			}
			
			// insert only if the field does not exist yet
			if (!isFieldExist) 
				insertTemplateField(conn, field);
		} catch (SQLException sqlex) {
			Datastore.handleSQLException(conn, sqlex);
			// The SQLException is rethrown unchanged after Datastore.handleSQLException has seen
			// it.
			throw sqlex;
		} catch (IOException ioe) {
			// Only insertTemplateField raises IOException here; it is wrapped so callers deal only
			// with SQLException and OnboardingException.
			String message = SystemLog2.serverFormat(3, (int) 8052L, field.getFieldID(), field.getFieldName());
			throw new OnboardingException(message, ioe);
		}
		// insertTemplateField writes a newly generated ID back into the field when the ID was
		// blank, so this returns that new ID. When a migrated field was skipped, it returns
		// whatever ID the field already held, which is null for fields passed in by addGroup.
		return field.getFieldID();
	}

	/**
	 * Uses a connection of its own and commits the single insert; see the two-argument overload.
	 */
	public static String addTemplateField(TemplateField field) throws SQLException, OnboardingException {
		return addTemplateField(field, false);
	}

	/**
	 * @param isMigrate
	 *            true if this is a migration operation
	 * */
	public static String addTemplateField(TemplateField field, boolean isMigrate) throws SQLException, OnboardingException {

		// The prior auto-commit mode is saved so the finally block can put the pooled connection
		// back the way it was found.
		Connection conn = Datastore.getConnection();
		boolean priorAC = conn.getAutoCommit();
		conn.setAutoCommit(false);
		try {
			// The returned ID is ignored here; the same value is read from the field after commit.
			addTemplateField(conn, field, isMigrate);
			conn.commit();
		} catch (SQLException sqlex) {
			// Rolling back before handleSQLException keeps a half-done insert from staying on the
			// connection.
			conn.rollback();
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} catch (OnboardingException obe) {
			// The OnboardingException from the inner call is wrapped once more with a message
			// naming this field's ID and name.
			conn.rollback();
			String message = SystemLog2.serverFormat(3, (int) 8052L, field.getFieldID(), field.getFieldName());
			throw new OnboardingException(message, obe);
		} finally {
			// conn is rechecked because it was replaced by the value returned from
			// handleSQLException.
			if (conn != null) {
				// Restores the saved auto-commit mode, whereas most other wrappers in this class
				// force it back to true.
				conn.setAutoCommit(priorAC);
				Datastore.releaseConnection(conn);
			}
		}
		return field.getFieldID();
	}

	/**
	 * Updates one field definition in its own transaction after checking that no other field in
	 * the same group already uses the new name.
	 */
	public static String updateTemplateField(TemplateField field) throws SQLException, OnboardingException {

		Connection conn = Datastore.getConnection();
		conn.setAutoCommit(false);
		try {
			// Passing the field's own ID lets an unchanged name pass the check: updating field F1
			// still named Address finds only row F1, which is skipped, while a row F2 named
			// Address would throw.
			checkDuplicateField(conn, field.getFieldName().trim(), field.getFieldID(), field.getTemplateGroupID());
			updateTemplateField(conn, field);
			conn.commit();
		} catch (SQLException sqlex) {
			conn.rollback();
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} catch (IOException ioe) {
			conn.rollback();
			String message = SystemLog2.serverFormat(3, (int) 8053L, field.getFieldID(), field.getFieldName());
			throw new OnboardingException(message, ioe);
		} finally {
			if (conn != null) {
				// Auto-commit is set back to true whatever mode the connection had before.
				conn.setAutoCommit(true);
				Datastore.releaseConnection(conn);
			}
		}

		return field.getFieldID();
	}

	/**
	 * Reads the fields of one group, chosen by ID or else by name, on a borrowed connection;
	 * returns an empty list when neither is given.
	 */
	public static List<TemplateField> getFieldsByGroup(final String groupID, final String groupName) throws SQLException, OnboardingException {
		List<TemplateField> templatefields = null;
		Connection conn = Datastore.getConnection();
		// Auto-commit is turned off even though only a query runs, so the catch blocks can call
		// rollback.
		conn.setAutoCommit(false);
		try {
			templatefields = getFieldsByGroup(conn, groupID, groupName);
		} catch (SQLException sqlex) {
			conn.rollback();
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} catch (OnboardingException ioe) {
			conn.rollback();
			// The wrapping message names the group ID and name that were looked up.
			String message = SystemLog2.serverFormat(3, (int) 8056L, groupID, groupName);
			throw new OnboardingException(message, ioe);
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
				Datastore.releaseConnection(conn);
			}
		}
		return templatefields;
	}

	/**
	 * Renames a group and updates its description by group ID on a connection left in its current
	 * auto-commit mode.
	 */
	public static boolean updateGroup(TemplateGroup group) throws Exception {
		PreparedStatement stmt = null;
		boolean ok = false;

		Connection conn = Datastore.getConnection();
		try {
			SystemLog2.log(8, SystemLog2.clientFormat(3, 8010));
			stmt = SQLStatements.prepareStatement(conn, "template.group.update.byID");
			stmt.clearParameters();
			stmt.setString(1, group.getGroupName());
			stmt.setString(2, group.getDescription());
			stmt.setString(3, group.getGroupID());
			// True only when exactly one row changed; an unknown group ID updates zero rows and
			// yields false instead of an exception.
			ok = stmt.executeUpdate() == 1;
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (stmt != null)
				SQLStatements.releaseStatement(stmt);

			if (conn != null)
				Datastore.releaseConnection(conn);
		}

		return ok;
	}

	// view groups
	public static TemplateGroup viewGroup(String groupID, String groupName) throws Exception {
		// Looks up one group by ID, or by name when the ID is null, and returns null when neither
		// is given or no row matches.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		TemplateGroup templateGroup = null;
		try {
			conn = Datastore.getConnection();
			SystemLog2.log(8, SystemLog2.clientFormat(3, 8012));

			// The ID takes precedence: when both ID and name are passed, the name is ignored.
			if (groupID != null) {
				stmt = SQLStatements.prepareStatement(conn, "template.group.select.byID");
				stmt.clearParameters();
				stmt.setString(1, groupID);
			} else if (groupName != null) {
				stmt = SQLStatements.prepareStatement(conn, "template.group.select.byName");
				stmt.clearParameters();
				stmt.setString(1, groupName);
			}

			if (stmt != null)
				rs = stmt.executeQuery();

			// Each row replaces the previous object, so with several matching rows the last one is
			// returned; the group's fields are not loaded here.
			while (rs != null && rs.next()) {
				templateGroup = new TemplateGroup();
				templateGroup.setGroupID(rs.getString(1));
				templateGroup.setGroupName(rs.getString(2));
				templateGroup.setGroupDescription(rs.getString(3));
			}

		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);

			if (conn != null)
				Datastore.releaseConnection(conn);
		}
		return templateGroup;
	}

	public static String addGroup(TemplateGroup group) throws IOException, SQLException, OnboardingException { 
		// Non-migration mode, so an existing group name makes the call throw.
		return addGroup(group, false);
	}
	
	/**
	 * @param	isMigrate	true if this is a migration operation
	 */
	public static String addGroup(TemplateGroup group, boolean isMigrate) throws IOException, SQLException, OnboardingException {
		// The group row and all of its fields are written in one transaction committed at the end.
		Connection conn = Datastore.getConnection();
		conn.setAutoCommit(false);
		try {
			boolean isGroupExist = false;
			// In migration mode an existing group name only suppresses the group insert; its
			// fields are still added below under the group's ID.
			if (isMigrate) {
				isGroupExist = isGroupNameExists(conn, group.getGroupName());
				
			} else {
				// Throws OnboardingException when the name is taken, which triggers the rollback
				// in the catch block.
				checkDuplicateGroupName(conn, group.getGroupName());
			}
			
			// No group ID is generated here, so the group must already carry the ID that its row
			// and its fields will use.
			if (!isGroupExist)
				addGroup(conn, group);
			
			TemplateField[] templateFields = group.getGroupFields();
			if (templateFields != null && templateFields.length > 0) {
				for (TemplateField templateField : templateFields) {
					// Each field gets the group's ID and is inserted through the Connection
					// overload, so in migration mode fields whose name already exists in the group
					// are skipped.
					templateField.setFieldID(null);	// reset ID so a new one is generated for this group
					templateField.setTemplateGroupID(group.getGroupID());
					addTemplateField(conn, templateField, isMigrate);
				}
			}
			conn.commit();
		} catch (SQLException sqlex) {
			conn.rollback();
			conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;
		} catch (OnboardingException obe) {
			// Unlike addTemplateField, the OnboardingException is rethrown unwrapped after the
			// rollback.
			conn.rollback();
			throw obe;
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
				Datastore.releaseConnection(conn);
			}
		}
		return group.getGroupID();
	}

	/**
	 * Loads one field definition by ID, returning null when no row matches.
	 */
	public static TemplateField getTemplateField (String fieldId) throws SQLException, OnboardingException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		TemplateField templateField = null;
		try { 
			conn = Datastore.getConnection(); 
			stmt = SQLStatements.prepareStatement(conn, "onboarding.template.field.view");
			stmt.setString(1, fieldId);
			rs = stmt.executeQuery();
			if (rs.next()) { 
				templateField = new TemplateField();
				// The ID is taken from the argument rather than the result set, so the column
				// layout starts at the field name.
				templateField.setFieldID(fieldId);
				templateField.setFieldName(rs.getString(1));
				templateField.setRequired(rs.getBoolean(2));
				templateField.setStandard(rs.getBoolean(3));
				templateField.setRegistration(rs.getBoolean(4));
				templateField.setValidValues(rs.getString(5));
				templateField.setDefaultValue(rs.getString(6));
				templateField.setDatatype(rs.getString(7));
				templateField.setDeleted(rs.getBoolean(8));
				templateField.setDescription(rs.getString(9));
				templateField.setMaxLength(rs.getInt(10));
				templateField.setDisplay(rs.getBoolean(11));
				// Column order of this statement differs from the group field query in
				// getFieldsByGroup: the group ID is column 12 here and column 10 there.
				templateField.setTemplateGroupID(rs.getString(12));
			} 
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} catch (ProfileStoreException e) {
			//ignore
		} finally {
			if (rs != null) 
				rs.close();
			if (stmt != null) 
				SQLStatements.releaseStatement(stmt);
			if (conn != null) 
				Datastore.releaseConnection(conn);
		}
		return templateField;
	}
	
	// AddgroupIntoDb
	public static void addGroup(Connection conn, TemplateGroup groups) throws SQLException { 
		// Inserts a single group row on the caller's connection without committing; the statement
		// is released even when the insert fails.
		PreparedStatement stmt = null;
		try {
			String groupId = groups.getGroupID();
			
			stmt = SQLStatements.prepareStatement(conn, "onboarding.group.insert");
			stmt.clearParameters();

			// The group ID is stored exactly as the object holds it; no ID is generated here.
			SQLWrappers.setCharString(stmt, 1, groupId);
			SQLWrappers.setChoppedString(stmt, 2, groups.getGroupName(), "Templatefieldgroupdefs.Name");
			SQLWrappers.setChoppedString(stmt, 3, groups.getDescription(), "Templatefieldgroupdefs.Description");

			stmt.executeUpdate();
		} catch (SQLException sql) {
			Datastore.handleSQLException(conn, sql);
			throw sql;
		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	// list all Groups
	public static String[] listGroups() throws SQLException, IOException {

		// Lists every group as a string produced by PortalUtils.idataToString, returning an empty
		// array when there are no groups.
		PreparedStatement stmt = null;
		Connection conn = Datastore.getConnection();
		ResultSet rs = null;
		List<String> groups = new ArrayList<String>();
		try {
			stmt = SQLStatements.prepareStatement(conn, "group.select.all");
			stmt.clearParameters();
			rs = stmt.executeQuery();
			while (rs.next()) {
				TemplateGroup templateGroup = new TemplateGroup();
				templateGroup.setGroupID(rs.getString(1));
				templateGroup.setGroupName(rs.getString(2));
				templateGroup.setGroupDescription(rs.getString(3));
				groups.add(PortalUtils.idataToString(templateGroup));
			}

		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if (rs != null)
				rs.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);

			if (conn != null)
				Datastore.releaseConnection(conn);
		}

		return groups.toArray(new String[0]);

	}

	/**
	 * Builds one IData per questionnaire row, either for all users when userName is null or for
	 * the given user, with keys templateId, templateName, partnerId, status and dateReceived.
	 */
	public static IData[] getQuestionnares(String userName) throws Exception {

		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		Connection conn = Datastore.getConnection();
		ResultSet rs = null;
		ResultSet rs1 = null;
		String partnerId = null;
		String templateId = null;
		String status = null;
		Timestamp dateReceived = null;

		List<IData> questionnares = new ArrayList<IData>();
		try {
			if (userName == null) {
				stmt = SQLStatements.prepareStatement(conn, "onboarding.questionnares.selectAll");
				rs = stmt.executeQuery();
			} else {
				stmt = SQLStatements.prepareStatement(conn, "onboarding.questionnares.selectByUserName");
				stmt.clearParameters();
				stmt.setString(1, userName);
				rs = stmt.executeQuery();
			}

			while (rs.next()) {
				IData questionnare = IDataFactory.create();
				IDataCursor curO = questionnare.getCursor();

				templateId = rs.getString(1);
				partnerId = rs.getString(2);
				curO.insertAfter("templateId", templateId);

				// Each row loads its whole template, groups and fields included, through
				// getTemplate on a separate connection just to get the template name.
				Template template = TemplatesOps.getTemplate(templateId, null);

				curO.insertAfter("templateName", template.getTemplateName());

				curO.insertAfter("partnerId", partnerId);

				// The previous row's status result set and statement are closed before the next
				// status query is prepared on the same connection.
				SQLWrappers.close(rs1);
				SQLStatements.releaseStatement(stmt1);
				stmt1 = SQLStatements.prepareStatement(conn, "onboarding.questionnare.status.selectByPartnerIdAndTemplateId");
				stmt1.clearParameters();
				stmt1.setString(1, templateId);
				stmt1.setString(2, partnerId);
				rs1 = stmt1.executeQuery();
				// Only the first status row is used; when there is none the entry is reported as
				// New with a null dateReceived.
				if (rs1.next()) {

					status = rs1.getString(1);
					dateReceived = SQLWrappers.getTimestamp(rs1, 2);
				} else {
					status = "New";
					dateReceived = null;
				}

				curO.insertAfter("status", status);
				curO.insertAfter("dateReceived", dateReceived);
				questionnares.add(questionnare);
			}

		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)
				rs.close();

			if (rs1 != null)
				rs1.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);

			SQLStatements.releaseStatement(stmt1);

			if (conn != null)
				Datastore.releaseConnection(conn);
		}

		return questionnares.toArray(new IData[0]);
	}

	/**
	 * Reads fields for a group, preferring a non-empty group ID over the group name; when both are
	 * null or empty no query runs and the empty list is returned.
	 */
	private static List<TemplateField> getFieldsByGroup(Connection conn, String groupID, String groupName) throws SQLException, OnboardingException {

		List<TemplateField> templatefields = new ArrayList<TemplateField>();
		PreparedStatement pstmt = null;
		ResultSet rsField = null;

		try {
			if (groupID != null && !groupID.isEmpty()) {
				pstmt = SQLStatements.prepareStatement(conn, "onb.template.select.fields.bygroupid");
				pstmt.setString(1, groupID);
			} else if (groupName != null && !groupName.isEmpty()) {
				pstmt = SQLStatements.prepareStatement(conn, "onb.template.select.fields.bygroupname");
				pstmt.setString(1, groupName);
			}

			// pstmt stays null when neither key was usable, and the null result set skips the
			// loop.
			rsField = (pstmt != null) ? pstmt.executeQuery() : null;

			if (rsField != null) {
				while (rsField.next()) {
					TemplateField templateField = new TemplateField();
					templateField.setFieldID(rsField.getString(1));
					templateField.setFieldName(rsField.getString(2));
					templateField.setRequired(rsField.getBoolean(3));
					templateField.setStandard(rsField.getBoolean(4));
					templateField.setRegistration(rsField.getBoolean(5));
					templateField.setValidValues(rsField.getString(6));
					templateField.setDefaultValue(rsField.getString(7));
					templateField.setDatatype(rsField.getString(8));
					templateField.setDeleted(rsField.getBoolean(9));
					templateField.setTemplateGroupID(rsField.getString(10));
					templateField.setDescription(rsField.getString(11));
					templateField.setMaxLength(rsField.getInt(12));
					templateField.setDisplay(rsField.getBoolean(13));

					templatefields.add(templateField);
				}
			}

		} catch (SQLException sqlExcep) {
			Datastore.handleSQLException(conn, sqlExcep);
			throw sqlExcep;
		} catch (ProfileStoreException prflExcep) {
			// ProfileStoreException is converted so callers only see SQLException and
			// OnboardingException.
			throw new OnboardingException(prflExcep.getLocalizedMessage(), prflExcep);
		} finally {
			if (rsField != null)
				rsField.close();

			if (pstmt != null)
				SQLStatements.releaseStatement(pstmt);
		}

		return templatefields;
	}

	/**
	 * Inserts one field definition on the caller's connection without committing; an SQL failure
	 * propagates after the statement is released.
	 */
	private static void insertTemplateField(Connection conn, TemplateField field) throws SQLException, IOException {

		PreparedStatement stmt = null;

		try {
			String fieldId = field.getFieldID();
			// A null or blank ID is replaced by Counter.next() and written back into the field,
			// which is how addTemplateField learns the new ID.
			if (fieldId == null || fieldId.trim().equals("")) {
				fieldId = Counter.next();
				field.setFieldID(fieldId);
			}

			stmt = SQLStatements.prepareStatement(conn, "onboarding.template.field.insert");
			stmt.clearParameters();

			// Parameter order must match the onboarding.template.field.insert statement: ID, name,
			// three flags, valid values, default, datatype, deleted flag, group ID, description,
			// max length, display flag.
			SQLWrappers.setCharString(stmt, 1, fieldId);
			SQLWrappers.setChoppedString(stmt, 2, field.getFieldName(), "TemplateField.Name");
			SQLWrappers.setBoolean(stmt, 3, field.getRequired());
			SQLWrappers.setBoolean(stmt, 4, field.getStandard());
			SQLWrappers.setBoolean(stmt, 5, field.getRegistration());
			// The valid values are written from getValidValueString, while the readers in this
			// class fill them back with setValidValues from one string column.
			SQLWrappers.setChoppedString(stmt, 6, field.getValidValueString(), "TemplateField.ValidValues");
			SQLWrappers.setChoppedString(stmt, 7, field.getDefaultValue(), "TemplateField.DefaultValue");
			SQLWrappers.setString(stmt, 8, field.getDatatype());
			SQLWrappers.setBoolean(stmt, 9, field.getDeleted());
			SQLWrappers.setCharString(stmt, 10, field.getTemplateGroupID());
			SQLWrappers.setChoppedString(stmt, 11, field.getDescription(), "TemplateField.Description");
			stmt.setInt(12, field.getMaxLength());
			SQLWrappers.setBoolean(stmt, 13, field.getDisplay());

			stmt.executeUpdate();

		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Overwrites every stored column of one field definition, matched by its ID, on the caller's
	 * connection without committing.
	 */
	private static void updateTemplateField(Connection conn, TemplateField field) throws SQLException, IOException {

		PreparedStatement stmt = null;

		try {
			String fieldId = field.getFieldID();

			stmt = SQLStatements.prepareStatement(conn, "onboarding.template.field.update");
			stmt.clearParameters();

			// Parameters are the insert's order shifted down by one, with the field ID moved to
			// the last position as the WHERE key.
			SQLWrappers.setChoppedString(stmt, 1, field.getFieldName(), "TemplateField.Name");
			SQLWrappers.setBoolean(stmt, 2, field.getRequired());
			SQLWrappers.setBoolean(stmt, 3, field.getStandard());
			SQLWrappers.setBoolean(stmt, 4, field.getRegistration());
			SQLWrappers.setChoppedString(stmt, 5, field.getValidValueString(), "TemplateField.ValidValues");
			SQLWrappers.setChoppedString(stmt, 6, field.getDefaultValue(), "TemplateField.DefaultValue");
			SQLWrappers.setString(stmt, 7, field.getDatatype());
			SQLWrappers.setBoolean(stmt, 8, field.getDeleted());
			SQLWrappers.setCharString(stmt, 9, field.getTemplateGroupID());
			SQLWrappers.setChoppedString(stmt, 10, field.getDescription(), "TemplateField.Description");
			stmt.setInt(11, field.getMaxLength());
			SQLWrappers.setBoolean(stmt, 12, field.getDisplay());

			SQLWrappers.setCharString(stmt, 13, fieldId); // where condition TemplateFieldDefs.ID

			stmt.executeUpdate();

		} finally {
			SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * Throws OnboardingException when another field in the group has this name; a null fieldId
	 * means any match counts, otherwise only rows with a different ID do.
	 */
	private static void checkDuplicateField(Connection conn, String fieldName, String fieldId, String groupID)
			throws OnboardingException, SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = SQLStatements.prepareStatement(conn, "onboarding.template.field.selectbyname");

			SQLWrappers.setString(stmt, 1, fieldName);
			SQLWrappers.setString(stmt, 2, groupID);
			rs = stmt.executeQuery();

			while (rs.next()) {
				// A row whose ID equals fieldId is the field being updated, so keeping its own
				// name is allowed.
				if (fieldId == null || !fieldId.equals(rs.getString(1))) {
					String message = SystemLog2.serverFormat(3, 8050, fieldName, null);
					throw new OnboardingException(message, 8050);
				}

			}
		} finally {
			if (rs != null)
				rs.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);
		}
	}

	/**
	 * 
	 * @param conn
	 * @param fieldName
	 * @param fieldId
	 * @param groupID
	 * @return True if another field with this name already exists in the group, false otherwise
	 * @throws SQLException
	 */
	private static boolean isFieldExists (Connection conn, String fieldName, String fieldId, String groupID) throws SQLException
	{
		// Any OnboardingException from the check, whatever its cause, is read as the name already
		// existing.
		boolean isFieldExist = false;
		
		try {
			checkDuplicateField(conn, fieldName, fieldId, groupID);
		} catch (OnboardingException e) {
			isFieldExist = true;
			
		}
		return isFieldExist;
	}
	
	/**
	 * @param conn
	 * @param fieldName
	 * @param groupID
	 * @return ID of template field.
	 * @throws SQLException
	 */
	private static String getTemplateFieldId (Connection conn, String fieldName, String groupID) throws SQLException
	{
		// Returns the ID of the last row matching name and group, or null when none matches.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String fieldId = null;

		try {
			stmt = SQLStatements.prepareStatement(conn, "onboarding.template.field.selectbyname");

			SQLWrappers.setString(stmt, 1, fieldName);
			SQLWrappers.setString(stmt, 2, groupID);
			rs = stmt.executeQuery();

			while (rs.next()) {
				fieldId = rs.getString(1);
			}
		} finally {
			if (rs != null)
				rs.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);
		}
		return fieldId;
	}
	
	/**
	 * Same rule as checkDuplicateField applied to template names across all templates: a null
	 * templateId makes any match a duplicate.
	 */
	private static void checkTemplateExists (Connection conn, String templateName, String templateId) throws OnboardingException, SQLException 
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = SQLStatements.prepareStatement(conn, "onboarding.template.selectbyname");

			SQLWrappers.setString(stmt, 1, templateName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				if (templateId == null || !templateId.equals(rs.getString(1))) {
					String message = SystemLog2.serverFormat(3, 8057, templateName, null);
					throw new OnboardingException(message, 8057);
				}
			}
		} finally {
			if (rs != null)
				rs.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * 
	 * @param conn
	 * @param templateName
	 * @param templateId
	 * @return True if another template with this name already exists, false otherwise
	 * @throws SQLException
	 */
	private static boolean isTemplateExists (Connection conn, String templateName, String templateId) throws SQLException
	{
		// Turns the duplicate-name exception into true so migration can skip an existing template.
		boolean isTemplateExist = false;
		
		try {
			checkTemplateExists(conn, templateName, templateId);
		} catch (OnboardingException e) {
			isTemplateExist = true;
			
		}
		return isTemplateExist;
	}

	/**
	 * Non-migration mode: an existing template name raises OnboardingException.
	 */
	public static String createTemplate(Template template) throws SQLException, Exception {
		return createTemplate(template, false);
	}

	/**
	 * 
	 * @param template
	 * @param isMigrate	true if this is a migration operation
	 * @return template ID
	 * @throws SQLException
	 * @throws Exception
	 */
	public static String createTemplate(Template template, boolean isMigrate) throws SQLException, Exception {
		// Uses a connection of its own; insertTemplate commits or rolls back on it, and this
		// method only restores auto-commit and releases it.
		Connection conn = Datastore.getConnection();
		String templateId = null;
		
		try {
			templateId = insertTemplate(conn, template, isMigrate);
		} catch (SQLException ex) {
			conn = Datastore.handleSQLException(conn, ex);
			throw ex;
		} finally {
			if (conn != null) {
				// insertTemplate turns auto-commit off and does not turn it back on, so it is
				// reset here before the connection goes back to the pool.
				conn.setAutoCommit(true);
				Datastore.releaseConnection(conn);
			}
		}
		
		return templateId;
	}

	/**
	 * Non-migration mode: a taken template name raises OnboardingException.
	 */
	public static String insertTemplate(Connection conn, Template template) throws Exception {
		return insertTemplate(conn, template, false);
	}
	
	/**
	 * 
	 * @param conn
	 * @param template
	 * @param isMigrate	true if this is a migration operation
	 * @return template ID
	 * @throws Exception
	 */
	public static String insertTemplate(Connection conn, Template template, boolean isMigrate) throws Exception {
		// Inserts the template row and one link row per field of every group, committing on the
		// caller's connection and leaving auto-commit off. Returns the template ID, or null when
		// migration skipped an existing template or the insert changed no row.
		String templateId = null;
		PreparedStatement pstmt = null;
		
		// checkTemplateExists throws an exception if the name is taken
		boolean isTemplateExist = false;
		// The name check runs before auto-commit is turned off, so a duplicate-name exception
		// leaves the connection untouched.
		if (isMigrate) {
			isTemplateExist = isTemplateExists(conn, template.getTemplateName(), null);
			
		} else {
			checkTemplateExists(conn, template.getTemplateName(), null); // throws exception if exists
		}
		
		if (!isTemplateExist) {
			conn.setAutoCommit(false);
			try {
				templateId = template.getTemplateId();
				if (templateId == null || templateId.trim().equals("")) {
					// A blank ID is replaced by Counter.next(); unlike insertTemplateField, the
					// new ID is only returned and not written back into the template.
					templateId = Counter.next();
				}
				pstmt = SQLStatements.prepareStatement(conn, "insert.template.data");
				SQLWrappers.setString(pstmt, 1, templateId);
				SQLWrappers.setString(pstmt, 2, template.getTemplateName());
				SQLWrappers.setString(pstmt, 3, template.getDescription());
				// store custom service name
				SQLWrappers.setString(pstmt, 4, template.getCustomService());
				pstmt.setInt(5, template.getEnabled());

				int rc = pstmt.executeUpdate();
				// Only a single inserted row continues to the field links and the commit; any
				// other count returns null without committing.
				if (rc == 1) {

					// The template statement is released here because pstmt is not released again
					// once the field links start.
					SQLStatements.releaseStatement(pstmt);

					TemplateGroup[] templateGroups = template.getTemplateGroups();
					if (templateGroups != null) {
						for (TemplateGroup group : templateGroups) {
							
							int groupOrder = group.getGroupOrder();
							int displayColumn = group.getDisplayColumn();
							
							TemplateField[] fields = group.getGroupFields();
							
							for (TemplateField field : fields) {
								
								int fieldOrder = field.getOrder();
								// The order string joins field order, group order and display
								// column with underscores; field order 3 in group order 1 shown in
								// column 2 gives 3_1_2.
								String templateFieldOrder = String.valueOf(fieldOrder).concat("_").concat(String.valueOf(groupOrder)).concat("_").concat(String.valueOf(displayColumn));
								
								// Inserts the field definition if needed and then the link row,
								// all inside this transaction.
								addTemplateField(conn, templateId, field, templateFieldOrder);
							}
						}
					}
					conn.commit();
					return templateId;
				} else {
					SQLStatements.releaseStatement(pstmt);
					return null;
				}
			} catch (Exception e) {
				// Any failure after auto-commit was turned off rolls back the template row and all
				// link rows written so far.
				SQLWrappers.rollback(conn);
				throw e;

			}
		}
			
		return templateId;
	}

	/**
	 * Links one field to a template with the given order string, first inserting the field
	 * definition when no row with its ID exists. Runs on the caller's connection and does not
	 * commit.
	 */
	public static void addTemplateField(Connection conn, String templateId, TemplateField field, String templateFieldOrder) throws Exception {
		PreparedStatement pstmt = null;
		String fieldId = field.getFieldID();
		
		// A field whose ID already exists keeps its stored definition unchanged; only the link row
		// is added.
		if (!templatefieldExists(conn, fieldId)) { 
			insertTemplateField(conn, field);
			// The ID used for the link is read back by name and group ID after the insert, so the
			// field's name and group must identify it.
			fieldId = getTemplateFieldId(conn, field.getFieldName(), field.getTemplateGroupID());
		}

		try {
			pstmt = SQLStatements.prepareStatement(conn, "insert.template.field");
			SQLWrappers.setString(pstmt, 1, templateId);
			SQLWrappers.setString(pstmt, 2, fieldId);
			SQLWrappers.setString(pstmt, 3, templateFieldOrder);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			throw e;
		}
		finally {
			if (pstmt != null)
				SQLStatements.releaseStatement(pstmt);

		}

	}

	/**
	 * True when the count query returns a value above zero; false when it returns zero or no row
	 * at all.
	 */
	public static boolean templatefieldExists(Connection conn, String fldID) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try {
			boolean exists = false;
			stmt = SQLStatements.prepareStatement(conn, "template.count.field");
			SQLWrappers.setString(stmt, 1, fldID);
			rs = stmt.executeQuery();
			
			if (rs.next())
				exists =  rs.getInt(1) > 0;
			
			return exists;
		} finally {
			if (rs != null)
				rs.close();
			
			if (stmt != null)
				SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * Gives updateTemplate its own connection, then resets auto-commit to true and releases the
	 * connection.
	 */
	public static void updateTemplate(Template template) throws SQLException, Exception {
		Connection conn = Datastore.getConnection();
		try {
			// Passing a non-null connection makes the inner method leave the release to this
			// wrapper.
			updateTemplate(conn, template);
		} catch (SQLException ex) {
			conn = Datastore.handleSQLException(conn, ex);
			throw ex;
		} finally {
			if (conn != null) {
				conn.setAutoCommit(true);
				Datastore.releaseConnection(conn);
			}
		}
	}
	
	/**
	 * Rewrites a template: updates its own row, deletes all of its field links and inserts them
	 * again from the current groups, all in one commit. A null connection makes it borrow and
	 * release one of its own; auto-commit is left off either way.
	 */
	public static void updateTemplate(Connection myConn, Template template) throws Exception {
		String templateId = null;
		PreparedStatement pstmt = null;
		Connection conn = null;
		
		if (myConn == null) {
			conn = Datastore.getConnection();
		} else {
			conn = myConn;
		}	
		
		// The template's own ID is passed so keeping the same name passes, while a name held by
		// another template throws before anything changes.
		checkTemplateExists(conn, template.getTemplateName(), template.getTemplateId());
		conn.setAutoCommit(false);
		try {
			templateId = template.getTemplateId();

			pstmt = SQLStatements.prepareStatement(conn, "update.template.data");

			SQLWrappers.setString(pstmt, 1, template.getTemplateName());
			SQLWrappers.setString(pstmt, 2, template.getDescription());
			// store custom service name
			SQLWrappers.setString(pstmt, 3, template.getCustomService());
			pstmt.setInt(4, template.getEnabled());
			SQLWrappers.setString(pstmt, 5, templateId);
			// The row to update is chosen by the template ID; a template without an ID or with an
			// unknown one updates no row, yet the steps below still run.
			pstmt.executeUpdate();
			SQLStatements.releaseStatement(pstmt);

			// Every existing link for the template is removed, so the groups and fields on the
			// Template object become the complete new set.
			pstmt = SQLStatements.prepareStatement(conn, "delete.template.fields");
			SQLWrappers.setString(pstmt, 1, templateId);
			pstmt.executeUpdate();
			
			TemplateGroup[] templateGroups = template.getTemplateGroups();
			if (templateGroups != null) {
				for (TemplateGroup group : templateGroups) {

					int groupOrder = group.getGroupOrder();
					int displayColumn = group.getDisplayColumn();

					TemplateField[] fields = group.getGroupFields();

					for (TemplateField field : fields) {

						int fieldOrder = field.getOrder();
						String templateFieldOrder = String.valueOf(fieldOrder).concat("_").concat(String.valueOf(groupOrder)).concat("_")
								.concat(String.valueOf(displayColumn));
						// Field definitions that already exist are not updated here; only
						// definitions that are missing are inserted and then linked with the new
						// order string.
						addTemplateField(conn, templateId, field, templateFieldOrder);
					}
				}
			}

			conn.commit();

		} catch (Exception e) {
			// A failure at any step undoes the row update, the deletion and the links written so
			// far.
			SQLWrappers.rollback(conn);
			throw e;

		} finally {
			// Releases the delete statement or, after a failure, whichever statement pstmt held
			// last.
			SQLStatements.releaseStatement(pstmt);
			if (myConn == null) {
				Datastore.releaseConnection(conn);
			}
		}
	}
	
	/**
	 * 
	 * @param templateId		Id of the template - can be null if template name is provided
	 * @param templateName	Name of the template - can be null if template ID is provided
	 * @return Template object
	 * 
	 * @throws Exception
	 */
	public static Template getTemplate(String templateId, String templateName) throws Exception {
		// Borrows a connection so the inner getTemplate does not release one of its own, then
		// releases it.
		Connection conn = null;
		
		try {
			conn = Datastore.getConnection();
			return getTemplate(conn, templateId, templateName);
		} catch (SQLException ex) {
			conn = Datastore.handleSQLException(conn, ex);
			throw ex;
		} finally {
			if (conn != null) {
				Datastore.releaseConnection(conn);
			}
		}
	}
	
	/**
	 * 
	 * @param myConn			Connection Object
	 * @param templateId		Id of the template - can be null if template name is provided
	 * @param templateName	Name of the template - can be null if template ID is provided
	 * @return Template object
	 * 
	 * @throws Exception
	 */
	public static Template getTemplate(Connection myConn, String templateId, String templateName) throws Exception {
		// Loads a template by ID, or by name when the ID is null, together with its groups and
		// fields. A null connection makes it borrow and release its own.
		Template template = new Template();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		if (myConn == null) {
			conn = Datastore.getConnection();
		} else {
			conn = myConn;
		}
		
		try {
			// The ID takes precedence; the name is used only when the ID is null.
			if (templateId != null) {
				pstmt = SQLStatements.prepareStatement(conn, "template.select.ById");
				SQLWrappers.setString(pstmt, 1,templateId);
			} else {
				pstmt = SQLStatements.prepareStatement(conn, "template.select.ByName");
				SQLWrappers.setString(pstmt, 1,templateName);
			}
			rs = pstmt.executeQuery();
			// When no row matches, the empty Template is still returned, and its groups are looked
			// up with whatever ID it holds.
			if (rs.next()) {
				template.setTemplateId(rs.getString(1));
				template.setTemplateName(rs.getString(2));
				template.setDescription(rs.getString(3));
				// retrieve custom service name
				template.setCustomService(rs.getString(4));
				template.setEnabled(rs.getInt(5));
			}
			
			// Groups are always looked up by the ID from the row, so a lookup by name still finds
			// them.
			templateId = template.getTemplateId();
			
			TemplateGroup[] groups = getTemplateGroups(conn, templateId);
			template.setTemplateGroups(groups);

		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)
				rs.close();
	
			if (pstmt != null)
				SQLStatements.releaseStatement(pstmt);
	
			// A connection passed in by the caller is left open for the caller to release.
			if (myConn == null) {
				Datastore.releaseConnection(conn);
			}
		}
		return template;
	}
	
	/**
	 * Returns every group linked to the template, each with the fields linked to it for this
	 * template; a group with no linked fields gets an empty field array.
	 */
	public static TemplateGroup[] getTemplateGroups(Connection conn, String templateId) throws SQLException, ProfileStoreException ,Exception {
		
		List<TemplateGroup> groups = new ArrayList<TemplateGroup>();
		PreparedStatement pstmt = null;
		PreparedStatement pstmtField = null;
		ResultSet rsGroup = null;
		ResultSet rsField = null;

		try {
			pstmt = SQLStatements.prepareStatement(conn, "template.select.groups");
			SQLWrappers.setString(pstmt, 1, templateId);
			rsGroup = pstmt.executeQuery();

			while (rsGroup.next()) {
				TemplateGroup templateGroup = new TemplateGroup();
				templateGroup.setGroupID(rsGroup.getString(1));
				templateGroup.setGroupName(rsGroup.getString(2));
				templateGroup.setGroupDescription(rsGroup.getString(3));
				List<TemplateField> templatefields = new ArrayList<TemplateField>();

				// The previous group's field result set and statement are closed before the next
				// field query is prepared.
				SQLWrappers.close(rsField);
				SQLStatements.releaseStatement(pstmtField);
				pstmtField = SQLStatements.prepareStatement(conn, "template.select.group.fields");
				SQLWrappers.setString(pstmtField, 1, rsGroup.getString(1));
				SQLWrappers.setString(pstmtField, 2, templateId);
				rsField = pstmtField.executeQuery();
				while (rsField.next()) {
					TemplateField templateField = new TemplateField();
					templateField.setFieldID(rsField.getString(1));
					templateField.setFieldName(rsField.getString(2));
					templateField.setRequired(rsField.getBoolean(3));
					templateField.setStandard(rsField.getBoolean(4));
					templateField.setRegistration(rsField.getBoolean(5));
					templateField.setValidValues(rsField.getString(6));
					templateField.setDefaultValue(rsField.getString(7));
					templateField.setDatatype(rsField.getString(8));
					templateField.setDeleted(rsField.getBoolean(9));
					templateField.setDescription(rsField.getString(10)); 
					templateField.setMaxLength(rsField.getInt(11)); 
					templateField.setDisplay(rsField.getBoolean(12));
					
					// The order string is the one written by insertTemplate or updateTemplate:
					// 3_1_2 gives field order 3, group order 1 and display column 2.
					String templateFieldOrder = rsField.getString(13).trim();
					
					int fieldOrder = Integer.valueOf(templateFieldOrder.split("_")[0]);
					int groupOrder = Integer.valueOf(templateFieldOrder.split("_")[1]);
					int displayColumn = Integer.valueOf(templateFieldOrder.split("_")[2]);
					
					templateField.setOrder(fieldOrder);
					
					// Group order and display column are taken from each field row in turn, so the
					// last field of the group sets them; a group without fields never gets them
					// from the link rows.
					templateGroup.setGroupOrder(groupOrder);
					templateGroup.setDisplayColumn(displayColumn);
					
					templatefields.add(templateField);
				}

				templateGroup.setGroupFields(templatefields.toArray(new TemplateField[0]));
				groups.add(templateGroup);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (rsField != null)
				rsField.close();

			if (rsGroup != null)
				rsGroup.close();

			if (pstmt != null)
				SQLStatements.releaseStatement(pstmt);

			SQLStatements.releaseStatement(pstmtField);
		}

		return groups.toArray(new TemplateGroup[0]);
	}

	/**
	 * Throws OnboardingException when any row with this group name has a non-empty ID.
	 */
	private static void checkDuplicateGroupName(Connection conn, String groupName) throws OnboardingException, SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = SQLStatements.prepareStatement(conn, "onboarding.group.selectbyname");
			SQLWrappers.setString(stmt, 1, groupName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				String groupID = rs.getString(1);
				if (!groupID.isEmpty()) {
					String message = SystemLog2.serverFormat(3, 8055, groupName, null);
					throw new OnboardingException(message, 8055);
				}
			}
		} finally {
			if (rs != null)
				rs.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);
		}
	}
	
	/**
	 * 
	 * @param conn
	 * @param groupName
	 * @return True if group name already exist, false otherwise
	 * @throws SQLException
	 */
	private static boolean isGroupNameExists (Connection conn, String groupName) throws SQLException
	{
		// Any OnboardingException from the check is reported as the name existing, which lets
		// addGroup skip the group insert during migration.
		boolean isGrpNameExists = false;
		
		try {
			checkDuplicateGroupName(conn, groupName);
		} catch (OnboardingException e) {
			isGrpNameExists = true;
			
		}
		return isGrpNameExists;
	}
	
	
	/**
	 * The connection borrowed here is released by the private overload in its finally block.
	 */
	public static IData[] getSubmittedQuestionnares(String queryString) throws Exception {
		Connection conn = Datastore.getConnection();
		try {
			return getSubmittedQuestionnares(conn, queryString);
		} catch (Exception e) {
			throw e;
		} 
	}
	
	/**
	 * Lists questionnaires with status Submitted, one per partner and template pair, optionally
	 * filtered by a search string over partner corporation name and template name.
	 */
	private static IData[] getSubmittedQuestionnares(Connection conn, String queryString) throws SQLException {
		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;

		ResultSet rs = null;
		ResultSet rs1 = null;

		String templateId = null;
		String templateName = null;
		String partnerId = null;
		String corporationName = null;
		String status = null;
		Timestamp dateReceived = null;

		List<IData> questionnares = new ArrayList<IData>();
		List<String> uniquePartTempList = new ArrayList<String>();
		try {
			// A null, blank or lone asterisk query means no filter and uses the base statement as
			// it is.
			if (queryString != null && queryString.trim().length() != 0 && !queryString.trim().equals("*")) {

				SystemLog2.log(8, SystemLog2.clientFormat(3, 8009));

				// The base SQL text is extended with AND and the clause built by
				// GenericSearchParser, so the base query must end where a further condition can be
				// appended.
				StringBuffer sql = new StringBuffer(SQLStatements.getSql("query.onboarding.questionnares"));
				sql.append(" AND ");

				String[] columns = new String[] { "ptr.CorporationName" , "tmp.TemplateName" };
				String searchClause = GenericSearchParser.getGenericSearchSQL(queryString, columns);
				sql.append(searchClause);

				// The built text is prepared directly on the connection rather than as a named
				// statement, which is why it has its own statement variable and release in
				// finally.
				stmt1 = conn.prepareStatement(sql.toString());
				rs = stmt1.executeQuery();

			} else {

				SystemLog2.log(8, SystemLog2.clientFormat(3, 8008));
				stmt = SQLStatements.prepareStatement(conn, "query.onboarding.questionnares");
				stmt.clearParameters();
				rs = stmt.executeQuery();
			}

			while (rs.next()) {
				IData questionnare = IDataFactory.create();
				IDataCursor curO = questionnare.getCursor();
				templateId = rs.getString(1);
				templateName = rs.getString(2);
				partnerId = rs.getString(3);
				corporationName = rs.getString(4);

				// Pairs are keyed by trimmed partner ID followed by trimmed template ID, P1 and T2
				// giving P1T2; the first row for a pair is kept and later rows are skipped.
				if (uniquePartTempList.contains(partnerId.trim() + templateId.trim()))
					continue;
				else
					uniquePartTempList.add(partnerId.trim() + templateId.trim());

				// The previous pair's status result set and statement are closed before the next
				// status query is prepared.
				SQLWrappers.close(rs1);
				SQLStatements.releaseStatement(stmt2);
				stmt2 = SQLStatements.prepareStatement(conn, "onboarding.questionnare.status.selectByPartnerIdAndTemplateId");
				stmt2.clearParameters();
				stmt2.setString(1, templateId);
				stmt2.setString(2, partnerId);
				rs1 = stmt2.executeQuery();
				if (rs1.next()) {

					status = rs1.getString(1);
					dateReceived = SQLWrappers.getTimestamp(rs1, 2);

				}
				// Only pairs whose first status row reads exactly Submitted are returned; status
				// is cleared after each added entry.
				if (status != null && status.equals("Submitted")) {
					curO.insertAfter("templateId", templateId);
					curO.insertAfter("templateName", templateName);
					curO.insertAfter("partnerId", partnerId);
					curO.insertAfter("partnerName", corporationName);
					curO.insertAfter("dateReceived", dateReceived);
					questionnares.add(questionnare);
					status = null;
				}
			}
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();

			if (rs1 != null)
				rs1.close();

			if (stmt != null)
				SQLStatements.releaseStatement(stmt);

			if (stmt1 != null)
				SQLStatements.releaseStatement(stmt1);

			SQLStatements.releaseStatement(stmt2);

			if (conn != null)
				Datastore.releaseConnection(conn);
		}

		return questionnares.toArray(new IData[0]);
	}
	
	/**
	 * The connection borrowed here is released by the private overload.
	 */
	public static boolean isTemplateDisabled(String templateId) throws Exception {
		Connection conn = Datastore.getConnection();
		try {
			return isTemplateDisabled(conn, templateId);
		} catch (Exception e) {
			throw e;
		} 
	}
	
	/**
	 * Returns true when the invite query for this template returns at least one row, and false
	 * when it returns none.
	 */
	private static boolean isTemplateDisabled(Connection conn, String templateId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = SQLStatements.prepareStatement(conn, "onboarding.invite.select.byTemplateId");
			stmt.clearParameters();
			stmt.setString(1, templateId);
			rs = stmt.executeQuery();
			if (!rs.next())
				return false;
			else
				return true;
		} catch (SQLException e) {
			Datastore.handleSQLException(conn, e);
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				SQLStatements.releaseStatement(stmt);
			if (conn != null)
				Datastore.releaseConnection(conn);
		}
	}
}
