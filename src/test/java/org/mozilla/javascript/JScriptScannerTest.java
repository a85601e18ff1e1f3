/*
 * Tests that the scanner parses an expression against declared functions and typed attributes,
 * returns it rewritten with every operation parenthesized, and rejects unknown functions, wrong
 * argument counts, unknown attributes and multiple statements. Each test builds a fresh scanner
 * through scanner(), and leaveContext runs after each test.
 */
package org.mozilla.javascript;

import static org.junit.Assert.*;

import com.belnonex.iflow.common.xml.js.JSFunction;
import com.belnonex.iflow.model.workflow.DataItemRef;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class JScriptScannerTest
{
    /**
     * The attribute's value is always the empty string.
     */
    private static DataItemRef uda(final String name, final String type)
    {
        return new DataItemRef() {
            public String getName() { return name; }
            public String getType() { return type; }
            public String getValue() { return ""; }
        };
    }

    /**
     * f takes one parameter and total two; "Order Name" holds a space, yet the tests write it as
     * uda.Order_Name.
     */
    private JScriptScanner scanner() throws Exception
    {
        Vector functions = new Vector();
        functions.add(new JSFunction("f", new Vector(Arrays.asList("x")), "String"));
        functions.add(new JSFunction("total", new Vector(Arrays.asList("a", "b")), "Decimal"));
        Vector variables = new Vector();
        variables.add(uda("amount", "BIGDECIMAL"));
        variables.add(uda("count", "INTEGER"));
        variables.add(uda("Order Name", "STRING"));
        return new JScriptScanner(functions, variables);
    }

    @After
    public void leaveContext()
    {
        // Exits repeatedly, since entered contexts can nest, until none is current on the thread.
        while (Context.getCurrentContext() != null)
            Context.exit();
    }

    private String parse(String source) throws Exception
    {
        return scanner().parse(source, "test", 0);
    }

    @Test
    public void rewritesExpressionCheckingFunctionsAndAttributes() throws Exception
    {
        assertEquals("(a+(f(b)))", parse("a + f(b)"));
        // The string literal's escape comes back as written in the source.
        assertEquals("(((uda.count)>3)&&((uda.Order_Name)==\"x\\n\"))",
                     parse("uda.count > 3 && uda.Order_Name == \"x\\n\""));
        Node tree = new JSParser().getParseTree(new StringReader("a + 1"), "t");
        assertEquals(TokenStream.SCRIPT, tree.getType());
    }

    @Test
    public void rejectsUnknownFunctionWrongCountUnknownAttributeAndMultipleStatements() throws Exception
    {
        // Each case pairs a source with the expected start of its error message.
        String[][] cases = {
            {"g(1)", "The function g does not exist"},
            {"f(1, 2)", "The function f does not have correct parameters"},
            {"uda.nope > 1", "Template does not contain User Defined Attribute : nope"},
            {"a; b", "Multiple statements are not allowed"}};
        for (int i = 0; i < cases.length; i++)
        {
            try
            {
                parse(cases[i][0]);
                fail(cases[i][0]);
            }
            catch (Exception e)
            {
                assertTrue(e.getMessage(), e.getMessage().startsWith(cases[i][1]));
            }
            // Cleans up inside the loop, because @After runs only once, after all four cases.
            leaveContext();
        }
    }

    @Test
    public void rewritesDecimalOperandsIntoDecimalCalls() throws Exception
    {
        // amount is BIGDECIMAL and total is declared Decimal, so + becomes DecimalAdd.
        assertEquals("(DecimalAdd((uda.amount),(total(1,2))))", parse("uda.amount + total(1, 2)"));
        // A comparison passes its operator as a quoted string.
        assertEquals("(DecimalCompare((uda.amount),\"<\",(uda.amount)))", parse("uda.amount < uda.amount"));
        // Unary minus becomes a subtraction from 0.
        assertEquals("(DecimalSubtract(0,(uda.amount)))", parse("-uda.amount"));
        // an integer attribute counts only with the decimal option
        assertEquals("((uda.count)*2)", parse("uda.count * 2"));
        JScriptScanner withOption = scanner();
        withOption.setDecimalOpt(true);
        // With the option, the INTEGER attribute makes * become DecimalMultiply.
        assertEquals("(DecimalMultiply((uda.count),2))", withOption.parse("uda.count * 2", "t", 0));
    }
}
