package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.gui.trigger.EventBrowser;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.util.Vector;

/** What the expression builder offers: attributes, event data and functions, and what is disabled. */
public interface ExprBuilderDataStore
{
	void setDocRepos(DocRepository r);

	/** Bits of ExprBuilderConstants (UDA) that the builder must not offer. */
	void setDisableMask(int m);

	int getDisableMask();

	void setEventBrowser(EventBrowser b);

	EventBrowser getEventBrowser();

	/** The template's user defined attributes. */
	void setDataItemRefs(DataItemRef[] d);

	DataItemRef[] getDataItemRefs();

	/** The JSFunctions that expressions may call. */
	Vector getFunctions();
}
