/*
 * Covers SV: it checks kind changes on set, toString for each kind, and that typed getters throw
 * on the wrong kind. It also checks equals against match, pattern matching with class-name and
 * comparison keys, arrays as alternatives, template expansion and printing to System.out. Several
 * tests build their inputs from SON text, with sample classes resolved from spark.data.sample.
 */
package spark.data;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import spark.data.sample.Point;

public class SVTest
{
	@Test
	public void valuesKeepTheirKind()
	{
		// set replaces both the value and its kind; a long 3 converts to 3.0 through getDouble.
		SV v = new SV(3);
		assertTrue(v.isLong());
		assertEquals(3.0, v.getDouble(), 0);
		assertEquals("3", v.toString());
		v.set(1.5);
		assertTrue(v.isDouble());
		assertEquals("1.5", v.toString());
		v.set(true);
		assertTrue(v.isBoolean() && v.isTrue());
		v.set("s");
		assertTrue(v.isString());
		assertEquals("\"s\"", v.toString());
		v.set(new SObj());
		assertTrue(v.isSO());
		assertEquals("{SO }", v.toString());
		v.set(new SArray());
		assertTrue(v.isSA());
		assertEquals("[SA size:0]", v.toString());
		// Setting a null SO makes the value NULL rather than an empty object.
		v.set((SO) null);
		assertEquals(SVal.NULL, v.type());
		assertEquals("NULL", v.toString());
		assertEquals(SVal.STRING, new SV("x").type());
		assertEquals(SVal.BOOLEAN, new SV(false).type());
		assertEquals(SVal.DOUBLE, new SV(0.5).type());
	}

	@Test
	public void typedGetterOnAnotherTypeThrows()
	{
		// Typed getters convert only long to double: an int 1 is not a boolean, and an empty SV is
		// not an array.
		assertEquals("Retrieving LONG from SV of type DOUBLE", assertThrows(RuntimeException.class, () -> new SV(1.5).getLong()).getMessage());
		assertThrows(RuntimeException.class, () -> new SV("s").getDouble());
		assertThrows(RuntimeException.class, () -> new SV(1).isTrue());
		assertThrows(RuntimeException.class, () -> new SV(1).getString());
		assertThrows(RuntimeException.class, () -> new SV(true).getSO());
		assertThrows(RuntimeException.class, () -> new SV().getSA());
	}

	@Test
	public void equalsNeedsTheSameTypeButMatchComparesNumbers()
	{
		assertTrue(new SV(3).equals(new SV(3)));
		// equals needs the same kind, so long 3 and double 3.0 differ, while match compares
		// numbers by value in both directions.
		assertFalse(new SV(3).equals(new SV(3.0)));
		assertTrue(new SV(3).match(new SV(3.0)));
		assertTrue(new SV(3.0).match(new SV(3)));
		assertFalse(new SV(3).match(new SV(4)));
		assertFalse(new SV("a").equals(new SV(new String("a"))));
		// Strings with the same text match, and a string never matches a number.
		assertTrue(new SV("a").match(new SV("a")));
		assertFalse(new SV("a").match(new SV(1)));
		assertTrue(new SV().equals(new SV()));
		assertTrue(new SV().match(new SV()));
	}

