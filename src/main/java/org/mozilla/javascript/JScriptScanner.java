package org.mozilla.javascript;

import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.gui.util.ExprBuilderConstants;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.io.StringReader;
import java.util.Vector;

/**
 * 	JScriptScanner parses a JavaScript expression and converts its parse tree
 * 	back into an expression string, checking the used functions and
 * 	user defined attributes on the way.
 */
public class JScriptScanner
{
	private boolean decimalOpt = false;
	private Vector functions = null;
	private Vector variables = null;

	public JScriptScanner() throws Exception
	{		
	}
	
	public JScriptScanner(Vector functions, Vector variables) throws Exception
	{
		this.functions = functions;
		this.variables = variables;
	}
	public void setDecimalOpt(boolean decimalOpt)
	{
		this.decimalOpt = decimalOpt;
		
	}
	public String parse(String source, String name, int level) throws Exception
	{
		StringReader in = new StringReader(source);
		TokenStream ts = new TokenStream(in, null, name, 1);
        new Context();
		// The context entered here is never left in this method, so Context.exit() falls to the
		// caller.
		Context.enter();
		IRFactory nf  = new IRFactory(ts, null);
		Parser p = new Parser(nf);
		Node parsetree = (Node) p.parse(ts);
		return toStringExpr(parsetree, level);
		
    }
    
	public static String getRepresentation(String source, String name) throws Exception
	{
		/*get the representation string inside a multiline comment set as user representation*/
		int start = source.indexOf("/*");
		int end = source.indexOf("*/");
		if(start!=-1 && end!=-1)
			return source.substring(start+2, end);
		else
			return source;
	} 
	
	private JSFunction checkFunction(Node nodeTree, int level) throws Exception
	{
		String str = null;
		Node cursor;
		boolean init = true;
		int cnt = 0;
		Node n;
		for (cursor = nodeTree.getFirstChild(); cursor != null; cursor = cursor.getNext())
		{
			n = cursor;
			// a compound (property) function name may show up here
			if (cursor.getType() == TokenStream.FUNCTION) {
				Node p = (Node)cursor.getProp(Node.FUNCTION_PROP);
				if (p != null) {
					n = p;
				}
			}

			if (init)
			{
				/**
				 *	First token of the expression should be the function name,
				 *	the remaining ones are counted as parameters.
				 */ 
				str = toStringExpr(n, level+1);
				init = false;
			}
			else
				cnt++;
		}
		//check if the function exists					
		if(str!=null && !str.trim().equals(""))
		{
			if(functions!=null)	
			{
				//check if the function is defined in the exiting function list
				int i = 0;
				// The first entry with this name and a non-null parameter list decides. A wrong
				// count throws at once, and later entries with the same name are not tried.
				// Entries without a parameter list are skipped.
				for(i=0;i<functions.size();i++)
				{
					JSFunction function = (JSFunction)functions.elementAt(i); 
					if(function.getName().equals(str) && function.getParameters()!=null) 
					{
						//check if the functions has same number of parameters
						if(function.getParameters().size() == cnt)
							return function;
						else
							throw new Exception("The function "+str+" does not have correct parameters ");
					}
				}
				if (i>=functions.size())
				{
					//throw an exception if the function is not defined in the function list
					throw new Exception("The function "+str+" does not exist");
				}
			}
			else
			{
				//throw an exception if the function is not defined in the function list
				//since function list is empty, indicating no function is defined so far
				throw new Exception("The function "+str+" does not exist");
			}
		}
		else
		{
			// This is reached when the node has no children or its first child renders as blank.
			throw new Exception("Can not find function");		
		}
		return null;
	}
	
