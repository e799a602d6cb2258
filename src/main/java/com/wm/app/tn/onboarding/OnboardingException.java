package com.wm.app.tn.onboarding;

import com.wm.app.tn.err.WrappedException;

/**
 * Error of partner onboarding (questionnaire templates, their groups and
 * fields), with the code of its PartnerMsgRes message when it has one.
 */
public class OnboardingException extends WrappedException {

	private static final long serialVersionUID = 1L;

	private int code;

	public OnboardingException(String msg, Exception e) {
		super(msg);
		addException(e);
	}

	public OnboardingException(String msg, int code) {
		super(msg);
		this.code = code;
	}

	/** The PartnerMsgRes code of the message, or 0. */
	public int getCode() {
		return code;
	}
}
