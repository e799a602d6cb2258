/*
 * Reads and changes the rows that grant a permission to a role, using SQL text looked up by key
 * from SQLStatements and connections from Datastore. The query methods build IN lists with one
 * placeholder per role or permission. They turn each row into an IData holding the id, permission,
 * role and a label built by getPermissionName. modify drives the write path: on one shared
 * connection it calls addFPs for each Add entry and removeFPs for each Remove entry, collects
 * activity log entries in a vector and posts them afterwards, then writes statuses, affected roles
 * and errors back into the caller's IData. Edit and view permissions are kept paired: adding an
 * edit permission first adds its view permission, and removing a view permission also deletes the
 * edit one.
 */
package com.wm.app.tn.db;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.tn.db.queryutils.GenericSearchParser;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.FunctionalPrivilegeSet;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.util.Arrays;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

/** 
 * Managing the <code>FunctionalPrivilege</code> table, which stores
 * the functional permissions granted to roles.
 * 
 * Fields:
 * 		Permission,
 * 		RoleName
 */
public class FPOperations {

    /**
     * Default value for the logging property read in isPortalLogsEnabled, and the
     * 'stillAssociated' value that modify writes when a role has nothing left.
     */
    private static final String strFalse = "false";
	
	// The possible status for records modified with the <code>addFPs()</code> method.
	public static int STATUS_INSERT=1;
	/**
	 * Returned when the permission/role pair already exists, so nothing is written; STATUS_ERROR
	 * marks a SQLException. addFPs returns -1, which is none of these, when its input IData is
	 * null.
	 */
	public static int STATUS_UPDATE=2;
	public static int STATUS_ERROR =3; 

    /**
	 * Returns the functional privileges matching any of the given roles or permissions,
	 * or null if none match.
	 */
	@SuppressWarnings("unchecked")
	public static IData[] queryRolePermissions(String[] role, String[] permission) throws SQLException
	{	
		// The connection is taken before the try, so a failure here propagates without the finally
		// block running.
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		IData[] funcPrivArray = null;
		IData funcPrivIData = null;
		IDataCursor funcPrivCur = null;
		
		try {
			String sql = SQLStatements.getSql("fp.query");
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf = sqlbuf.append(sql);
			// Role and permission filters are joined with OR, so a row matches if either list
			// hits. Example: role {"a","b"} and permission {"p"} give WHERE RoleName in ( ?, ? )
			// OR Permission in ( ? ). With both lists null or empty there is no WHERE, and every
			// row is returned.
			if(role != null && role.length > 0)
			{
			    final int length = role.length;
				sqlbuf = sqlbuf.append(" WHERE RoleName in ( ");
				for (int i = 0; i<length; i++){
					sqlbuf = sqlbuf.append(" ? ");
					if ((i+1) < length) {
						sqlbuf = sqlbuf.append(", ");
					} else {
						sqlbuf = sqlbuf.append(") ");
					}
				}
			}
			
			if(permission != null && permission.length > 0)
			{
				final int length = permission.length;
				if (role != null && role.length > 0)
				{
					sqlbuf = sqlbuf.append(" OR Permission in ( ");
				} else {
					sqlbuf = sqlbuf.append(" WHERE Permission in ( ");
				}
				for (int i = 0; i<length; i++){
					sqlbuf = sqlbuf.append(" ? ");
					if ((i+1) < length) {
						sqlbuf = sqlbuf.append(", ");
					} else {
						sqlbuf = sqlbuf.append(") ");
					}
				}
			}
			// Ordering by Permission keeps the rows of one permission next to each other in the
			// result.
			sqlbuf = sqlbuf.append(" ORDER BY Permission");
			sql = sqlbuf.toString();
			stmt = conn.prepareStatement(sql);
			// i counts the placeholders already bound, so the permissions continue after the
			// roles. In the example above the roles take indexes 1 and 2 and the permission takes
			// 3. The binding order must match the order in which the clauses were appended.
			int i=0;
			
			if(role != null && role.length > 0)
			{
				for (int k = 0; k < role.length; k++) {
				    SQLWrappers.setString(stmt, i+1, role[k]);
					i++;
				}
			}
			if(permission != null && permission.length > 0)
			{
				for (int k = 0; k < permission.length; k++) {
				    SQLWrappers.setString(stmt, i+1, permission[k]);
					i++;
				}
			}
			rs = stmt.executeQuery();
			Vector<IData> funcPrivVec = new Vector<IData> ();
			// Column 1 is read as the id, column 2 as the permission and column 3 as the role, so
			// the fp.query statement must select them in that order.
			while (rs.next() == true) {
	            funcPrivIData = IDataFactory.create();
	            funcPrivCur   = funcPrivIData.getCursor();
	            funcPrivCur.insertAfter("FunctionalPrivilageID", rs.getString(1));
	            String permissionName = rs.getString(2);
	            String roleName =  rs.getString(3);
	            // The label is the readable permission name followed by the role in parentheses;
	            // with no readable name for permission p and role r it is p(r).
	            String fpName = FPOperations.getPermissionName(permissionName) + "("+ roleName +")";
	            funcPrivCur.insertAfter("Permission",permissionName);
	            funcPrivCur.insertAfter("Role",roleName);
                funcPrivCur.insertAfter("FPName", fpName);

	            funcPrivCur.destroy();
	            funcPrivVec.add(funcPrivIData);
	        }

			// An empty result gives null rather than an empty array, so callers must check for
			// null.
			if(funcPrivVec.size() > 0)
			{
				funcPrivArray = new IData[funcPrivVec.size()];
				funcPrivVec.copyInto(funcPrivArray);                
			}
			else return null;

			return funcPrivArray;	
		} catch (SQLException sqlex) {
		    // The connection returned by handleSQLException replaces the local one so that the
		    // finally block releases it; the original exception is then rethrown.
		    conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;}
		finally {
			if(funcPrivCur != null)
				funcPrivCur.destroy();
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
	    }
	}

