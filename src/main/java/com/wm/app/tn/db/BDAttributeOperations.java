/*
 * Maps rows of the attribute definition table to BizDocAttribute objects and back. fromSet turns
 * one result row into an attribute, and the getAll variants and getAllSystemAttributes run a named
 * prepared statement and pass each row through fromSet into a table or cache pair supplied by the
 * caller. insert and update write an attribute back after stamping it with the current time, and
 * update then pushes the changed attribute into each cached document type that lists it.
 * Statements come from SQLStatements by key and are released in finally blocks. Methods that open
 * their own connection also release it; the getAll that takes a Connection leaves that to its
 * caller.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.cache.IEHCache;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.SystemLog2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Package-private static helpers with no state of their own; all shared data lives in the tables
 * and caches passed in.
 */
class BDAttributeOperations
{
  /**
   * Generate a BizDocAttribute from a ResultSet. 
   * This should be invoked with the columns in the following order:
   *  1 -- AttributeId
   *  2 -- AttributeName
   *  3 -- AttributeDescription
   *  4 -- AttributeType
   *  5 -- LastModifiedTime
   *  6 -- Deleted
   *  7 -- Persist
   */
  static BizDocAttribute fromSet
    ( ResultSet set
    ) throws SQLException
  {
    String id = set.getString(1);
    String name = set.getString(2);
    String description = set.getString(3);
    String type = set.getString(4);
    Timestamp lastModified = SQLWrappers.getTimestamp(set, 5);
    boolean deleted = SQLWrappers.getBoolean(set, 6);
    boolean persist = SQLWrappers.getBoolean(set, 7);

    BizDocAttribute a = 
        new BizDocAttribute(id, name, description, type, deleted, persist);
    // A null LastModifiedTime leaves the value the constructor set in place rather than
    // overwriting it with null.
    if (lastModified != null)
      a.setLastModifiedTime(lastModified);
    return a;
  }

