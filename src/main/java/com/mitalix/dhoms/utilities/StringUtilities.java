/*
 * Treats null, the empty string and the literal text "null" as no value.
 */
package com.mitalix.dhoms.utilities;

public class StringUtilities {
    public static boolean isStringIsNullOrEmpty(String str) {
    	boolean flag = false;
    	if(str == null || str.equals("null") || str.equals(""))
    		flag = true;
    	return flag;
    }
}
