package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * Gives the new id that replaces an old one when a definition is renumbered.
 */
public interface IdAllocator
{
	long getNewId(long oldId) throws Exception;
}