	/**
	 * @param permission the permission to be used to get all the associated Roles and FPID
	 * @return the array of FunctionalPrivilege IData's containing functionalPrivilegeID,
	 * Permission, and RoleName combinations which match any of the criteria provided.
	 * @throws SQLException if a database error occurrs.
	 */
	@SuppressWarnings("unchecked")
	public static IData[] queryRolePermissionsByPermName(String permission) throws SQLException
	{	
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		IData[] funcPrivArray = null;
		IData funcPrivIData = null;
		IDataCursor funcPrivCur = null;
		
		try {
			String sql = SQLStatements.getSql("fp.query");
			StringBuffer sqlbuf = new StringBuffer();
			sqlbuf = sqlbuf.append(sql);
			
			// GenericSearchParser turns the search string into a condition on the Permission
			// column; when it returns null the query has no filter and returns every row.
			String whereClause = GenericSearchParser.getGenericSearchSQL(permission, new String[] {"Permission"});

			if (whereClause != null) {
	            sqlbuf.append(" where ");
	            sqlbuf.append(whereClause);
	        }
			sqlbuf = sqlbuf.append(" ORDER BY Permission");
			sql = sqlbuf.toString();
			stmt = conn.prepareStatement(sql);
			// No parameters are bound, so any search values must already be part of the generated
			// clause.
			rs = stmt.executeQuery();
			Vector<IData> funcPrivVec = new Vector<IData> ();
			while (rs.next() == true) {
	            funcPrivIData = IDataFactory.create();
	            funcPrivCur   = funcPrivIData.getCursor();
	            funcPrivCur.insertAfter("FunctionalPrivilageID", rs.getString(1));
	            String permissionName = rs.getString(2);
	            String roleName =  rs.getString(3);
	            String fpName = FPOperations.getPermissionName(permissionName)+ "("+ roleName +")";
	            funcPrivCur.insertAfter("Permission",permissionName);
	            funcPrivCur.insertAfter("Role",roleName);
	            funcPrivCur.insertAfter("FPName", fpName);
	            
	            funcPrivCur.destroy();
	            funcPrivVec.add(funcPrivIData);
	        }

			// As in queryRolePermissions, no matching rows give null.
			if(funcPrivVec.size() > 0)
			{
				funcPrivArray = new IData[funcPrivVec.size()];
				funcPrivVec.copyInto(funcPrivArray);                
			}
			else return null;

			return funcPrivArray;	
		} catch (SQLException sqlex) {
		    conn = Datastore.handleSQLException(conn, sqlex);
			throw sqlex;}
		finally {
			if(funcPrivCur != null)
				funcPrivCur.destroy();
			if(stmt != null)
			    SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
	    }
	}


