/*
 * Checks SON. A class name before the brace types an object, bare words read as strings, and
 * pretty and compact writing read back. It also covers empty containers and the error messages for
 * bad input. With the package list class names become instances; without it, reading keeps the
 * name in a "type" attribute.
 */
package spark.data.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.junit.Test;

import spark.data.SArray;
import spark.data.SObj;
import spark.data.SV;
import spark.data.SVal;
import spark.data.sample.Line;
import spark.data.sample.Point;

public class SONTest
{
	private static final String[] PKGS = {"spark.data.sample"};

	/**
	 * pts must hold a Point, a bare word read as a string, true, null and 2.5, in that order.
	 */
	private void assertLine(SV v)
	{
		Line line = (Line) v.getSO();
		assertEquals(1, line.a.x);
		assertEquals(2, ((Point) line.pts.getSO(0)).x);
		assertEquals("word", line.pts.getString(1));
		assertTrue(line.pts.isTrue(2));
		assertEquals(SVal.NULL, line.pts.get(3).type());
		assertEquals(2.5, line.pts.getDouble(4), 0);
		assertEquals(5, line.pts.size());
	}

	@Test
	public void readsTypedObjectsInsideObjectsAndArrays()
	{
		String text = "Line{a:Point{x:1}, pts:[Point{x:2}, word, true, null, 2.5]}";
		assertLine(SV.son(PKGS, text));
		// Reading through SONReader directly gives the same result as SV.son.
		assertLine(new SONReader(PKGS, text).read());

		// Bare words are strings, 1e3 reads as 1000.0, and arrays and objects nest inside each
		// other.
		SV v = SV.son("{w:word, t:true, n:null, i:-3, d:1e3, s:\"q\\\"t\", o:{a:[[1], {b:x}]}}");
		assertEquals("word", v.get("w").getString());
		assertTrue(v.get("t").isTrue());
		assertEquals(SVal.NULL, v.get("n").type());
		assertEquals(-3, v.get("i").getLong());
		assertEquals(1000.0, v.get("d").getDouble(), 0);
		assertEquals("q\"t", v.get("s").getString());
		assertEquals(1, v.get("o").get("a").get(0).get(0).getLong());
		assertEquals("x", v.get("o").get("a").get(1).get("b").getString());
	}

	@Test
	public void writesPrettyAndCompactThatReadBack()
	{
		SV line = SV.son(PKGS, "Line{a:Point{x:1}, pts:[Point{x:2}, \"word\", true, null, 2.5], name:\"it's\"}");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SONWriter w = new SONWriter(PKGS, out);
		w.write(line);
		w.flush();
		String pretty = out.toString();
		// Pretty output puts a typed value on the line after its key, with its fields indented two
		// more spaces.
		assertTrue(pretty.contains("\n  a:\n  Point{\n    x:1"));
		// Read back without packages, so Line and Point stay plain objects tagged by type.
		SV back = new SONReader(pretty).read();
		assertEquals("Line", back.get("type").getString());
		assertEquals(1, back.get("a").get("x").getLong());
		assertEquals("it's", back.get("name").getString());
		assertEquals(2.5, back.get("pts").get(4).getDouble(), 0);

		w.setPretty(false);
		String compact = w.toString(SV.son(PKGS, "Point{x:3}"));
		// Compact output still separates tokens with single spaces and reads back as a Point.
		assertEquals(" Point{ x:3 }", compact);
		assertEquals(3, ((Point) SV.son(PKGS, compact).getSO()).x);
		// toString leaves the stream untouched.
		assertEquals(pretty.length(), out.size());
	}

	@Test
	public void emptyArrayAndObjectReadBack()
	{
		SObj o = new SObj();
		o.set("a", new SArray());
		o.set("o", new SObj());
		// Empty containers written and read back stay empty; a space inside the brackets is also
		// accepted.
		SV v = SV.son(new SONWriter().toString(new SV(o)));
		assertEquals(0, v.get("a").getSA().size());
		assertEquals(0, v.get("o").getSO().attributes().length);
		assertEquals(0, SV.son("{a:[ ]}").get("a").getSA().size());
	}

	@Test(timeout = 10000)
	public void readerReportsSyntaxErrors()
	{
		// An unknown class name, a value a field cannot take, a missing comma, a colon inside an
		// array and a truncated object each raise JSONException. The timeout fails the test if
		// reading loops on bad input.
		JSONException e = assertThrows(JSONException.class, () -> SV.son(PKGS, "{p:Nope{x:1}}"));
		assertTrue(e.getMessage().startsWith("Nope is not a valid class name"));
		e = assertThrows(JSONException.class, () -> SV.son(PKGS, "Line{a:5}"));
		assertTrue(e.getMessage().startsWith("attribute set failure in class spark.data.sample.Line with key a and value 5"));
		e = assertThrows(JSONException.class, () -> SV.son("{a:1 b:2}"));
		assertTrue(e.getMessage().startsWith("SON object must end with } or be separated by ,"));
		e = assertThrows(JSONException.class, () -> SV.son("{a:[1:2]}"));
		assertTrue(e.getMessage().startsWith("expecting ,"));
		e = assertThrows(JSONException.class, () -> SV.son("{a:1,"));
		assertTrue(e.getMessage().startsWith("SON object key must start with a letter or _"));
		// Unlike JSON reading, a quoted key is rejected.
		assertThrows(JSONException.class, () -> SV.son("{\"a\":1}"));
	}
}
