package com.wm.app.tn.db;

import com.wm.app.tn.portal.ProfilePermissionSet;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.util.Config;

/**
 * A query for partner profiles by corporation name, status and deletion. Unset
 * criteria match every profile; deleted profiles are left out unless asked
 * for. Under My webMethods, an unprivileged user only gets the profiles the
 * data-level permissions of his roles let him view.
 */
public class ProfileQuery extends Query {
	/** the result columns, in the order of the "pro.query" select */
	public static final String[] VISIBLE_COLS = {"PartnerID", "CorporationName", "OrgUnitName", "Type", "Status",
			"Self", "Deleted"};

	private String corporationName, status;
	private boolean deleted;

	public void setCorporationName(String name) { corporationName = name; }
	public void setStatus(String s) { status = s; }
	/** query the deleted profiles instead of the undeleted ones */
	public void setDeleted(boolean b) { deleted = b; }

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	@Override
	public String toSql() {
		StringBuffer w = new StringBuffer();
		SimpleDocQuery.and(w).append("p.Deleted = ").append(deleted ? 1 : 0);
		SimpleDocQuery.eq(w, "p.CorporationName", corporationName);
		SimpleDocQuery.eq(w, "p.Status", status);
		if (Config.isMWS() && !RoleBasedAccess.isPrivilagedUser())
			SimpleDocQuery.and(w).append("(").append(getDLSWhereClause()).append(")");
		return SimpleDocQuery.sql("pro.query") + " WHERE " + w + " ORDER BY p.CorporationName, p.OrgUnitName";
	}

	/**
	 * The condition on " p.PartnerID" that keeps the profiles the roles of the
	 * current user may view (permission "vprof"): those of the data-level
	 * rules that name them or that hold all partners.
	 */
	public String getDLSWhereClause() {
		String[] roles = RoleBasedAccess.getRoles();
		if (roles == null || roles.length == 0)
			return " 1 = 0";
		StringBuffer in = new StringBuffer();
		for (int i = 0; i < roles.length; i++)
			in.append(i > 0 ? ", " : "").append(SimpleDocQuery.quote(roles[i]));
		String perm = SimpleDocQuery.quote(ProfilePermissionSet.VIEW_PROFILE);
		return " p.PartnerID IN (SELECT dp.PartnerID FROM DLSRulePartner dp, DLSRuleRole dr WHERE dp.RuleID = dr.RuleID"
				+ " AND dr.Permission = " + perm + " AND dr.RoleName IN (" + in + "))"
				+ " OR EXISTS (SELECT r.RuleID FROM DLSRule r, DLSRuleRole dr WHERE r.RuleID = dr.RuleID AND r.AllPartners = 1"
				+ " AND dr.Permission = " + perm + " AND dr.RoleName IN (" + in + "))";
	}
}