	/**
 	 * Returns true if the permission is granted to any of the given roles.
 	 * Any error yields false.
 	 */
	public static boolean testPrivilege(String permission, String[] roles) throws SQLException
    {
		boolean test = false;
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The base statement holds the first placeholder, which takes the permission; the
			// appended AND clause adds one placeholder per role. Example: roles {"r1","r2"} bind
			// the permission at 1, r1 at 2 and r2 at 3.
			String sql = SQLStatements.getSql("fp.testPermission");
			StringBuffer str = new StringBuffer(sql);
			str.append(" AND RoleName IN ( ");
			// A null roles array throws here, inside the try, so that case also ends as false.
			int size = roles.length;
			for(int i=0; i<size; i++){
				str.append(" ?");
				if((i+1)<size){
					str.append(",");
				}
			}
			str.append(" )");
			stmt = conn.prepareStatement(str.toString());
			stmt.setString(1,permission);
			for(int i=0; i<size; i++){
				stmt.setString(i+2,roles[i]);
			}
			rs = stmt.executeQuery();
			// One matching row is enough; the contents of the row are not read.
			if(rs.next()){
				test = true;
			}
		} catch (Exception e) {}
		finally {
			if(stmt!=null)
				SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
		return test;
	}


	//************************************************
		// Modify FP operation methods - BEGIN
		//*************************************************

		/**
		 * Modifies 'FunctionalPrivilegeID' records based on 'Add' and 'Remove'
		 * IData arrays.
		 * 
		 * The results are written back into the input: 'AddResponse' holds the
		 * status of each addition, and 'output' holds the roles affected by the
		 * removals ('associated') and any error messages ('errorMessages').
		 */
		@SuppressWarnings("unchecked")
		public static void  modify(IData modify, String activityClassName)
		{		
	        // The connection is fetched inside the try, so a connection failure becomes an error
	        // message in the output instead of an exception for the caller.
	        Connection conn = null;
	        String[] errors = null;
	        Vector<String> errorsVec    = new Vector<String>();
	        
	        IDataCursor modifyCur = null;
	        
	        Vector<ActivityLogEntry> logs = new Vector<ActivityLogEntry>();
	        
	        // Results are gathered in a separate IData and attached to the caller's IData under
	        // 'output' in the finally block.
	        IData output = IDataFactory.create();
	        IDataCursor outputCur = output.getCursor();
	        
	        IData[]   associatedRoles = null;
	        IDataCursor assoCur  = null;
	        
	        int[] insertStatus = null;

	        try {	
	        	conn = Datastore.getConnection();
	            if (modify != null) {             
	                IData[] add    = null;
	                IData[] remove = null;

	                modifyCur = modify.getCursor();
	                if (modifyCur.first("Add"))
	                	add = (IData[])modifyCur.getValue();
	                if (modifyCur.first("Remove"))
	                	remove = (IData[])modifyCur.getValue();

	                // This error is recorded only when both arrays are present and empty. If one
	                // is missing and the other is empty, the else branch runs and nothing is
	                // changed.
	                if (add != null && add.length == 0 && remove != null && remove.length == 0) {
	                	String error = SystemLog2.clientFormat(3, 4345, null);
	                	errorsVec.add(error);	                	
	                }
	                else {
	                    int k = 0;
	                    
	                    TreeSet<String> set = null;
	 
	                    // Each Add entry is handled on its own and gets a status at the same
	                    // index, so one failing entry does not stop the rest.
	                    if (add != null && add.length != 0) {
	                    	insertStatus = new int[add.length];
	                        for (k=0; k < add.length; k++)
	                        	insertStatus[k] = addFPs(conn,add[k], errorsVec, logs, activityClassName);
	                        ValuesEmulator.put(modify, "AddResponse", insertStatus);
	                    }
	                       
	                    // ***********************************************************	                    
	                    // Collect the roles of the removed functional privileges
	                    if (remove != null && remove.length != 0) {
	                        // A TreeSet drops duplicate role names and keeps them sorted, so each
	                        // affected role appears once in 'associated' even when several of its
	                        // privileges were removed.
	                        set = new TreeSet<String>();
	                        
	                        for (k = 0; k < remove.length; k++) {
	                            // A null result means no row was found for the id, or the lookup
	                            // failed before a role was read; such entries add no role.
	                            String roleName = removeFPs(conn,remove[k], errorsVec, logs, activityClassName);
	                            if (roleName != null) {
	                                set.add(roleName);
	                            }
	                        }
	                    }
	                    if (set !=null && !set.isEmpty()) {
	                        associatedRoles = new IData[set.size()];
	                        Iterator itr = set.iterator();
	                        int i = 0;
	                        while (itr.hasNext()) {
	                            String roleName = (String)itr.next();
	                            associatedRoles[i] = IDataFactory.create();
	                            assoCur = associatedRoles[i].getCursor();
	                            assoCur.insertAfter("roleName", roleName);
	    	                    // The check runs after all removals. 'stillAssociated' therefore
	    	                    // tells whether the role still holds any functional privilege, or
	    	                    // failing that, any association known to DLSOperations.
	    	                    boolean exists = FPOperations.checkRoleAssociation(conn, roleName);
	    	                    if (!exists) {
	    	                        exists = DLSOperations.checkRoleAssociation(conn, roleName);
	    	                    }
	    	                    
	    	                    if (exists) {
	    	                        assoCur.insertAfter("stillAssociated", "true");
	    	                    }
	    	                    else {
	    	                        assoCur.insertAfter("stillAssociated", strFalse);
	    	                    }
	                            assoCur.destroy();
	                            i++;
	                        }
	                    }
	                }
	                // Log entries are posted only after all additions and removals have run; an
	                // exception earlier in the try skips posting completely.
	                if (logs != null && logs.size() > 0) {
	                    Iterator itr = logs.iterator();
	                    while (itr.hasNext()) {
	                        EventOperations.log((ActivityLogEntry)itr.next());
	                    }
	                }
	            }
	            else {
	            	// With no input IData there is nothing to change, so only an error message is
	            	// recorded.
	            	String error = SystemLog2.clientFormat(3, 4337, null);

	            	errorsVec.add(error);
	            }
	            
	        } catch (Exception e) {
	        	// The return does not skip the finally block, so this message is still written
	        	// into 'errorMessages' with any earlier ones, and the connection is released.
	        	String error = e.getMessage();
	            errorsVec.add(error);
	            return;
	        } finally {
	        	// 'associated' stays null when there were no Remove entries or when none of them
	        	// yielded a role.
	        	if(outputCur != null)
	        		outputCur.insertAfter("associated", associatedRoles);
		        
	    		errors    = new String[errorsVec.size()];
	        	errorsVec.copyInto(errors);
	        
	        	if(outputCur != null)
	        	{
	        		outputCur.insertAfter("errorMessages", errors);
	        		outputCur.destroy();
	        	}
	        	
		        if(modifyCur != null)
		        {
		        	// The output is attached only when a cursor was opened on the input, which
		        	// happens only when modify is non-null.
		        	modifyCur.insertAfter("output", output);
		        	modifyCur.destroy();
		        }

	        	Datastore.releaseConnection(conn);
	        }
	    }

