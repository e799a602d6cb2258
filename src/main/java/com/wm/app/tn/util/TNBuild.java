package com.wm.app.tn.util;

/**
 * Trading Networks build
 */
public class TNBuild {

    /**
     * The version of Trading Networks.
     */
   	static final String VERSION = "10.3.0.0";
   	
   	/**
   	 * The release number.
   	 */
   
   	static final String BUILD = "1";

	/**
	 * true if this is a production/released build
	 *		true  : no QA or debug code in build
	 *		false : QA and debug code allowed		
	 */
	public static final boolean PRODUCTION_BUILD = false;
   
   	/**
     * The most recent release that this one is compatible with. It's possible there may have
     * been multiple versions that were equivalent. If this version is not backward compatible,
     * then this will equal the version.
     */
    static final String COMPATIBLE = "10.3.0.0";

	/**
   	 * Returns the version of Trading Networks.
   	 * @return Trading Networks version.
   	 */
  	public static final String getVersion() {
   		return VERSION;
   	}
   
   	/**
   	 * Return release number of Trading Networks.
   	 * @return release number of Trading Networks.
   	 */
  	public static final String getBuild() {
   		return BUILD;
   	}
   	
     /**
      * Returns the compatible-with property of Trading Networks.
    * @return compatible-with property of Trading Networks.
    */
  	public static final String getCompatibleWith() {
     	return COMPATIBLE;
     }
  	
}
