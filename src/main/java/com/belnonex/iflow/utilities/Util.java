package com.belnonex.iflow.utilities;

/** Small helpers of the client programs. */
public class Util
{
	/** The name with every character that a file name may not hold replaced by '_'. */
	public static String validateFileName(String s)
	{
		return s.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