	 	/**
	 	 * Invokes the modify method.
	 	 */
		public static void modify(IData modify)
		{
			// A null activity class name leaves activity logging up to isPortalLogsEnabled.
			modify(modify, null);
		}

			/**
			 * Requires conn parameter.
			 * Adds the permission to the roles indicated in IData.
			 * Verifies that the <code>permission/role</code> combination is unique in the database.
			 * 
			 * Add {String Permission, String Role } -> errors are added to the errors vector
			 */
			public static int addFPs(Connection conn, IData add, Vector<String> errors, Vector<ActivityLogEntry> logs)
			{
			   // Passes no activity class name, so entries are logged only when
			   // isPortalLogsEnabled returns true.
			   return addFPs(conn, add, errors, logs, null); 
			}
			
            /**
             * Requires conn parameter.
             * Adds the permission to the roles indicated in IData.
             * Verifies that the <code>permission/role</code> combination is unique in the database.
             * 
             * @param activityClassName The activity class name that is passed into the Activity 
             * log entry; without it, an entry is generated only if enabled via property:
             * 
             *   tn.dls.EnableLogDataSetChanges=true
             *   
             * Add {String Permission, String Role } -> errors are added to the errors vector
             */
			@SuppressWarnings("unchecked")
			public static int addFPs(Connection conn, IData add, Vector<String> errors, Vector<ActivityLogEntry> logs, String activityClassName)
			{	
				IDataCursor addCur = null;
				PreparedStatement stmt = null;
				PreparedStatement stmt1 = null;
			
				ResultSet rs = null;
				String permission = null;
				String role   = null;
				// Stays -1 when add is null, since no branch below sets it in that case.
				int status = -1;

				try{
					if(add != null)
				    {
						addCur = add.getCursor();
				        if (addCur.first("Permission"))
				        	permission = (String) addCur.getValue();
				        if (addCur.first("Role"))
				        	role = (String) addCur.getValue();
				     
						String funcID = null;
						// Verifies that the Permission/Role combination is not already there in the database.
						// If so then dont add it.
						stmt1  = SQLStatements.prepareStatement(conn, "fp.insert.checkPermRoleAssociation");
						SQLWrappers.setCharString(stmt1, 1, permission);
						SQLWrappers.setCharString(stmt1, 2, role);
						rs = stmt1.executeQuery();
						while (rs.next())
						{
							funcID = rs.getString(1);
						}
						rs.close();
						// The statement is released before the same key is prepared again below.
						SQLStatements.releaseStatement(stmt1);

						if(funcID == null)
						{
							// An edit permission also requires the matching view permission for the role
							if(permission.equalsIgnoreCase("fp_edit_tn_props") 
							        || permission.equalsIgnoreCase("fp_edit_tn_userpref"))
							{	
								funcID = null;
								stmt1  = SQLStatements.prepareStatement(conn, "fp.insert.checkPermRoleAssociation");
								stmt1.clearParameters();
								String permName = null;
								if(permission.equalsIgnoreCase("fp_edit_tn_props"))
								{
									permName = "fp_view_tn_props";
								}
								else
								{
									permName = "fp_tn_userpref";
								}
								SQLWrappers.setCharString(stmt1, 1, permName);
								SQLWrappers.setCharString(stmt1, 2, role);
								rs = stmt1.executeQuery();
								while (rs.next())
								{
									funcID = rs.getString(1);
								}
								rs.close();
								SQLStatements.releaseStatement(stmt1);
	
								// The view permission is inserted only if the role lacks it. It
								// gets its own new id from Counter.next() and its own activity log
								// entry.
								if(funcID == null)
								{
									stmt = SQLStatements.prepareStatement(conn,"fp.insert.functionalPrivilege");
									stmt.clearParameters();
									SQLWrappers.setCharString(stmt, 1, Counter.next());
							        SQLWrappers.setCharString(stmt, 2, permName);
							        SQLWrappers.setCharString(stmt, 3, role);							
									stmt.executeUpdate();
									
                                    // The brief message is the formatted prefix plus the readable
                                    // permission name. The full message adds a line with the role
                                    // and, when a user is bound to the current invocation, a line
                                    // with the time and the user name.
                                    StringBuffer briefMsg = new StringBuffer ();
                                    briefMsg.append(SystemLog2.serverFormat(3, 4377));
                                    briefMsg.append(FPOperations.getPermissionName(permName));
    
                                    StringBuffer fullMsg = new StringBuffer ();
                                    fullMsg.append(SystemLog2.serverFormat(3, 4377));
                                    fullMsg.append(FPOperations.getPermissionName(permName));
                                    fullMsg.append("\n\n");
                                    fullMsg.append(SystemLog2.serverFormat(3, 4378, FPOperations.getPermissionName(permName)));
                                    fullMsg.append(role); 
                                    fullMsg.append("\n\n");                   
                                    
                                    Calendar cal  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                    cal.setTimeInMillis(System.currentTimeMillis());
                                    Date date = cal.getTime();
                                    String user = null;                
                                    if(InvokeState.getCurrentUser()!=null) {
                                        user = InvokeState.getCurrentUser().getName();
                                        fullMsg.append(SystemLog2.serverFormat(3, 4360, date.toString(), user));
                                    }
                                    
                                    // An explicit activity class name always produces an entry;
                                    // otherwise an entry is made only when the
                                    // tn.dls.EnableLogDataSetChanges property is true. Entries are
                                    // only queued here, and modify posts them.
                                    if(activityClassName!=null) {
                                        logs.add(DLSOperations.createActivityLog(briefMsg.toString(),
                                                fullMsg.toString(), activityClassName));
                                    }
                                    else if(isPortalLogsEnabled()) {
                                        logs.add(DLSOperations.createActivityLog(briefMsg.toString(),
                                                fullMsg.toString()));
                                    }                    
								}
							}
							// The requested permission is inserted after any companion view
							// permission, so the view row is written first.
							stmt = SQLStatements.prepareStatement(conn,"fp.insert.functionalPrivilege");
							stmt.clearParameters();
							SQLWrappers.setCharString(stmt, 1, Counter.next());
					        SQLWrappers.setCharString(stmt, 2, permission);
					        SQLWrappers.setCharString(stmt, 3, role);
	
	                        stmt.executeUpdate();
	                        // The status is set only after executeUpdate returns, so a failed
	                        // insert leaves it to the catch block.
	                        status = STATUS_INSERT;
	                        
	                        StringBuffer briefMsg = new StringBuffer ();
	                        briefMsg.append(SystemLog2.serverFormat(3, 4377));
	                        briefMsg.append(FPOperations.getPermissionName(permission));
	
	                        StringBuffer fullMsg = new StringBuffer ();
	                        fullMsg.append(SystemLog2.serverFormat(3, 4377));
	                        fullMsg.append(FPOperations.getPermissionName(permission));
	                        fullMsg.append("\n\n");
	                        fullMsg.append(SystemLog2.serverFormat(3, 4378, FPOperations.getPermissionName(permission)));
	                        fullMsg.append(role) ;  
	                        fullMsg.append("\n\n");
	                        
	                        Calendar cal  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	                        cal.setTimeInMillis(System.currentTimeMillis());
	                        Date date = cal.getTime();               
	                        String user = null;                
	                        if(InvokeState.getCurrentUser()!=null) {
	                            user = InvokeState.getCurrentUser().getName();
	                            fullMsg.append(SystemLog2.serverFormat(3, 4360, date.toString(), user));
	                        }
	                        
	                        if(activityClassName!=null) {
	                            logs.add(DLSOperations.createActivityLog(briefMsg.toString(),
	                                    fullMsg.toString(), activityClassName));
	                        }
	                        else if(isPortalLogsEnabled()) {
	                            logs.add(DLSOperations.createActivityLog(briefMsg.toString(),
	                                    fullMsg.toString()));
	                        }                
						}
						else {
						    status = STATUS_UPDATE;
						}	
					}
		
				} catch (SQLException sqlex) {
				   
				    // The exception message goes into the shared errors vector and this entry gets
				    // STATUS_ERROR. Rows already inserted in this call, such as a companion view
				    // permission, are not undone here.
				    status = STATUS_ERROR;
					Datastore.handleSQLException(conn,sqlex);
					String error = sqlex.getMessage();
					errors.add(error);
				} finally {
					if(addCur != null)
						addCur.destroy();
					// Releasing here covers exits by exception as well as the normal path.
					SQLStatements.releaseStatement(stmt);
					SQLStatements.releaseStatement(stmt1);
				}
				return status;

			}

