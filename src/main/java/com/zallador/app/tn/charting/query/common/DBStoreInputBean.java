/*
 * Holds the parameters of one store query: a string array, a map, and the converter that turns its
 * result set into the map handed to a chart builder. equals and hashCode use only the array and
 * the map, so beans differing only in converter compare equal. value() condenses the same two
 * parts into a digest string.
 */
package com.zallador.app.tn.charting.query.common;

import com.zallador.app.tn.policies.IInvoker;
import com.wm.app.tn.util.StringUtil;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;

/**
 * A bean class, which wraps the input parameters for an invocation of
 * {@link IDBStore#query(DBStoreInputBean)} method.
 * 
 */
public final class DBStoreInputBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String[] sa;
	private final Map<String, Object> map;
	private IInvoker<Map<String, ? extends Object>, ResultSet> rsConverter;

	public DBStoreInputBean(String[] sa, Map<String, Object> map,
			IInvoker<Map<String, ? extends Object>, ResultSet> rsConverter) {
		this.sa = sa;
		this.map = map;
		this.rsConverter = rsConverter;
	}

	public String[] getSa() {
		return sa;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public IInvoker<Map<String, ? extends Object>, ResultSet> getResultSetToBuilderInputConverter() {
		return this.rsConverter;
	}

	/**
	 * The two hash codes are joined as x:y and MD5-hashed through StringUtil; if MD5 is
	 * unavailable the plain x:y text is returned. Beans whose hash codes collide get the same
	 * value.
	 */
	public String value() {
		int x = Arrays.hashCode(sa);
		int y = map.hashCode();
		try {
			return StringUtil.getMD5DigestString(String.valueOf(x) + ":"
					+ String.valueOf(y));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(x) + ":" + String.valueOf(y);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((map == null) ? 0 : map.hashCode());
		// Array contents, not identity, feed the hash, matching Arrays.equals in equals.
		result = prime * result + Arrays.hashCode(sa);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBStoreInputBean other = (DBStoreInputBean) obj;
		if (map == null) {
			if (other.map != null)
				return false;
		} else if (!map.equals(other.map))
			return false;
		if (!Arrays.equals(sa, other.sa))
			return false;
		return true;
	}

}
