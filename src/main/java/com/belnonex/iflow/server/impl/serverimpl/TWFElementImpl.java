package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/** Base of the cached server elements: the element id and the client holding its enactment lock. */
public abstract class TWFElementImpl
{
	protected long id;
	private long lockedBy = -1;

	protected TWFElementImpl(long id)
	{
		this.id = id;
	}

	/** Fails with 10902 while another client holds the lock. */
	public synchronized void lockForEnactment(long clientId) throws ServerOperationFailed
	{
		if (lockedBy != -1 && lockedBy != clientId) {
			ServerOperationFailed sof = new ServerOperationFailed(10902);
			sof.setParam(0, id);
			sof.setParam(1, lockedBy);
			throw sof;
		}
		lockedBy = clientId;
	}

	public synchronized void unlockForEnactment()
	{
		lockedBy = -1;
	}
}