			/**
			 * Removes the functional permission denoted by the functionalPrivilegeID
			 * passed in. Set the <code>SQLException</code> in <code>Errors</code>.
			 */
			public static String removeFPs(Connection conn, IData remove, Vector<String> errors, Vector<ActivityLogEntry> logs)
			{   
			    return removeFPs(conn, remove, errors, logs, null);
			}

            /**
             * Removes the functional permission denoted by the functionalPrivilegeID
             * passed in. Set the <code>SQLException</code> in <code>Errors</code>.
             * 
             * @param activityClassName The activity class name that is passed into the generated
             * Activity log entry; without it, an entry is generated only if property
             * 'tn.dls.EnableLogDataSetChanges=true'
             */			
			@SuppressWarnings("unchecked")
			public static String removeFPs(Connection conn, IData remove, Vector<String> errors,
			        Vector<ActivityLogEntry> logs, String activityClassName)
			{
	            IDataCursor removeCur = null;
			    PreparedStatement stmt = null;
	            PreparedStatement stmt1 = null;
				String functionalPrivilegeID = null;
				ResultSet rs= null;
				String roleName = null;
				
				try{
					if(remove != null)
				    {
				        removeCur = remove.getCursor();
				        if (removeCur.first("FunctionalPrivilegeID"))
				        	functionalPrivilegeID = (String) removeCur.getValue();
				        
	                    // check if functionalPrivilegeID is associated
						stmt = SQLStatements.prepareStatement(conn,"fp.query.withFunctionalID");
						stmt.clearParameters();
						// The lookup reads the permission from column 1 and the role from column
						// 2. With several rows the last one wins; with none, roleName stays null
						// and nothing is deleted.
						SQLWrappers.setCharString(stmt, 1, functionalPrivilegeID);				
						rs = stmt.executeQuery();				
						// should have only one record
						roleName = null;
						String permission = null;
						while (rs.next())
						{
							permission = rs.getString(1);
							roleName = rs.getString(2);
						}				

						rs.close();
						SQLStatements.releaseStatement(stmt);
						
						// roleName serves both as the found flag and as the return value, which
						// lets modify collect the affected roles.
						if(roleName != null)
						{				    
							stmt = SQLStatements.prepareStatement(conn,"fp.delete.functionalPrivilege");
							stmt.clearParameters();
							SQLWrappers.setCharString(stmt, 1, functionalPrivilegeID);
	
							
							// The delete runs before the log entry is built, so an entry is
							// created only for a delete that did not throw.
							stmt.executeUpdate();
							
                            StringBuffer briefMsg = new StringBuffer ();
                            briefMsg.append(SystemLog2.serverFormat(3, 4377));
                            briefMsg.append(FPOperations.getPermissionName(permission));
        
                            StringBuffer fullMsg = new StringBuffer ();
                            fullMsg.append(SystemLog2.serverFormat(3, 4377));
                            fullMsg.append(FPOperations.getPermissionName(permission));
                            fullMsg.append("\n\n");
                            fullMsg.append(SystemLog2.serverFormat(3, 4379, FPOperations.getPermissionName(permission)));
                            fullMsg.append(roleName); 
                            fullMsg.append("\n\n");                   
                            
                            Calendar cal  = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            cal.setTimeInMillis(System.currentTimeMillis());
                            Date date = cal.getTime();         
                            String user = null;                                        
                            if(InvokeState.getCurrentUser()!=null) {
                                user = InvokeState.getCurrentUser().getName();
                                fullMsg.append(SystemLog2.serverFormat(3, 4360, date.toString(), user));
                            }
                            
                            if(activityClassName!=null) {
                                logs.add(DLSOperations.createActivityLog(briefMsg.toString(),
                                        fullMsg.toString(), activityClassName));
                            }
                            else if(isPortalLogsEnabled()) {
                                logs.add(DLSOperations.createActivityLog(briefMsg.toString(),
                                        fullMsg.toString()));
                            }                    
							
							// Removing a view permission also removes the matching edit permission for the role
							if(permission.equalsIgnoreCase("fp_view_tn_props") 
							        || permission.equalsIgnoreCase("fp_tn_userpref"))
							{
								stmt1  = SQLStatements.prepareStatement(conn, "fp.delete.FPRelToRole");
								stmt1.clearParameters();
								String permName = null;
								if(permission.equalsIgnoreCase("fp_view_tn_props"))
								{
									permName = "fp_edit_tn_props";
								}		
								else
								{
									permName = "fp_edit_tn_userpref";
								}
								SQLWrappers.setCharString(stmt1, 1, permName);
								SQLWrappers.setCharString(stmt1, 2, roleName);
								stmt1.executeUpdate();
							}
						}  
					}
				} catch (SQLException sqlex) {
					// If the failure comes after the lookup, roleName is already set, so the
					// returned role can belong to an entry whose delete failed.
					Datastore.handleSQLException(conn,sqlex);
					String error = sqlex.getMessage();
					errors.add(error);
				} finally {
					if(removeCur != null)
						removeCur.destroy();
					SQLStatements.releaseStatement(stmt);
					SQLStatements.releaseStatement(stmt1);
				}
				return roleName;					

			}
			//************************************************
			// Modify FP operation methods - END
			//*************************************************

			
			/**
			 * @return an array of Strings of permissions that are associated with any of the roles a user
			 * is a member of.
			 */
			public static String[] listFunctionalPrivileges() throws SQLException
			{	
				Connection conn = Datastore.getConnection();
				PreparedStatement stmt = null;
				ResultSet rs = null;
				String[] permissions = null;
				Vector<String> vec = new Vector<String>();

				try{
					// The roles come from RoleBasedAccess.getRoles(), and each gets one
					// placeholder. Example: three roles give IN ( ?, ?, ? ), bound at indexes 1 to
					// 3.
					String[] roles = RoleBasedAccess.getRoles();
					int size = roles.length;
					StringBuffer str = new StringBuffer();
					str.append(SQLStatements.getSql("dls.listFunctionalPrivileges"));
					str.append(" WHERE RoleName IN ( ");

					for(int i=0; i<size; i++){
						str.append(" ?");
						if((i+1)<size){
							str.append(",");
						}
					}
					str.append(" )");
					str.append(" ");
					stmt = conn.prepareStatement(str.toString());
					stmt.clearParameters();

					for(int i=0; i<size; i++){
						stmt.setString(i+1,roles[i]);
					}

					rs = stmt.executeQuery();
					while(rs.next())
					{
						vec.add(rs.getString(1));
					}	

					rs.close();
					stmt.clearParameters();
					if (stmt != null)
						SQLWrappers.close(stmt);

					// Any exception is swallowed, so callers see null both when there are no
					// permissions and when the query fails.
					if(vec != null && vec.size() > 0)
					{
						permissions = new String[vec.size()];
						vec.copyInto(permissions);                        
					}
				} catch (Exception e) {} 
				finally {
					if (stmt != null) {
						SQLWrappers.close(stmt);
					}
					Datastore.releaseConnection(conn);
				}
				return permissions;
			}

