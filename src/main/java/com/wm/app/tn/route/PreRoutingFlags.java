package com.wm.app.tn.route;

import com.wm.app.tn.util.TNFixedData;

/**
 * Pre-processing flags of a document type or processing rule: verify,
 * validate, persist, uniqueness check and what parts of a document to persist.
 * Flag values are the constants of {@link RoutingConstants} (MUST, MUST_NOT,
 * DONT_CARE, UNQ_*, PERSIST_*).
 */
public class PreRoutingFlags extends TNFixedData {
	private static final int VERIFY_IDX = 0;
	private static final int VALIDATE_IDX = 1;
	private static final int PERSIST_IDX = 2;
	private static final int UNIQUE_IDX = 3;
	private static final int PERSIST_OPT_IDX = 4;
	private static final int DUPCHECK_IDX = 5;

	/** create flags that leave every decision to the processing rule */
	public PreRoutingFlags() {
		super(new Object[][] {
				{"verify?", RoutingConstants.DONT_CARE},
				{"validate?", RoutingConstants.DONT_CARE},
				{"persist?", RoutingConstants.DONT_CARE},
				{"unique?", RoutingConstants.DONT_CARE},
				{"persistOption?", RoutingConstants.PERSIST_ALL},
				{"dupCheckSvc", null}
		});
	}

	public String getVerify() {
		return (String) get(VERIFY_IDX);
	}

	public String getValidate() {
		return (String) get(VALIDATE_IDX);
	}

	public String getPersist() {
		return (String) get(PERSIST_IDX);
	}

	public String getUniqueOption() {
		return (String) get(UNIQUE_IDX);
	}

	public String getPersistOption() {
		return (String) get(PERSIST_OPT_IDX);
	}

	/** @return the custom duplicate checking service (for UNQ_CUSTOM), or null */
	public String getDupCheckSvc() {
		return (String) get(DUPCHECK_IDX);
	}

	/** does the persist option include the content? An empty option means all. */
	public static boolean isPersistContent(String option) {
		return isAll(option) || RoutingConstants.PERSIST_CONTENT.equals(option)
				|| RoutingConstants.PERSIST_CONTENT_ATTRIB.equals(option)
				|| RoutingConstants.PERSIST_CONTENT_ACTLOG.equals(option);
	}

	/** does the persist option include the attributes? An empty option means all. */
	public static boolean isPersistAttrib(String option) {
		return isAll(option) || RoutingConstants.PERSIST_ATTRIB.equals(option)
				|| RoutingConstants.PERSIST_CONTENT_ATTRIB.equals(option)
				|| RoutingConstants.PERSIST_ATTRIB_ACTLOG.equals(option);
	}

	/** does the persist option include the activity log? An empty option means all. */
	public static boolean isPersistActLog(String option) {
		return isAll(option) || RoutingConstants.PERSIST_ACTLOG.equals(option)
				|| RoutingConstants.PERSIST_CONTENT_ACTLOG.equals(option)
				|| RoutingConstants.PERSIST_ATTRIB_ACTLOG.equals(option);
	}

	private static boolean isAll(String option) {
		return option == null || option.length() == 0 || RoutingConstants.PERSIST_ALL.equals(option);
	}
}
