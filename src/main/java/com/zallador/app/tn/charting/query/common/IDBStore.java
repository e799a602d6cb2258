package com.zallador.app.tn.charting.query.common;

import java.sql.SQLException;
import java.util.Map;

/**
 * This provide for different DB level operations, by capturing queries/stored
 * procedure name in implementation of this interface.
 * 
 */
public interface IDBStore {

    /**
     * Given the an identifier to the query, this method returns the query string.
     * 
     * @param queryKey
     *            the query identifier
     * @return the query string in return array index 1.
     * 		   Strings identifier is in return array index 0.
     */
    String[] getIdentifierAndQuery(String queryKey);

    /**
     * Used by different charts to retrieve data for constructing output. Each
     * implementation will have its own style of tackling it.
     * 
     * @param inputBean
     *            input params
     * @return
     * @throws Exception
     */
    Map<String, ? extends Object> query(DBStoreInputBean inputBean) throws Exception;

    /**
     * For the given input, calls the purge* procedures registered as part of
     * this charts project.
     * 
     * @param olderThan
     *            days
     * @return
     */
    Boolean purge(int olderThan) throws SQLException;
    
    /**
     * Delete entries from charting tables for the document identified by its internal ID.
     * @param docTypeId
     * @return
     */
    Boolean deleteDocumentType(String docTypeId) throws SQLException;

    /**
     * For the given input, calls the purge* procedures registered as part of
     * this charts project, However, this call in additional populates the
     * charts_aggregate_data tables, which be used by aggregate data charts.
     * 
     * @param olderThan
     *            days
     * @return
     */
    Boolean purgeAndPopulate(int olderThan) throws SQLException;

}
