/*
 * Runs a certificate search and returns one map per matching row. It picks the statement text for
 * the database type and, for users who are not privileged under MWS, appends the clause from
 * ProfileQuery. It then binds the filter values and an expiration window clamped to fixed bounds,
 * and reads each row. A row's subject name comes from the keystore when the row names a keystore
 * and key alias, otherwise from the certificate chain stored in the row; both routes parse the
 * certificate in bytesToCertificate. The caller owns the connection, while the statement and
 * result set are released here.
 */
package com.wm.app.tn.db;

import com.wm.app.tn.err.EXMLException;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.security.CertUtil;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.IDataCodingUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SimpleSearchSupport {
	
	
	/**
	 * A null filter is bound as the string NULL, and a null date takes the window bound. SQL
	 * failures are printed, passed to Datastore.handleSQLException and rethrown wrapped in
	 * EXMLException.
	 */
	public static Collection fetchtCertificateData(Connection conn, String certId, String ownerIdPattern, String partnerIdPattern, String usagePattern, Date minExpDt, Date maxExpDt) 
			throws EXMLException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			
			String sql = null;
			// MySQL gets its own statement text; every other database type uses the generic one.
			if( Datastore.DBTYPE == Datastore.DBTYPE_MYSQL )
				sql = SQLStatements.getSql("cert.select.any.mysql");
			else
				sql = SQLStatements.getSql("cert.select.any");
			
			
			StringBuffer buf = new StringBuffer(sql);
			
			if(Config.isMWS() && !RoleBasedAccess.isPrivilagedUser()){
				
				ProfileQuery pq = new ProfileQuery();
				String dlsClause = pq.getDLSWhereClause();
				// Renames vprof to VC and the partner column to OwnerID so the clause matches the
				// certificate statement's names. Because the appended text starts with and, the
				// base statement has to accept an extra condition.
				dlsClause = dlsClause.replaceAll("vprof", "VC");
				dlsClause = dlsClause.replaceAll(" p.PartnerID", " OwnerID");

				buf.append("and ( ");
				buf.append(dlsClause);
				buf.append(" ) ");
			}
			stmt = conn.prepareStatement(buf.toString());			
			
			stmt.clearParameters();
			// Each filter fills two consecutive placeholders, so this order must match the
			// statement text: certificate id, owner, partner, usage, then minimum and maximum
			// expiration, ten parameters in all.
			int ppNdx = 1;
			
			SQLWrappers.setCharString( stmt, ppNdx++, certId != null ? certId : "NULL" );
			SQLWrappers.setCharString( stmt, ppNdx++, certId != null ? certId : "NULL" );
			
			SQLWrappers.setCharString( stmt, ppNdx++, ownerIdPattern != null ? ownerIdPattern : "NULL" );
			SQLWrappers.setCharString( stmt, ppNdx++, ownerIdPattern != null ? ownerIdPattern : "NULL" );
			
			SQLWrappers.setCharString( stmt, ppNdx++, partnerIdPattern != null ? partnerIdPattern : "NULL" );
			SQLWrappers.setCharString( stmt, ppNdx++, partnerIdPattern != null ? partnerIdPattern : "NULL" );
			
			SQLWrappers.setCharString( stmt, ppNdx++, usagePattern != null ? usagePattern : "NULL" );
			SQLWrappers.setCharString( stmt, ppNdx++, usagePattern != null ? usagePattern : "NULL" );
			
			// The window runs from 1 January 1970 local time to ten years from now. A minimum
			// before 1970 is raised to the lower bound, and a maximum beyond ten years is cut to
			// the upper bound; for example, now plus 50 years becomes now plus 10 years.
			Calendar lbDt = Calendar.getInstance();
			lbDt.set(1970, 0, 1, 0, 0, 0); 
			
			Calendar ubDt = Calendar.getInstance();
			ubDt.add(Calendar.YEAR, 10);
			
			if(minExpDt != null && minExpDt.before(lbDt.getTime())){
				minExpDt = lbDt.getTime();
			}
			
			if(maxExpDt != null && maxExpDt.after(ubDt.getTime())){
				maxExpDt = ubDt.getTime();
			}
			
			SQLWrappers.setTimestamp( stmt, ppNdx++, minExpDt != null ? new Timestamp(minExpDt.getTime()) : new Timestamp(lbDt.getTimeInMillis()) );
			SQLWrappers.setTimestamp( stmt, ppNdx++, maxExpDt != null ? new Timestamp(maxExpDt.getTime()) : new Timestamp(ubDt.getTimeInMillis()) );
			
			
			rs = stmt.executeQuery();
			
			Collection<Map> results = new ArrayList<Map>();
			while (rs.next()) {
				
				Map<String, Object> resRow = new HashMap<String, Object>();
				
				// Columns 11 and 12 hold the keystore alias and key alias. When both are
				// non-blank, the subject is read from the keystore, and an EXMLException from that
				// lookup leaves the row out of the results.
				String keyStoreAliasName = rs.getString(11);
				String keyAliasName = rs.getString(12);
				String certSubject = null;
				try {
					if( keyStoreAliasName!=null && keyStoreAliasName.trim().length() > 0&& keyAliasName != null && keyAliasName.trim().length() > 0) {
						certSubject = getSubjectFromKeystore( keyStoreAliasName, keyAliasName );
					}	
				} catch(EXMLException e) {
					continue;
				}
				
				
				resRow.put( "CERTID", rs.getString(1) );
				resRow.put( "OWNERID", rs.getString(2) );
				resRow.put( "fromPartner.CORPORATIONNAME", rs.getString(3) );
				resRow.put( "fromPartner.ORGUNITNAME", rs.getString(4) );
				
				resRow.put( "PARTNERID", rs.getString(5) );
				resRow.put( "toPartner.CORPORATIONNAME", rs.getString(6) );
				resRow.put( "toPartner.ORGUNITNAME", rs.getString(7) );
				resRow.put( "USAGE", rs.getString(8) );

				byte[] certData = null;
				// Reached when no keystore subject was found, including when the lookup returned
				// null. Column 9 is read as a Blob, or as plain bytes if that fails.
				if(certSubject == null ){
					
					try {
						Blob cDataBlob = rs.getBlob( 9 );
						certData = cDataBlob.getBytes( 0L, (int) cDataBlob.length() );
					} catch (Exception exp) {
						certData = rs.getBytes( 9 );
					}
					
					certSubject = getSubjectNameFromCertData(certData);
				}
				
				resRow.put("subject", certSubject);
				resRow.put( "EXPIRATIONDATE", rs.getTimestamp( 10 ) );
				results.add(resRow);
			} 
			
			return results;
			
		} catch (SQLException sqlex){
			sqlex.printStackTrace();
			Datastore.handleSQLException(conn, sqlex);
			throw new EXMLException(SystemLog2.clientFormat(6, 1062, "fetchtCertificateData", sqlex.getLocalizedMessage()), sqlex);
		} finally {
			SQLWrappers.close(rs);
			SQLStatements.releaseStatement(stmt);	
		}
	}

	

	/**
	 * Takes the first element of the chainBytes array that CertUtil returns as the certificate.
	 * Returns its subject distinguished name, or null when it cannot be parsed.
	 */
	private static String getSubjectFromKeystore(String keyStoreAliasName, String keyAliasName) throws EXMLException{
		
		byte[] certData = null;
		String subject = null;
		
		IData certIData = null;
		certIData = CertUtil.getCertificateDataFromKeystore(
				keyStoreAliasName, keyAliasName);
		
		IDataCursor certDataCur = certIData.getCursor();
		if( certDataCur.first("chainBytes")) {
			byte[][] certDataChain = (byte[][])certDataCur.getValue();
			certData = certDataChain[0];
		}
		certDataCur.destroy();
		
		X509Certificate x509Cert = bytesToCertificate(certData);
		if( x509Cert != null && x509Cert.getSubjectX500Principal() != null) {
			subject = x509Cert.getSubjectX500Principal().getName();
		}
		return subject;
	}
	
	/**
	 * The stored bytes are an encoded IData whose chainBytes entry holds the chain. Returns null
	 * for null input, a decode IOException, a missing chain or a certificate that cannot be
	 * parsed.
	 */
	private static String getSubjectNameFromCertData( byte[] bytes ){
		
		if( bytes != null ){
			
			IData cData = null;
			try {
				cData = (IData)IDataCodingUtil.wrappedBinDecode(bytes);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			
			byte[][] chainBytes = null;

			if( cData != null ) {
			
				IDataCursor c = cData.getCursor();
			
				if( c.first("chainBytes"))
					chainBytes = (byte[][])c.getValue();

				c.destroy();
			}
			
			X509Certificate x509Cert = chainBytes != null ? bytesToCertificate(chainBytes[0]) : null;
			if( x509Cert != null && x509Cert.getSubjectX500Principal() != null) {
				return x509Cert.getSubjectX500Principal().getName();
			}
		}
		return null;
	}
	
	/**
	 * On CertificateException it prints the error and returns null instead of throwing.
	 */
	private static X509Certificate bytesToCertificate(byte[] bytes) {
		X509Certificate cert = null; 
		ByteArrayInputStream bais = new ByteArrayInputStream (bytes);  
		
		try {  
		    CertificateFactory certFac = CertificateFactory.getInstance("X.509");  
		    cert = (X509Certificate) certFac.generateCertificate(bais);     
		}catch(CertificateException ce) {
			ce.printStackTrace();
			System.out.println("CertificateException" + ce.getMessage());
		}
		return cert;  
	}

}