	//need to check the validity of the variable
	private DataItemRef checkVariable(Node nodeTree, int level) throws Exception
	{
		StringBuffer sbuf = new StringBuffer();
		String param = null;
		Node cursor;
		boolean init = true;
		Node n;
		for (cursor = nodeTree.getFirstChild(); cursor != null; cursor = cursor.getNext())
		{
			n = cursor;
			if (init)
			{
				sbuf.append(toStringExpr(n, level+1));
				sbuf.append(".");
				init = false;
			}
			else
			{
				param = toStringExpr(n, level+1);
				// A quoted string child has its outer quotes cut off before it is joined.
				if(param.startsWith("\""))
				{
					param = param.substring(1);
					param = param.substring(0, param.length()-1);
					sbuf.append(param);	
				}
				else
					sbuf.append(param);					
			}
		}
		// The built text, the first child plus "." plus the rest, must equal UDA_PREFIX plus the
		// sanitized item name exactly. A null list rejects every name.
		if(variables!=null)	
		{
			int i = 0;
			for(i=0;i<variables.size();i++)
			{
				DataItemRef dataItem = (DataItemRef)variables.elementAt(i);
				String udaName = ExprBuilderConstants.UDA_PREFIX+UdaNameSanitizer.getSanitizedString(dataItem.getName());
				if(udaName.equals(sbuf.toString()))
					return dataItem;	
			}
			if (i==variables.size())
			{
				throw new Exception("Template does not contain User Defined Attribute : " + sbuf.toString().substring(ExprBuilderConstants.UDA_PREFIX.length()) + ", please check the expression" + ".");
			}
		}
		else
		{
			throw new Exception("Template does not contain User Defined Attribute : " + sbuf.toString().substring(ExprBuilderConstants.UDA_PREFIX.length()) + ", please check the expression" + ".");
		}
		return null;
	}	
	
	//if the decimal is the operator or operants
	//we will return true, otherwize, return false
	private boolean checkDecimal(Node nodeTree, int level) throws Exception
	{
		boolean status = false;

		// String constants never count as decimal, whatever the option.
		if(nodeTree.getType()==TokenStream.STRING)
			return false;
			
		if(nodeTree.getType()==TokenStream.CALL)
		{
			JSFunction func = checkFunction(nodeTree, level);
			String type = func.getType();
			// With decimalOpt the Integer, Float and Long types also count. Without it only
			// Decimal types do. Variables below follow the same split.
			if(decimalOpt)
			{
				if(type.indexOf("Integer")<0 && type.indexOf("Float")<0 && type.indexOf("Long")<0 && type.indexOf("Decimal")<0) 
					return false;				
				else
					return true;
			}
			else
			{
				if(type.indexOf("Decimal")>=0) //only consider decimal
					return true;
				else
					return false;		
			}
		}

		if(nodeTree.getType() == TokenStream.GETPROP)
		{
			DataItemRef data = checkVariable(nodeTree, level);
			String type = data.getType();
			if(decimalOpt)
			{
				if(type.equalsIgnoreCase("BIGDECIMAL") || type.equalsIgnoreCase("INTEGER") || type.equalsIgnoreCase("FLOAT") || type.equalsIgnoreCase("LONG"))
					return true;
				else 
					return false;			
			}
			else
			{
				if(type.equalsIgnoreCase("BIGDECIMAL"))
					return true;
				else
					return false;			
			}
		}

		// Number nodes count as decimal only with decimalOpt.
		if(nodeTree.getType() == TokenStream.NUMBER)
		{
			if(decimalOpt)
				return true;
			else
				return false;
		}

		// Other nodes count as decimal only when the first operand does. The second operand then
		// decides the result.
		Node left = nodeTree.getFirstChild();
		if(left!=null)
		{
			Node n = left;
			Node p;
			if(left.getType() == TokenStream.FUNCTION)	//if first is property and then we will determine the type by itself
			{
				p = (Node)left.getProp(Node.FUNCTION_PROP);
				if (p != null)
				{
					n = p;
				}
			}
			status = checkDecimal(n, level);
			if(status == false)	//if first operand is not decimal then right is irrelevant
				return false;
			
			Node right = left.getNext();
			if(right!=null)
			{
				n = right;
				if(right.getType() == TokenStream.FUNCTION)	//if second is property and then we will determine the type by itself
				{
					p = (Node)right.getProp(Node.FUNCTION_PROP);
					if (p != null)
					{
						n = p;
					}		
				}				
			}
			status = checkDecimal(n, level);
		}
		return status;		
	}
	
	

