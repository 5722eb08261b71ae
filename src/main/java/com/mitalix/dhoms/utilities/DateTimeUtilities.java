/*
 * Converts between zero-based month numbers, as used by Calendar.MONTH, and three-letter English
 * month abbreviations, and pads numbers below ten with a leading zero for date and time display.
 */
package com.mitalix.dhoms.utilities;

public class DateTimeUtilities {
	/**
	 * Pads single digits only, so 5 becomes "05" while 12 stays "12".
	 */
	public static String addPrefix(int i) {
		if(i < 10)
			return "0" + i;
		else
			return "" + i;
	}
	
	/**
	 * Any text other than the first eleven abbreviations falls through to 11, so "Dec" and unknown
	 * input both give December.
	 */
	public static int convertStringToMonth(String month) {
		if(month.equals("Jan"))
			return 0;
		else if(month.equals("Feb"))
			return 1;
		else if(month.equals("Mar"))
			return 2;
		else if(month.equals("Apr"))
			return 3;
		else if(month.equals("May"))
			return 4;
		else if(month.equals("Jun"))
			return 5;
		else if(month.equals("Jul"))
			return 6;
		else if(month.equals("Aug"))
			return 7;
		else if(month.equals("Sep"))
			return 8;
		else if(month.equals("Oct"))
			return 9;
		else if(month.equals("Nov"))
			return 10;
		else
			return 11;
	}
	
	public static String convertMonthToString(int i) {
		switch(i) {
			case 0:
			return "Jan";
			case 1:
			return "Feb";
			case 2:
			return "Mar";
			case 3:
			return "Apr";
			case 4:
			return "May";
			case 5:
			return "Jun";
			case 6:
			return "Jul";
			case 7:
			return "Aug";
			case 8:
			return "Sep";
			case 9:
			return "Oct";
			case 10:
			return "Nov";
			case 11:
			return "Dec";
			// Numbers outside 0 to 11 give an empty string.
			default:
			return "";
		}
	}
}
