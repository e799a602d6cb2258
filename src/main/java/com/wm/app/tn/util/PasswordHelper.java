package com.wm.app.tn.util;

import com.zallador.is.osgi.OSGiServiceHelper;
import com.zallador.security.sin.esapi.IEncoderConstants;
import com.zallador.security.sin.esapi.IRandomizer;
import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

import java.util.Set;

import org.osgi.framework.ServiceReference;

/**
 * This class contains helper methods used to access the 
 * Integration Server Outbound Password Manager. The Commerce platform prefix
 * is wm.tn.admin. Add the type of password or identifier to the end of the prefix
 */
public class PasswordHelper {

    public static final String STORED_PW_INDICATOR = "HANDLE";
    private static final String TN_HANDLE_PREFIX = "wm.tn.admin.";
    private static final String SVC_PW_HANDLE_PREFIX = TN_HANDLE_PREFIX
                                 + "deliverService.";
    private static final String DEST_PW_HANDLE_PREFIX = TN_HANDLE_PREFIX
                                 + "deliverDestination.";
    /**
     * The prefix lengths are fixed: "wm.tn.admin.deliverService." is 27 characters and
     * "wm.tn.admin.deliverDestination." is 31.
     */
    private static final int SVC_PW_HANDLE_PREFIX_LEN = SVC_PW_HANDLE_PREFIX.length();
    private static final int DEST_PW_HANDLE_PREFIX_LEN = DEST_PW_HANDLE_PREFIX.length();

    /**
     * Creates a handle for the ISPasswordManager for the specified
     * deliver service based on a specific set of rules.  Since the
     * handle is used for two purposes (for now) in the deliver service
     * editor code, this method allows the encapsulation of the handle's
     * creation so if the format needs to be changed in the future there 
     * needs to be only one change of code.
     *
     * This method only works for Deliver Services not Profile Destinations.
     * @param inAlias a <code>String</code> that is the id of the Deliver
     * Service.
     * @return a <code>String</code> that is an IS Passman compliant handle.
     */
    public static String createDeliveryServiceHandle(String inAlias) {
        // For example, alias "X" gives "wm.tn.admin.deliverService.X", and
        // extractDeliveryServiceAlias returns "X" from it.
        return SVC_PW_HANDLE_PREFIX + inAlias;
    }

    /**
     * Returns the alias if the handle has a valid delivery service prefix.
     * @param inHandle a <code>String</code> that is an alias generated
     * by the createDeliveryServiceHandle method.
     * @return  a <code>String</code> that is the alias or null if the 
     * format of the inHandle paraamter is invalid.
     * @see createDeliveryServiceHandle
     */
    public static String extractDeliveryServiceAlias(String inHandle) {
        String returnAlias = null;
        int prefixLen = SVC_PW_HANDLE_PREFIX_LEN;

        // Only the length is checked, not the prefix text. Everything after the first 27
        // characters is returned, and a handle of 27 characters or fewer gives null.
        if (inHandle != null && inHandle.length() > prefixLen) {
            returnAlias = inHandle.substring(prefixLen);
        }

        return returnAlias;
    }

    /**
     * Creates a handle for the ISPasswordManager for the specified
     * Profile DestinationDeliver service based on a specific set of rules.  
     * Since the
     * handle is used for two purposes (for now) in the deliver service
     * editor code, this method allows the encapsulation of the handle's
     * creation so if the format needs to be changed in the future there 
     * needs to be only one change of code.
     *
     * This method only works for Profile Destinations not Deliver Services.
     * @param inAlias a <code>String</code> that is the id of the Profile
     * Destination.
     * @return a <code>String</code> that is an IS Passman compliant handle.
     */
    public static String createProfileDestinationHandle(String inAlias) {
        return DEST_PW_HANDLE_PREFIX + inAlias;
    }

    /**
     * Extracts the destination id from the handle.
     * @param inHandle a <code>String</code> that is an alias generated
     * by the createProfileDestinationHandle method.
     * @return  a <code>String</code> that is the alias or null if the 
     * format of the inHandle paraamter is invalid.
     * @see createProfileDestinationHandle
     */
    public static String extractProfileDestinationAlias(String inHandle) {
        String returnDestId = null;
        int prefixLen = DEST_PW_HANDLE_PREFIX_LEN;

        // Same rule as for delivery services, with the 31-character destination prefix.
        if (inHandle != null && inHandle.length() > prefixLen) {
            returnDestId = inHandle.substring(prefixLen);
        }

        return returnDestId;
    }
    
    /**
     * Stores a password in the ISPasswordManager.
     * @param inHandle a <code>String</code> that is the handle or alias
     * for the password.  This should be obtained from either createDeliveryServiceHandle
     * or createProfileDestinationHandle depending on the password being
     * stored.
     * @param inPw a <code>String</code> password to store.
     * @throws PasswordManagerException passed through from ISPasswordManager
     * @return a boolean indicating the success or failure of the call.
     */
    public static boolean storePassword(String inHandle, String inPw) throws PasswordManagerException {
        boolean returnBool = false;

        // leave the method if parms are null
        if (inHandle != null && inPw != null) {
            // Reached only when both handle and password are non-null; otherwise nothing is stored
            // and false is returned.
            WmSecureString secPw = new WmSecureString(inPw);
            returnBool = OutboundPasswordManager.storePassword(inHandle,
                                                 secPw);
        }

        return returnBool;
    }

    /**
     * Retrieves a password from the ISPasswordManager.
     * @param inHandle a <code>String</code> that is the handle or alias
     * for the password.  This should be obtained from either createDeliveryServiceHandle
     * or createProfileDestinationHandle depending on the password being
     * stored.
     * @return  a <code>String</code> that is the password or null depending on
     * the outcome of the ISPasswordManager call.
     * @throws PasswordManagerException passed through from the ISPasswordManager call.
     */
    public static String retrievePassword(String inHandle) throws PasswordManagerException {

        String returnPw = null;
        WmSecureString secPw = null;

        // A null handle, or nothing stored under it, gives null.
        if (inHandle != null) {
            secPw = OutboundPasswordManager.retrievePassword(inHandle);
        }

        if (secPw != null) {
            returnPw = secPw.toString();
        }

        return returnPw;
    }

    /**
     * Removes a passoword from the ISPasswordManager.
     * @param inHandle a <code>String</code> that is the handle or alias
     * for the password.  This should be obtained from either createDeliveryServiceHandle
     * or createProfileDestinationHandle depending on the password being
     * stored.
     * @return a boolean indicating the success or failure of the call.
     * @throws PasswordManagerException passes through from ISPasswordManager
     */
    public static boolean removePassword(String inHandle)  throws PasswordManagerException {
        boolean returnBool = false;

        // A null handle returns false without calling the password manager.
        if (inHandle != null) {
            returnBool = OutboundPasswordManager.removePassword(inHandle);
        }

        return returnBool;
    }
    
    public static String makePassword(){
      
      String password = null;
      
      // The length comes from the watt.server.password.minLength system property, or 8 when it is
      // unset or not an integer.
      int length = Integer.getInteger(
        "watt.server.password.minLength", 8);
      
      // The randomizer is looked up through OSGi on every call, not cached.
      ServiceReference serviceRef = OSGiServiceHelper.getServiceReference(IRandomizer.class.getName());
      IRandomizer random = (IRandomizer)OSGiServiceHelper.getService(serviceRef);
      Set<Character> Chars = IEncoderConstants.ALNUM_SPECIALS;     
      // Characters are drawn from the ALNUM_SPECIALS set.
      password = random.getRandomString(length, Chars);
      
      return password;
    }
}
