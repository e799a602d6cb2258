package com.wm.app.tn.db;

import com.wm.app.tn.portal.ProfilePermissionSet;
import com.wm.app.tn.portal.RoleBasedAccess;
import com.wm.app.tn.util.Config;

/**
 * A query for the partner profiles that are not deleted. Under My webMethods, an unprivileged user only gets the profiles the
 * data-level permissions of his roles let him view.
 */
public class ProfileQuery extends Query {
	/** the result columns, in the order of the "pro.query" select */
	public static final String[] VISIBLE_COLS = {"PartnerID", "CorporationName", "OrgUnitName", "Type", "Status",
			"Self", "Deleted"};

	public String[] getVisibleColumns() {
		return VISIBLE_COLS;
	}

	@Override
	public String toSql() {
		String dls = Config.isMWS() && !RoleBasedAccess.isPrivilagedUser() ? " AND (" + getDLSWhereClause() + ")" : "";
		return SimpleDocQuery.sql("pro.query") + " WHERE p.Deleted = 0" + dls + " ORDER BY p.CorporationName, p.OrgUnitName";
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
