/*
 * Builds SQL condition fragments that match free-text search terms against a set of columns.
 * tokenize splits the search string into terms by trying each registered token parser at the
 * reader's current position. getGenericSearchSQL turns each term into a parenthesised group that
 * ORs a LIKE test over every column, then ANDs the groups together. On DB2 the upper() wrapping is
 * left out. getTPASearchSQL follows the same shape but matches SenderID and ReceiverID through a
 * subquery on partner names. Each builder returns null when there is nothing to search.
 */
package com.wm.app.tn.db.queryutils;

import com.wm.app.tn.db.Datastore;

import java.util.LinkedList;
import java.util.List;

public class GenericSearchParser  {

	/**
	 * The parsers are tried in this order and the first that accepts the current position wins, so
	 * reordering them changes how input is split.
	 */
	private static SearchToken[] SEARCH_TOKENS = { new WhiteSpaceSearchToken(), new QuotedSearchToken() };

	private static SearchToken DEFAULT_SEARCH_TOKEN = new DefaultSearchToken();

	public static String getGenericSearchSQL ( String searchString, String[] fieldNames) {
		String[] tokens = tokenize(searchString);
		return getGenericSearchSQL (tokens, fieldNames);
	}

	/**
	 * Example on a non-DB2 store with tokens {"ab","c"} and fields {F,G}: "( ( upper(F) LIKE
	 * upper('%ab%') OR upper(G) LIKE upper('%ab%') ) AND ( upper(F) LIKE upper('%c%') OR upper(G)
	 * LIKE upper('%c%') ) )". Null tokens, null fields or an empty field array give null.
	 */
	public static String getGenericSearchSQL ( String[] tokens, String[] fieldNames) {
		String retval = null;
		StringBuffer buffer = new StringBuffer();
		if ( tokens != null && fieldNames != null && fieldNames.length > 0) {			
			buffer.append("( ");
			for(int i = 0 ; i < tokens.length ; i++ ) {
				if ( i != 0 ) {
					buffer.append(" AND ");
				}

				buffer.append("( ");

				for ( int j = 0 ; j < fieldNames.length ; j++ ) {
					if ( j != 0 ) {
						buffer.append(" OR ");
					}
					// Field names go into the SQL verbatim, and only tokens are quote-escaped, so
					// callers must pass real column expressions.
					if (Datastore.DBTYPE != Datastore.DBTYPE_DB2) {
 					    buffer.append("upper(").append(fieldNames[j]).append(") LIKE upper('%");
					    buffer.append(escapeQuotes(tokens[i])).append("%')");
					} else {
					    buffer.append(fieldNames[j]).append(" LIKE '%").append(escapeQuotes(tokens[i])).append("%'");
					}
				}

				buffer.append(" )");

			}
			buffer.append(" )");
			retval = buffer.toString();			
		}
		return retval;		
	}


	/**
	 * A SenderID column with token x (non-DB2) becomes " (SenderID IN (select PartnerID from
	 * Partner where upper(CorporationName) LIKE upper('%x%') AND Status <> 'Pending' OR
	 * upper(OrgunitName) LIKE upper('%x%') AND Status <> 'Pending'))". Because AND binds tighter
	 * than OR, each name match separately requires a non-Pending status.
	 */
	public static String  getTPASearchSQL(String searchString , String[] fieldNames){
		String retval = null;
		String[] tokens = tokenize(searchString);
		StringBuffer buffer = new StringBuffer();
		if ( tokens != null && fieldNames != null && fieldNames.length > 0) {			
			buffer.append("( ");
			for(int i = 0 ; i < tokens.length ; i++ ) {
				if ( i != 0 ) {
					buffer.append(" AND ");
				}
				buffer.append("( ");
				for ( int j = 0 ; j < fieldNames.length ; j++ ) {
					if ( j != 0 ) {
						buffer.append(" OR ");
					}
					// The comparison is exact and case-sensitive, so "senderid" falls through to
					// the plain LIKE branch.
					if(!(fieldNames[j].equals("SenderID")) && !(fieldNames[j].equals("ReceiverID"))){
						if (Datastore.DBTYPE != Datastore.DBTYPE_DB2) {
	 					    buffer.append("upper(").append(fieldNames[j]).append(") LIKE upper('%");
						    buffer.append(escapeQuotes(tokens[i])).append("%')");
						} else {
						    buffer.append(fieldNames[j]).append(" LIKE '%").append(escapeQuotes(tokens[i])).append("%'");
						}
					}else{
						if(fieldNames[j].equals("SenderID")){
							buffer.append(" (SenderID ");
						}else if(fieldNames[j].equals("ReceiverID")){
							buffer.append(" (ReceiverID ");
						}
						if (Datastore.DBTYPE != Datastore.DBTYPE_DB2) {
		 					    buffer.append("IN (select PartnerID from Partner where upper(CorporationName");
						    buffer.append(") LIKE upper('%").append(escapeQuotes(tokens[i])).append("%') AND Status <> 'Pending' OR upper(OrgunitName)");
						    buffer.append(" LIKE upper('%").append(escapeQuotes(tokens[i])).append("%') AND Status <> 'Pending'))");
						} else {
							buffer.append("IN (select PartnerID from Partner where CorporationName");
							buffer.append(" LIKE'%").append(escapeQuotes(tokens[i])).append("%' AND Status <> 'Pending' OR OrgunitName");
							buffer.append(" LIKE '%").append(escapeQuotes(tokens[i])).append("%' AND Status <> 'Pending'))");
						}
					}
				}
				buffer.append(" )");
			}
			buffer.append(" )");
			retval = buffer.toString();			
		}
		return retval;	
	}

	// doubles single quotes so a token stays inside its SQL string literal
	private static String escapeQuotes ( String token ) {
		return token == null ? null : token.replace("'", "''");
	}

	/**
	 * Returns null both for null input and when no non-blank token is found, never an empty array.
	 * The loop only ends if each consume call advances the reader.
	 */
	public static String[] tokenize ( String searchString ) {
		String[] retval = null;
		if ( searchString != null ) {
			List tokens = new LinkedList();

			// contains search string and index
			StringWithIndex reader = new StringWithIndex(searchString);

			while ( ! reader.isDone() ) {
				SearchToken parser = null;
				// lets find a suitable parser
				for ( int i = 0; i < SEARCH_TOKENS.length ; i++ ) {
					if ( SEARCH_TOKENS[i].canConsume(reader) ) {
						parser = SEARCH_TOKENS[i];
						break;
					}
				}

				if ( parser == null ) {
					parser = DEFAULT_SEARCH_TOKEN ;
				}
				// A parser may return whitespace, for example a run of spaces, and such results
				// are dropped.
				String token = parser.consume(reader);
				// we will ignore null or strings that are empty
				if ( token != null && token.trim().length() > 0 ) {
					tokens.add(token);
				}
			}

			int size = tokens.size();
			if ( size > 0 ) {
				retval = new String[size];
				tokens.toArray(retval);
			}


		}
		return retval;
	}

}