		/**
		 * Uses a role name (@param roleName) to get any associated functional 
		 * privileges from the <code>FunctionalPrivilege</code> table.
		 * 
		 * @param roleName the name of the role for which to get permissions
		 * @return an array of Strings of permissions that are associated with the role
		 * @throws SQLException if a database error occurrs. 
		 */
		public static String[] listFunctionalPrivileges(String roleName) throws SQLException
		{	
			Connection conn = Datastore.getConnection();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String[] permissions = null;
			Vector<String> vec = new Vector<String>();

			try{
	            // The role is the only parameter. As in the no-argument form, exceptions are
	            // swallowed and null is returned both for no rows and for a failure, so the
	            // declared SQLException does not come from inside the try.
	            stmt  = SQLStatements.prepareStatement(conn, "dls.listFunctionalPrivileges.withConstraints");
	            stmt.clearParameters();
	            stmt.setString(1,roleName);
	            rs = stmt.executeQuery();
	            while(rs.next())	{
	              vec.add(rs.getString(1));
	            }	
	            rs.close();
	            stmt.clearParameters();
				SQLStatements.releaseStatement(stmt);
	            
	            if(vec != null && vec.size() > 0)
	            {
	               permissions = new String[vec.size()];
	               permissions = (String[]) Arrays.getSpecificArray(vec, Class.forName("java.lang.String"));                        
	            }
			} catch (Exception e) {} finally {
				SQLStatements.releaseStatement(stmt);
				Datastore.releaseConnection(conn);
			}
			return permissions;
		}

