package com.wm.app.tn.onboarding;

import com.wm.app.tn.err.WrappedException;

/**
 * Error of partner onboarding (questionnaire templates, their groups and
 * fields).
 */
public class OnboardingException extends WrappedException {

	private static final long serialVersionUID = 1L;

	public OnboardingException(String msg, Exception e) {
		super(msg);
		addException(e);
	}

	public OnboardingException(String msg, int code) {
		super(msg);
	}
}
