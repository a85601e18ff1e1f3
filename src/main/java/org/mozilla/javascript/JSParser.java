package org.mozilla.javascript;

import java.io.StringReader;

public class JSParser
{
	private Context initialContext = null;
	private Scriptable sharedScope = null;

	public void initContext()
	{
		// Standard objects are created inside an entered context, which is left again at once;
		// sharedScope keeps them.
		this.initialContext = Context.enter();
		sharedScope = initialContext.initStandardObjects(null);
		Context.exit();
	}

	/**
	 *	Enters a context before parsing and leaves it entered,
	 *	so you need to run "Context.exit()" manually.
	 *
	 * @param strReader
	 * @param triggerName
	 * @return the parse tree
	 * @throws Exception
	 */
	public Node getParseTree(StringReader strReader, String triggerName) throws Exception
	{
		new Context();
	    try {
	    		// A failure here is only printed, and parsing still goes ahead.
	    		Context.enter();
	        } catch (Exception e)
	        {
	        		System.out.println("Exception in creating context : " + e);
	        		e.printStackTrace();
	        }

		Node parseTree = null;
		try
		{
			TokenStream ts = new TokenStream(strReader, null, triggerName, 1);
			IRFactory nf  = new IRFactory(ts, null);
			Parser p = new Parser(nf);
			parseTree = (Node) p.parse(ts);
		}
		catch(Exception e)
		{
			System.out.println("Exception in parsing : " + e);
			e.printStackTrace();
			throw e;
		}

		return parseTree;
    }
}