  /**
   * Load all attributes into the supplied table.
   */
  static void getAll
    ( Hashtable cache
    , boolean getDeleted
    ) throws SQLException
  {
    // The connection is released in finally even when the query fails. handleSQLException may
    // return a different connection, and that returned one is the one released.
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    ResultSet set = null;
    try
    {
      SystemLog2.log(8, 0, 2020);

      // With getDeleted true, the unfiltered statement runs with no parameters. Otherwise the
      // other statement runs with its only parameter bound to false, which is the value of
      // getDeleted on this branch.
      if (getDeleted)
        stmt = SQLStatements.prepareStatement(conn, "bda.select.all");
      else
      {
        stmt = SQLStatements.prepareStatement(conn, "bda.select.all.del");
        SQLWrappers.setBoolean(stmt, 1, getDeleted);
      }
      set = stmt.executeQuery();
      while (set.next())
      {
        BizDocAttribute a = fromSet(set);
        String id = a.getId();
        String name = a.getName();
        String [] args = {id, name};
        SystemLog2.log(8, 0, 2021, args);
        // Entries are keyed by id, so a repeated id overwrites the earlier entry. Entries already
        // in the table but absent from the result are kept.
        cache.put(id, a);
      }
    }
    catch (SQLException sqlex)
    {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    }
    finally
    {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

  
  /**
   * Load all attributes into the supplied {@link IEHCache}.  
   */
  static void getAll( Connection conn, IEHCache attributesCache, IEHCache attributesNameCache, boolean getDeleted ) throws SQLException
  {
    // Unlike the other loaders, this one never releases conn; the caller owns it, and the
    // three-argument overload releases it.
    PreparedStatement stmt = null;
    ResultSet set = null;
    try
    {
      SystemLog2.log(8, 0, 2020);

      if(getDeleted)
        stmt = SQLStatements.prepareStatement(conn, "bda.select.all");
      else
      {
        stmt = SQLStatements.prepareStatement(conn, "bda.select.all.del");
        SQLWrappers.setBoolean(stmt, 1, getDeleted);
      }
      set = stmt.executeQuery();
      // Keys are copied before the loop so the eviction pass compares the cache as it was at the
      // start with the ids actually read. For example, cached {A,B,C} and rows {A,C} leave {B} to
      // evict.
      Set<String> set_cache =  new HashSet<String>(attributesCache.getKeys());
      Set<String> set_db = new HashSet<String>();      
      while (set.next())
      {
        BizDocAttribute a = fromSet(set);
        String id = a.getId();
        String name = a.getName();
        String [] args = {id, name};
        SystemLog2.log(8, 0, 2021, args);
        try
        {
        	// Both keys are write-locked while the pair is stored, so the id-to-attribute and
        	// name-to-id entries change together. The locks are released in finally even if a put
        	// fails.
        	attributesCache.acquireWriteLockOnKey(id);
        	attributesNameCache.acquireWriteLockOnKey(name);
	        attributesCache.put(id, a);  
	        attributesNameCache.put(name,id);
        }
        finally
        {
          attributesCache.releaseWriteLockOnKey(id);
          attributesNameCache.releaseWriteLockOnKey(name);
          // Recording the id in finally marks it as present in the database, so the eviction pass
          // keeps it.
          set_db.add(id);          
        }
      }
      // drop cached attributes that are no longer in the database
      set_cache.removeAll(set_db);
      for(String key : set_cache)
      {
        // The null check skips keys that have already left the cache since the snapshot. The name
        // entry is removed first because its key is read from the cached attribute, which is gone
        // once the id entry is removed.
        if(null != attributesCache.get(key))
        {
          attributesNameCache.remove(((BizDocAttribute)attributesCache.get(key)).getName());
          attributesCache.remove(key);
        }
      }
     
    }
    catch (SQLException sqlex)
    {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    }
    finally
    {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
    }
  }  
  
  /**
   * Load all attributes into the supplied {@link IEHCache}.  
   */
  static void getAll( IEHCache attributesCache, IEHCache attributesNameCache, boolean getDeleted ) throws SQLException
  {
    Connection conn = Datastore.getConnection();
    try
    {
      // Delegates the load, then releases the connection in finally whatever the outcome.
      getAll(conn, attributesCache, attributesNameCache, getDeleted);    
    }
    finally
    {
      if( null != conn)
        Datastore.releaseConnection(conn);
    }    
  }
   
  /**
   * Load system attributes into the supplied table. 
   */
  static void getAllSystemAttributes
    ( Hashtable systemAttributesCache
    ) throws SQLException
  {
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    ResultSet set = null;
    try
    {
      SystemLog2.log(8, 0, 2020);

      // No deleted flag is bound here; every row this statement returns is stored, keyed by id,
      // and overwrites any existing entry.
      stmt = SQLStatements.prepareStatement(conn, "bda.select.allSystemAttributes");
      set = stmt.executeQuery();
      while (set.next())
      {
        BizDocAttribute a = fromSet(set);
        String id = a.getId();
        String name = a.getName();
        String [] args = {id, name};
        SystemLog2.log(8, 0, 2021, args);
        systemAttributesCache.put(id, a);  
      }
    }
    catch (SQLException sqlex)
    {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    }
    finally
    {
      SQLWrappers.close(set);
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }


  /**
   * Create a new Attribute record in the database, based on the parameter object.
   * The attribute whose values are to be inserted.
   * <b>true</b> if it succeeded, <b>false</b> otherwise.
   */
  static boolean insert
    ( BizDocAttribute a
    ) throws SQLException
  {
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    try
    {
      // The object's timestamp changes before the insert runs, so it keeps the new time even if
      // the insert fails or throws.
      Timestamp time = new Timestamp(System.currentTimeMillis());
      a.setLastModifiedTime(time);
      String id = a.getId();
      SystemLog2.log(8, 0, 2038, id);

      stmt = SQLStatements.prepareStatement(conn, "bda.insert");
      stmt.clearParameters();
      SQLWrappers.setCharString(stmt, 1, id);
      // Name and description go through setChoppedString with their column names, while id and
      // type are bound as plain char strings.
      SQLWrappers.setChoppedString(stmt, 2, a.getName(), "BizDocAttributeDef.AttributeName", (short) 2);
      SQLWrappers.setChoppedString(stmt, 3, a.getDescription(), "BizDocAttributeDef.AttributeDescription", (short) 1);
      SQLWrappers.setCharString(stmt, 4, a.getType());
      SQLWrappers.setTimestamp(stmt, 5, time);
      SQLWrappers.setBoolean(stmt, 6, a.isDeleted());
      SQLWrappers.setBoolean(stmt, 7, a.isPersist());
      SQLWrappers.setBoolean(stmt, 8, a.isSystem());
      // Success means exactly one row was inserted; any other count returns false.
      return (stmt.executeUpdate() == 1);
    }
    catch (SQLException sqlex)
    {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    }
    finally
    {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }

  /**
   * Update an attribute record in the database, based on the 
   * parameter object.
   * The Attribute values to update.
   * <b>true</b> if it succeeded, <b>false</b> otherwise.
   */
  static boolean update
    ( BizDocAttribute a
    ) throws SQLException
  {
    Connection conn = Datastore.getConnection();
    PreparedStatement stmt = null;
    try
    {
      Timestamp time = new Timestamp(System.currentTimeMillis());
      // As in insert, the object is stamped before the statement runs, so a failed update still
      // leaves the new time on it.
      a.setLastModifiedTime(time);
      String id = a.getId();
      String nm = a.getName();
      SystemLog2.log(8, 0, 2059, nm);

      stmt = SQLStatements.prepareStatement(conn, "bda.update");
      stmt.clearParameters();
      SQLWrappers.setChoppedString(stmt, 1, a.getName(), "BizDocAttributeDef.AttributeName", (short) 2);
      SQLWrappers.setChoppedString(stmt, 2, a.getDescription(), "BizDocAttributeDef.AttributeDescription", (short) 1);
      SQLWrappers.setCharString(stmt, 3, a.getType());
      SQLWrappers.setTimestamp(stmt, 4, time);
      SQLWrappers.setBoolean(stmt, 5, a.isDeleted());
      SQLWrappers.setBoolean(stmt, 6, a.isPersist());
      SQLWrappers.setBoolean(stmt, 7, a.isSystem());
      // The id is bound last, as the eighth parameter after the seven new values.
      SQLWrappers.setCharString(stmt, 8, a.getId());
      boolean ok = (stmt.executeUpdate() == 1);

      /*
       * After updating the attribute, make sure all the types that use
       * this attribute reflect the new changes.
       */
      String[] types = BDTypeAttributeOperations.listTypesForAttribute(id);
      // Propagation runs whatever the value of ok, so cached types get the new values even when
      // executeUpdate changed no row. A null list skips this step.
      if (types != null)
      {
        for (int i = 0; i < types.length; i++)
        {
          /*
           * Get the type from the cache; if we get null, log an error.
           * If we get a type, then call BizDocType.setAttribute().
           */
          BizDocType t = BizDocTypeStore.get(types[i]);
          if (t == null)
          {
            String[] args = {types[i], nm};
            // A type listed for the attribute but not returned by BizDocTypeStore is only logged,
            // and the loop moves on to the next one.
            SystemLog2.log(8, 0, 2027, args);
          }
          else
          {
            String[] args = {t.getName(), nm};
            SystemLog2.log(8, 0, 2107, args);
            t.setAttribute(a);
          }
        }
      }
      return ok;
    }
    catch (SQLException sqlex)
    {
      conn = Datastore.handleSQLException(conn, sqlex);
      throw sqlex;
    }
    finally
    {
      SQLStatements.releaseStatement(stmt);
      Datastore.releaseConnection(conn);
    }
  }
}