	private String getRELOPString(Node tree) 
	{
		int logic  = tree.getOperation();
		String op = "?";
		if(logic== TokenStream.GT)
		{
			op = ">";
		}
		else if(logic== TokenStream.GE)
		{
			op = ">=";
		}
		else if(logic== TokenStream.LE)
		{
			op = "<=";
		}
		else if(logic== TokenStream.LT)
		{
			op = "<";
		}
		else if(logic== TokenStream.NE)
		{
			op = "!=";
		}
		else if(logic== TokenStream.EQ)
		{
			op = "==";
		}
		return op;
	}
	private String convertEscapeChar(String str)
	{
		String rest = str;
		String result = "";
		int index, firstIndex;
		// 102400 serves as the "nothing found" marker. Each pass picks the earliest of the six
		// characters, and matched holds the index of the matching escape.
		firstIndex = 102400;
		int kv, matched;
		int esc [] = {10, 9, 8, 13, 34, 92};										
		String ess [] = {"\\n", "\\t", "\\b", "\\r", "\\\"", "\\\\"};
		kv=0;
		matched=0;
		for(kv=0;kv<6;kv++)
		{
			index = rest.indexOf(esc[kv]);										
			if(index >=0)
			{
				if(firstIndex > index)
				{
					firstIndex = index;
					matched = kv; //matched stores the index of the ess array of the matched one...
				}
			}
		}
		
		while (firstIndex!=102400)
		{
				// The text before the match is copied, then the character is replaced by its
				// two-character escape. For example, a line break between x and y becomes
				// backslash and n.
				result = result + rest.substring(0,firstIndex);
				result = result + ess[matched];
				// When the match is the last character nothing is left to scan, and the loop ends.
				if(firstIndex+1<rest.length())
				{
					rest = rest.substring(firstIndex+1);
					firstIndex = 102400;
					matched = 0;
					for(kv=0;kv<6;kv++)
					{
						index = rest.indexOf(esc[kv]);										
						if(index >=0)
						{
							if(firstIndex > index)
							{
								firstIndex = index;
								matched = kv; //matched stores the index of the ess array of the matched one...
							}
						}
					}							
				}
				else
				{
					rest = "";	
					firstIndex = 102400;
				}		
		}
		result = result + rest;
		return result;
	}		
	/* Search for for a function, variable ,pure constant, or an operator */
    private String toStringExpr(Node tree, int level) throws Exception
    {
		Node cursor;
		Node n;
		StringBuffer s = new StringBuffer();
		String op = "?";
		double dnum;
		int inum;
		boolean init = true;
		boolean initParam = true;
		boolean decimal = false;
		boolean prop = false;
		boolean isDecimal = false;
		String uop = null;
    	String func = "";
    	String lop = "";
		
		//check if the operator or operant is decimal (will do this for most of the operator)
		//if it is, the expression is written as a decimal function call
		isDecimal = checkDecimal(tree, level);
		//relational operators
		if (tree.getType() == TokenStream.RELOP || tree.getType() == TokenStream.EQOP)
		{

			op = getRELOPString(tree);
			lop = op;
			if(isDecimal)
			{
				func = "DecimalCompare";	//"a < b" will be "DecimalCompare(a, "<", b)"
				decimal = true;
				op = "@";
			}				
		}		
		else if (tree.getType() == TokenStream.OR)
		{
			op = "||";
		}
		else if (tree.getType() == TokenStream.AND)
		{
			op = "&&";
		}																											
		else if (tree.getType() == TokenStream.ADD)
		{
			op = "+";
			if(isDecimal)
			{
				func = "DecimalAdd";
				decimal = true;
				op = "@";
			}			
		}
		else if (tree.getType() == TokenStream.MUL)
		{
			op = "*";
			if(isDecimal)
			{
				func = "DecimalMultiply";
				decimal = true;
				op = "@";
			}
		}
		else if (tree.getType() == TokenStream.DIV)
		{
			op = "/";
			if(isDecimal)
			{
				func = "DecimalDivide";
				decimal = true;
				op = "@";
			}
		}
		else if (tree.getType() == TokenStream.SUB)
		{
			op = "-";
			if(isDecimal)
			{
				func = "DecimalSubtract";
				decimal = true;
				op = "@";
			}			
		}
		else if (tree.getType() == TokenStream.MOD)
		{
			op = "%";
		}
		else if (tree.getType() == TokenStream.UNARYOP)
		{
			// Negation is written directly as "!" plus its operand, without the parenthesized form
			// built below.
			if (tree.getOperation() == TokenStream.NOT)
			{
				tree = tree.getFirstChild();
				return "!" + toStringExpr(tree, level+1);
			}				
			else
			{
				int unary  = tree.getOperation();
				if (unary == TokenStream.ADD)
				{
					op = "+";
					uop = op;
					//we will convert the unary_op +a to like a + 0.
					if(isDecimal)
					{
						func = "DecimalAdd";	//"+a" will be "DecimalAdd(0,a)"
						decimal = true;
						op = "@";
					}					
				}
				else if (unary == TokenStream.SUB)
				{
					op = "-";
					uop = op;
					//we will convert the unary_op -a to like 0-a.
					if(isDecimal)
					{
						func = "DecimalSubtract";	//"-a" will be "DecimalSubtract(0,a)"
						decimal = true;
						op = "@";
					}					
				}				
			}
		}		
		else if (tree.getType() == TokenStream.CALL)
		{
			op = "@";	//for a function, the op is "@"
			//check if the function exists			
			checkFunction(tree, level);
		}
		else if (tree.getType() == TokenStream.GETPROP)
		{
			op = "@";	//for a variable, the op is "@"
			prop = true;
			//check if the variable exists
			checkVariable(tree, level);
		}
		else if(tree.getType() == TokenStream.VAR)
		{
			// Only the first grandchild is rendered, followed by a newline and then the rendering
			// of the next sibling, if there is one.
			Node varTree = tree.getFirstChild().getFirstChild();
			s.append( toStringExpr(varTree, level+1)+"\n"  );
			if (tree.getNext() == null)
				return s.toString();

			return s.append( toStringExpr(tree.getNext(), level) ).toString();
		}
		//skip this item and go processing the next item
		else if(tree.getType() == TokenStream.FUNCTION)
		{
			tree = tree.getNext();
			return toStringExpr(tree, level+1);
		}
		else if(tree.getType() == TokenStream.SCRIPT)
		{
			tree = tree.getFirstChild();
			return toStringExpr(tree, level+1);
		}
		else if(tree.getType() == TokenStream.SCRIPT || tree.getType() == TokenStream.EXPRSTMT)
		{
			// Only a single statement is accepted, and any sibling makes the whole expression
			// fail.
			if (tree.getNext() != null)
			{
				throw new Exception("Multiple statements are not allowed");
			}
			tree = tree.getFirstChild();
			return toStringExpr(tree, level+1);
		}				
		else if(tree.getType() == TokenStream.STRING)
		{
			//If it is a string, don't recurse, just return myself
	        String strConst = tree.getString();

//          The string constant may contain characters such as " or \, also newline,
//          so they are replaced by their escape sequences.
            strConst = convertEscapeChar(strConst);
            //we will enclose the string constant with "
		    return "\""+strConst+"\"";	    	  
		}
		else if(tree.getType() == TokenStream.BINDNAME)
		{
			return tree.getString();
		}		
		else if(tree.getType() == TokenStream.SETNAME)
		{
			return "("+toStringExpr(tree.getFirstChild(), level+1)+"="+toStringExpr(tree.getFirstChild().getNext(), level+1)+")";
		}
		else if(tree.getType() == TokenStream.NAME)
		{
			return tree.getString();
		}		
		else if(tree.getType() == TokenStream.PRIMARY)
		{
			if(tree.getOperation() == TokenStream.FALSE)
				return "false";
			else if(tree.getOperation() == TokenStream.TRUE)	
				return "true";
		}
		else if(tree.getType() == TokenStream.SETPROP)
		{
			return "("+toStringExpr(tree.getFirstChild(), level+1)+"="+toStringExpr(tree.getFirstChild().getNext(), level+1)+")";
		}
		else
		{
			try
			{
				if(tree.getString()!=null)
			    	return tree.getString();
		    	
			}
			catch(Exception e)
			{
				//Is it a constant
		    	dnum = tree.getDouble();			
				// The cast truncates, so 3.0 is written as "3" and 2.5 stays "2.5". Values outside
				// the int range never compare equal and keep the double form.
				inum = (int)dnum;
				if(inum == dnum)
					return String.valueOf(inum);
				return String.valueOf(dnum);
			}
		}
    
		// Every node that reaches here is wrapped in parentheses. For example, a+b gives "(a+b)",
		// f(x,y) gives "(f(x,y))", and a decimal a<b gives "(DecimalCompare(a,"<",b))", with the
		// operator string right after the first operand.
		s.append("(");
		for (cursor = tree.getFirstChild(); cursor != null; cursor = cursor.getNext())
		{
			n =cursor;		
			if(cursor.getType() == TokenStream.FUNCTION)	//if first is property and then we will determine the type by itself
			{
					Node p = (Node)cursor.getProp(Node.FUNCTION_PROP);
					if (p != null)
					{
						n = p;
					}							
			}			
			if (init)
			{
				if(op.equals("@"))
				{
					if(decimal)
						s.append(func);					
					else
						s.append(toStringExpr(n, level+1));   //to avoid add double "(" and ")"
					if(prop==false)
						s.append("(");
					else
			  			s.append(".");
			  		//if it is a unary operator (single)
			  		if(uop!=null)
			  		{
			  			//it will be translated like a + b just become a + 0 + b...
			  			s.append("0,");
			  		}
			  		// In a decimal rewrite the first operand goes inside the call, so a decimal -a
			  		// becomes "(DecimalSubtract(0,a))".
			  		if(decimal)
			  		{
			  			s.append(toStringExpr(n, level+1));
			  			if(func.equals("DecimalCompare"))
			  			{
			  				s.append(",\""+lop+"\"");
			  			}
			  		}			  			   			  			  			  		
				}
				else
				{
					if(uop==null)	//for non-unary operator, the leftmost operant doesn't have op, so just append this every operant
						s.append(toStringExpr(n, level+1));
					else
						s.append(uop+toStringExpr(n, level+1));
				}	
				init = false;
			}
			else
			{
	  			if(op.equals("@"))
	  			{
	  				// In a plain call the first argument gets no comma. In a decimal rewrite the
	  				// first operand is already written, so every later operand is preceded by a
	  				// comma.
	  				if(initParam && !decimal)
	  				{
						initParam = false;				  				
	  				}
	  				else
	  					s.append(",");
	  			}
	  			else
	  				s.append(op);
				
				String param = toStringExpr(n, level+1);					
				// Variable parts drop their quotes, so children a and "b" are written as "(a.b)"
				// with no inner parentheses.
				if(op.equals("@") && prop && param.startsWith("\""))
				{
					param = param.substring(1);
					param = param.substring(0, param.length()-1);
					s.append(param);	
				}
				else
					s.append(param);					
			}
		}
  		if(op.equals("@") && prop==false)
  			s.append(")");		
		s.append(")");	// Add the final parenth at the end
		return s.toString();
	}	
}
