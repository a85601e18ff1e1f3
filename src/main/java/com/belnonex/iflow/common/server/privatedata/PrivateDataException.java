package com.belnonex.iflow.common.server.privatedata;

/** A struct could not be turned into its archive XML or read back from it. */
public class PrivateDataException extends Exception
{
	public PrivateDataException(Throwable cause)
	{
		super(cause.toString(), cause);
	}
}
