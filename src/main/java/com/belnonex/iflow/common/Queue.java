package com.belnonex.iflow.common;

import java.util.LinkedList;

/** A blocking first-in first-out queue: remove waits while the queue is empty. */
public class Queue
{
    private LinkedList items = new LinkedList();

    public synchronized void append(Object o)
    {
        items.addLast(o);
        notifyAll();
    }

    public synchronized Object remove() throws InterruptedException
    {
        while (items.isEmpty())
            wait();
        return items.removeFirst();
    }
}
