package com.belnonex.iflow.dbadapter.dataobjects;

import java.util.Hashtable;

/**
 * Renumbering allocator: the first time an old id is seen it takes a fresh id from the source,
 * and it gives that same new id whenever the old id comes again.
 */
public class MappingIdAllocator implements IdAllocator
{
	private IdAllocator source;

	private Hashtable map = new Hashtable();

	/** source draws a fresh id on every call, e.g. from DbConnection.getNewId. */
	public MappingIdAllocator(IdAllocator source)
	{
		this.source = source;
	}

	public long getNewId(long oldId) throws Exception
	{
		Long newId = (Long) map.get(Long.valueOf(oldId));
		if (newId == null) {
			newId = Long.valueOf(source.getNewId(oldId));
			map.put(Long.valueOf(oldId), newId);
		}
		return newId.longValue();
	}
}
