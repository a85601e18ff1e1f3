package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.server.dataobjects.IteratorElement;

/** An opened list on the server, read in batches. */
public interface TWFElementIterator
{
	/** Up to n further rows; an empty array at the end. */
	IteratorElement[] getNextN(long n);
}
