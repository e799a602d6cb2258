package com.wm.app.tn.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

	/**
	 * Simply returns a delimited string representation of arr.  
	 * If withQuotes is true, each element of arr is surrounded in single quote marks.  Raw delimiter
	 * is inserted between the elements.  The list has no trailing delimiter.
	 * 
	 * e.g. {"blue","red","green"} with delimiter = "," and withQuotes = true becomes
	 * 		"'blue','red','green'"
	 * 
	 * e.g. {"Sydney","Melbourne","Malmo"} with delimiter = ",\n    " and withQuotes = true becomes
	 * 		"'Sydney',
	 * 		  'Melbourne',
	 * 		  'Malmo'"
	 * 
	 * @param arr
	 * @param delimiter
	 * @param withQuotes
	 * @return the delimited string, or an empty string if arr is null or empty
	 */
  public static String arrayToDelimitedString(String[] arr, String delimiter, boolean withQuotes) {
		if (arr == null || arr.length == 0)
			return "";
		
		StringBuffer buf = new StringBuffer();		
		for (int iterator = 0; iterator < arr.length; iterator++) {
			buf.append(
				(withQuotes ? "'" : "") + 
				arr[iterator] +
				(withQuotes ? "'" : ""));
				
			if (iterator < arr.length - 1){
				buf.append(delimiter);
			}
		}

		return buf.toString();
	}

  /**
   * Takes a String and generates a hex string representing its MD5 digest.
   * Each digest byte is converted without zero padding, so bytes below 0x10
   * yield a single hex character.
   * @param input
   * @return
   * @throws NoSuchAlgorithmException
   */
  public static String getMD5DigestString(String input) throws NoSuchAlgorithmException {
  
  	MessageDigest md = MessageDigest.getInstance("MD5");
    // getBytes() uses the platform default charset, so input with non-ASCII characters can digest
    // differently on hosts with different defaults. Null input throws here.
    md.update(input.getBytes());
    byte[] digest = md.digest();
  
    StringBuffer sb = new StringBuffer();
    for (byte b : digest) {
    		sb.append(Integer.toHexString(b&0xff));
    }
  
    return sb.toString();
  }

  /**
   *	Simplified SQL pattern matcher.  Returns TRUE iff str matches the pattern. 
   */
  public static boolean matchPattern(String pattern, String str) {
    // Only % is a wildcard. A pattern with no % must equal str exactly, for example "abc" matches
    // only "abc".
    int index = I18NUtil.indexOf(pattern, "%");

    if (index > -1) {
      // Literal prefix example: pattern "ab%cd" against "abXcd" strips "ab" from both, then "%cd"
      // is checked with endsWith, which gives true.
      String beforeStr = I18NUtil.subString(pattern, 0, index);

      // There is literal text before the first %
      if (beforeStr != null && !I18NUtil.isEqual(beforeStr, "")) {

        // The before string specified must be before the matching string in the string to be checked
        if (I18NUtil.startsWith(str, beforeStr)) {

          // Remove the before string from pattern and str and continue searching
          return matchPattern(
              I18NUtil.subString(pattern, beforeStr.length(), pattern.length()),
              I18NUtil.subString(str, beforeStr.length(), str.length())
              );
        } else {

          // If the search string doesnt start at position 0, then there is no match
          return false;
        }
      } else {

        // Pattern starts with %
        String afterSearchStr = null;

        // A trailing % matches whatever is left of str, including nothing.
        if (index < pattern.length() - 1) {

          // There is still another after String to be searched
          afterSearchStr = I18NUtil.subString(pattern, index + 1, pattern.length());

          int sIndex = I18NUtil.indexOf(afterSearchStr, "%");

          if (sIndex > -1) {
            // "%%" collapses to a single %, so runs of % act like one.
            if (sIndex == 0) {
              // Next String is %

              /*
               * %%<afterSearchStr> - means remove the initial %
               */
              return matchPattern(afterSearchStr, str);
            } else {
              // Next String is of the form %<String>% - extract String

              /*
               * %<afterSearchStr>% - get <afterSearchStr>
               */
              String afterStr = I18NUtil.subString(afterSearchStr, 0, sIndex);


              if (I18NUtil.contains(str, afterStr)) {

                /*
                 * Change search pattern to be %<remaining part of searchstr>. Note that index will be
                 * equal to the position of % in %<afterstring>%
                 */
                String newSearchStr = I18NUtil.subString(afterSearchStr, sIndex, afterSearchStr.length());

                String newStr =
                    I18NUtil.subString(
                        str,
                        I18NUtil.indexOf(str, I18NUtil.subString(afterSearchStr, 0, sIndex)) + afterStr.length() - 1,
                        str.length());

                return matchPattern(newSearchStr, newStr);
              } else {
                return false;
              }
            }
          } else {
            // afterStr does not contain %. Ensure that the string ends with afterSearchStr
            return I18NUtil.endsWith(str, afterSearchStr);
          }
        } else {
          // Ends with %
          return true;
        }
      }
    } else {
      return I18NUtil.isEqual(pattern, str);
    }
  }

	/**
	 * Identifies the calling thread as "[ ThreadID: n - ThreadHashCode: h ]" for log lines.
	 */
	public static String getCurrentThreadInfo() {
	    StringBuilder strbld = new StringBuilder();
	    strbld.append("[ ThreadID: ").append(
	        Thread.currentThread().getId()).append(
	        " - ThreadHashCode: ").append(
	        Thread.currentThread().hashCode()).append(
	        " ]");
	    return strbld.toString();
	}

	/**
	 * A null array or null target gives false. Elements of arr must be non-null, because each one
	 * has a method called on it.
	 */
	public static boolean contains(String[] arr, String string, boolean ignoreCase) {
  	if((arr == null) || (string == null)) {
  		return false;
  	}
  	
  	if(ignoreCase){
  		for (String s : arr) {
  			if (s.equalsIgnoreCase(string)) {
  				return true;
  			}
  		}
  	}
  	else{
      for (String s : arr) {
        if (s.equals(string)) {
          return true;
        }
      }  		
  	}
  	
  	return false;
	}

	/**
	 * A null list yields a one-element array even when s is null. A null s with a non-null list
	 * returns that same array, not a copy.
	 */
	public static String[] appendString(String[] sList, String s) {
  	if (sList == null) {
  		String[] outList = new String[1];
  		outList[0] = s;
  		return outList;
  	}

  	if (s == null)
  		return sList;
  	
  	String[] outList = new String[sList.length + 1];
  	System.arraycopy(sList, 0, outList, 0, sList.length);
  	outList[sList.length] = s;
  	return outList;
	}
}
