/*
 * Turns an SV tree into JSON-style text on a PrintWriter. A dispatcher routes strings to an
 * escaping writer, and objects and arrays to writers that call the dispatcher again one indent
 * deeper. The type factory supplies each object's type name, which is written as a leading _class
 * member; JSONReader skips that member and passes its value to makeObject. write needs a non-null
 * output set first, while toString swaps in a string buffer for one call and then restores the
 * previous writer.
 */
package spark.data.io;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import spark.data.SA;
import spark.data.SO;
import spark.data.SV;
import spark.data.SVal;

/**
 * The Spark writer for JSON
 */
public class JSONWriter implements SparkWriter
{
	private TypeFactory myFactory;
	/**
	 * Null until setOutput gets a stream, and the PrintWriter buffers, so text may not reach the
	 * stream until flush or close.
	 */
	private PrintWriter myout;
	private boolean pretty;

	/**
	 * Construct a JSONWriter that will use the SObj default type for all objects.
	 */
	public JSONWriter()
	{
		myFactory = new TypeFactorySimple();
		pretty = true;
		setOutput(null);
	}
	
	/**
	 * Construct a JSONWriter that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the type
	 */
	public JSONWriter(String typePackageList[])
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		pretty = true;
		setOutput(null);
	}

	/**
	 * Construct a JSONWriter that will use the test type factory construction.
	 * @param typePackageList	a list of packages in which to search for the types
	 * @param out						a destination stream
	 */
	public JSONWriter(String typePackageList[], OutputStream out)
	{
		myFactory = new TypeFactoryReflect(typePackageList);
		pretty = true;
		setOutput(out);
	}
	
	@Override
	public void setTypeFactory(TypeFactory factory) {myFactory = factory;}

	@Override
	public TypeFactory getTypeFactory() {return myFactory;}

	@Override
	public void setOutput(OutputStream output)
	{
		if (output == null)
		{
			myout = null;
			return;
		}
		myout = new PrintWriter(output);
	}

	@Override
	public void write(SV value) {write(0,value);}

	private void write(int indent, SV v)
	{
		// Any type not listed falls to the empty default and prints nothing.
		switch (v.type())
		{
			case LONG:	myout.print(v.getLong()); break;
			case DOUBLE: 	myout.print(v.getDouble()); break;
			case BOOLEAN: 	myout.print(v.isTrue()); break;
			case STRING: 	write(v.getString()); break;
			case OBJECT: 	write(indent,v.getSO()); break;
			case ARRAY: 	write(indent,v.getSA()); break;
			case NULL:		myout.print("null"); break;
			default:
		}
	}
	
	/**
	 * Wraps the text in double quotes and escapes tab, newline, carriage return, both quote marks
	 * and backslash, copying every other character unchanged, so a"b becomes "a\"b".
	 */
	private void write(String s)
	{
		myout.print("\"");
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\t':
					myout.print("\\t");
					break;
				case '\n':
					myout.print("\\n");
					break;
				case '\r':
					myout.print("\\r");
					break;
				case '"':
					myout.print("\\\"");
					break;
				case '\'':
					myout.print("\\\'");
					break;
				case '\\':
					myout.print("\\\\");
					break;
				default:
					myout.print(c);
					break;
			}
		}
		myout.print("\"");
	}

	/**
	 * When pretty, breaks the line and indents two spaces per level, so indent 2 gives a newline
	 * plus four spaces; otherwise a single space separates tokens.
	 */
	private void newLine(int indent)
	{
		if (pretty)
		{
			myout.print("\n");
			for (int i = 0; i < indent; i++) 
				myout.print("  ");
		}
		else myout.print(" ");
	}

	@SuppressWarnings("deprecation")
	private void write(int indent, SO o)
	{
		newLine(indent);
		String typeName = myFactory.externalTypeName(o);
		
		myout.print("{");
		boolean needComma = false;
		// A null or empty name leaves _class out, which keeps needComma false so the first
		// attribute gets no leading comma; TypeFactorySimple returns "" for objects without a
		// string type attribute.
		if (typeName != null && typeName.length() > 0)
		{
			myout.print("_class:\""+ typeName +"\"");
			needComma = true;
		}
		
		for (String att: o.attributes())
		{
			if (needComma) myout.print(","); else needComma = true;
			newLine(indent+1);
			myout.print(att+":");
			write(indent+1,o.get(att));
		}
		newLine(indent);
		myout.print("}");
	}

	private void write(int indent, SA a)
	{
		newLine(indent);
		myout.print("[");
		// The first element gets no comma, and scalars stay on the bracket's line while nested
		// objects and arrays open with their own newLine; pretty [1,2] at indent 0 prints a
		// newline, [1, then a newline, two spaces, 2, a newline and ].
		if (a.size() > 0) write(indent+1,a.get(0));
		for (int i = 1; i < a.size(); i++)
		{
			myout.print(",");
			newLine(indent+1);
			write(indent+1,a.get(i));
		}
		newLine(indent);
		myout.print("]");
	}
	
	@Override
	public String toString(SV value)
	{
		// The previous writer is saved and put back, so the stream set by setOutput receives none
		// of this text.
		StringWriter sw = new StringWriter();
		PrintWriter save = myout;
		myout = new PrintWriter(sw);
		write(value);
		String rslt = sw.toString();
		myout = save;
		return rslt;
	}
	
	@Override
	public boolean isPretty() {return pretty;}

	@Override
	public void setPretty(boolean pretty) {this.pretty = pretty;}

	@Override
	public void close() {if (myout != null) myout.close();}

	@Override
	public void flush() {if (myout != null) myout.flush();}
}
