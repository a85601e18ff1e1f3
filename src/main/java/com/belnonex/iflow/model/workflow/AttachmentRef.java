package com.belnonex.iflow.model.workflow;

/** A document attached to a process instance: its title and its path in the document store. */
public interface AttachmentRef
{
    String getName();

    String getPath();
}
