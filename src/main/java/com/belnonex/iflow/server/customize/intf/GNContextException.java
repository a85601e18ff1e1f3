package com.belnonex.iflow.server.customize.intf;

/** A failure of the customization context, with its text. */
public class GNContextException extends Exception
{
	public GNContextException(String msg)
	{
		super(msg);
	}
}
