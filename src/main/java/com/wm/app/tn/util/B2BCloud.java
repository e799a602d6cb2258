package com.wm.app.tn.util;

/**
 * Marks a component as usable in B2B cloud mode.
 */
public @interface B2BCloud {

}