        /**
         * Checks if a role is associated with any FunctionalPrivilege
         */
        public static boolean checkRoleAssociation(Connection conn, String roleName) throws SQLException
        {   
            PreparedStatement stmt = null;
            ResultSet rs = null;
            boolean exists = false;

            try{
                // check for fp association
                stmt  = SQLStatements.prepareStatement(conn, "fp.checkRoleAssociation");
                stmt.clearParameters();
                stmt.setString(1,roleName);
                rs = stmt.executeQuery();
                while(rs.next())
                {
                    exists = true;
                }   
                rs.close();
            } catch (Exception e) {}
            finally {
                SQLStatements.releaseStatement(stmt);
            }
            return exists;
        }

		public static String getPermissionName(String shortName)
		{
			// Falls back to the short name when FunctionalPrivilegeSet has no readable name. For
			// example, an unknown name 'x' returns 'x'.
			String permission = null;
			permission =  FunctionalPrivilegeSet.getPermissionName(shortName);
			if(permission == null)
			{
				permission = shortName;
			}
			return permission;
		}
        
        public static boolean isPortalLogsEnabled() {
            boolean isEnabled = false;
            // Boolean parsing gives true only for 'true' in any letter case. A missing property
            // defaults to strFalse, and any other value also gives false. The property is read on
            // every call, so a change takes effect on the next log decision.
            isEnabled = new Boolean(System.getProperty("tn.dls.EnableLogDataSetChanges", strFalse)).booleanValue();
            return isEnabled;
        }

}
