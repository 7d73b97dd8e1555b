/*
 * Checks JSON reading through SV.json for every value kind, unquoted keys and class lookup through
 * _class. It checks JSONWriter in pretty and compact form by reading its output back. A sample
 * object with every kind, including a string with a tab, a quote and a backslash, serves as the
 * round-trip input.
 */
package spark.data.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import spark.data.SArray;
import spark.data.SO;
import spark.data.SObj;
import spark.data.SV;
import spark.data.SVal;
import spark.data.sample.Point;

public class JSONTest
{
	@Test
	public void readsEveryValueKind()
	{
		// 12345678901 is beyond int range and must still read as a long, 1.5 reads as DOUBLE, and
		// keys may be unquoted.
		SV v = SV.json("{l:12345678901, i:3, d:1.5, b:true, s:\"a\\\"b\", n:null, arr:[1, [2], {}], o:{}, in:{k:3}}");
		assertEquals(12345678901L, v.get("l").getLong());
		assertEquals(3, v.get("i").getLong());
		assertEquals(1.5, v.get("d").getDouble(), 0);
		assertEquals(SVal.DOUBLE, v.get("d").type());
		assertTrue(v.get("b").isTrue());
		assertEquals("a\"b", v.get("s").getString());
		assertEquals(SVal.NULL, v.get("n").type());
		SV arr = v.get("arr");
		assertEquals(3, arr.getSA().size());
		assertEquals(1, arr.get(0).getLong());
		assertEquals(2, arr.get(1).get(0).getLong());
		assertEquals(0, arr.get(2).getSO().attributes().length);
		assertEquals(0, v.get("o").getSO().attributes().length);
		assertEquals(3, v.get("in").get("k").getLong());
		assertSame(v.getSO(), v.get("in").getSO().myParent());
	}

	@Test
	public void readsClassFromPackageList()
	{
		// _class names a class in a listed package; it selects Point and is not kept as an
		// attribute.
		SV v = SV.json(new String[] {"spark.data.sample"}, "{p:{_class:\"Point\", x:4}}");
		Point p = (Point) v.get("p").getSO();
		assertEquals(4, p.x);
		assertNull(p.get("_class"));
	}

	private SO sample()
	{
		SObj o = new SObj();
		o.set("l", 7);
		o.set("d", 0.25);
		o.set("b", false);
		o.set("s", "tab\tquote' slash\\");
		o.set("e", new SObj());
		SArray a = new SArray();
		a.add(1);
		a.add("x");
		o.set("a", a);
		// An empty SV stores NULL under n, which still counts among the sample's 7 attributes.
		o.set("n", new SV());
		return o;
	}

	private void assertSample(SV v)
	{
		assertEquals(7, v.get("l").getLong());
		assertEquals(0.25, v.get("d").getDouble(), 0);
		assertFalse(v.get("b").isTrue());
		assertEquals("tab\tquote' slash\\", v.get("s").getString());
		assertEquals(0, v.get("e").getSO().attributes().length);
		assertEquals(1, v.get("a").get(0).getLong());
		assertEquals("x", v.get("a").get(1).getString());
		assertEquals(SVal.NULL, v.get("n").type());
		assertEquals(7, v.getSO().attributes().length);
	}

	@Test
	public void writesPrettyAndCompactThatReadBack()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A writer built with a null package list and a stream is pretty by default, and its
		// output reaches the stream on flush.
		JSONWriter w = new JSONWriter(null, out);
		assertTrue(w.isPretty());
		w.write(new SV(sample()));
		w.flush();
		String pretty = out.toString();
		// Pretty output puts each attribute on its own line, indented two spaces.
		assertTrue(pretty.contains("\n  l:7"));
		assertSample(SV.json(pretty));

		w.setPretty(false);
		// toString returns the text without writing to the stream, so the stream still holds only
		// the pretty output.
		String compact = w.toString(new SV(sample()));
		assertFalse(compact.contains("\n "));
		assertSample(SV.json(compact));
		assertEquals(pretty.length(), out.size());
	}
}