	@Test
	public void matchesObjectAndArrayPatterns()
	{
		// An object matches when every pattern key matches. _simpleClassName and _fullClassName
		// test the object's class instead of an attribute, and the full name must be the
		// package-qualified one.
		SV point = SV.son(new String[] {"spark.data.sample"}, "Point{x:5}");
		assertTrue(point.match(SV.son("{x:5}")));
		assertFalse(point.match(SV.son("{x:4}")));
		assertFalse(point.match(SV.son("{y:5}")));
		assertTrue(point.match(SV.son("{_simpleClassName:\"Point\"}")));
		assertFalse(point.match(SV.son("{_simpleClassName:\"Line\"}")));
		assertTrue(point.match(SV.son("{_fullClassName:\"" + Point.class.getName() + "\"}")));
		assertFalse(point.match(SV.son("{_fullClassName:\"Point\"}")));

		// _ge, _gt, _le and _lt compare against a bound: 5 fails _ge 5.5 and passes _gt 4.5. A
		// number against a string fails, while strings compare by text order, so "b" is greater
		// than "a".
		SV five = new SV(5);
		assertTrue(five.match(SV.son("{_ge:5}")));
		assertFalse(five.match(SV.son("{_ge:5.5}")));
		assertTrue(five.match(SV.son("{_gt:4.5}")));
		assertFalse(five.match(SV.son("{_gt:5}")));
		assertTrue(five.match(SV.son("{_le:5}")));
		assertFalse(five.match(SV.son("{_le:4}")));
		assertTrue(five.match(SV.son("{_lt:6}")));
		assertFalse(five.match(SV.son("{_lt:5}")));
		assertFalse(five.match(SV.son("{_ge:\"a\"}")));
		assertTrue(new SV("b").match(SV.son("{_gt:\"a\"}")));

		// An array pattern matches when any element matches; an empty array pattern matched 5
		// here.
		assertTrue(five.match(SV.son("{a:[1, 5]}").get("a")));
		assertFalse(five.match(SV.son("{a:[1, 2]}").get("a")));
		assertTrue(five.match(SV.son("{a:[]}").get("a")));
	}

	@Test
	public void expandFillsTemplatesWithoutChangingThem()
	{
		SO model = SV.son("{name:\"Bo\", inner:{n:4}}").getSO();
		SV template = SV.son("{greet:\"Hi {{name}}\", n:\"{{inner.n}}\", list:[\"{{name}}\", {m:\"{{inner.n}}\"}]}");
		// A string that is only a {{path}} takes that value and its kind, so n becomes long 4 and
		// the name becomes Bo without quotes. Text around a placeholder gets the printed form
		// instead, so the greeting reads Hi "Bo".
		SV v = template.expand(model);
		assertEquals("Hi \"Bo\"", v.get("greet").getString());
		assertEquals(SVal.LONG, v.get("n").type());
		assertEquals(4, v.get("n").getLong());
		assertEquals("Bo", v.get("list").get(0).getString());
		assertEquals(4, v.get("list").get(1).get("m").getLong());
		assertSame(v.get("list").getSA(), v.get("list").get(1).getSO().myParent());

		// The template, including its nested list and object and their parent link, is left
		// unchanged by expand.
		assertEquals("{{name}}", template.get("list").get(0).getString());
		assertEquals("{{inner.n}}", template.get("list").get(1).get("m").getString());
		assertSame(template.get("list").getSA(), template.get("list").get(1).getSO().myParent());
		assertEquals("Hi {{name}}", template.get("greet").getString());
		// A path that does not resolve expands to NULL.
		assertEquals(SVal.NULL, SV.son("{w:\"{{inner.none}}\"}").expand(model).get("w").type());
	}

	/**
	 * Swaps System.out for a buffer while write runs and restores it in finally, even if write
	 * throws.
	 */
	private String captureOut(Runnable write)
	{
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try
		{
			write.run();
		}
		finally
		{
			System.setOut(saved);
		}
		return out.toString();
	}

	@Test
	public void outJSONAndOutSONWriteToSystemOut()
	{
		String[] pkgs = {"spark.data.sample"};
		SV point = SV.son(pkgs, "Point{x:8}");
		assertEquals(8, SV.json(captureOut(() -> point.outJSON())).get("x").getLong());
		// Without the package list the printed JSON reads back as a plain object; with it, the
		// output reads back as a Point.
		assertEquals(8, ((Point) SV.json(pkgs, captureOut(() -> point.outJSON(pkgs))).getSO()).x);
		assertEquals(8, ((Point) SV.son(pkgs, captureOut(() -> point.outSON(pkgs))).getSO()).x);
	}
}
