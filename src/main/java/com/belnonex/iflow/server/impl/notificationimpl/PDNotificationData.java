package com.belnonex.iflow.server.impl.notificationimpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** Notification data of a process definition event. */
public class PDNotificationData extends NotificationData
{
	public long procDefId;
	public String procDefLabel;
	public String procDefOwner;

	/** Java serialization of the data, as NotificationEvent.data carries it. */
	public static byte[] convertToByteArray(NotificationData nd) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(nd);
		oos.close();
		return bos.toByteArray();
	}
}
