/*
 * Checks how type factories map between class names in SON and Java objects in both directions.
 * TypeFactoryReflect with a package list reads and writes simple names from the listed packages,
 * and without a list it uses full names. TypeFactorySimple builds plain SObj values that hold the
 * name in a "type" attribute. Helpers wire a factory into a fresh reader or a compact writer.
 */
package spark.data.io;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.junit.Test;

import spark.data.SOReflect;
import spark.data.SObj;
import spark.data.SV;
import spark.data.sample.Line;
import spark.data.sample.Point;

public class TypeFactoryTest
{
	private SV read(TypeFactory factory, String text)
	{
		// The factory and the source are set on the reader before read parses it.
		SONReader r = new SONReader();
		r.setTypeFactory(factory);
		r.setSource(text);
		return r.read();
	}

	private String write(TypeFactory factory, SV v)
	{
		SONWriter w = new SONWriter();
		w.setTypeFactory(factory);
		w.setPretty(false);
		return w.toString(v);
	}

	@Test
	public void reflectWithPackageListUsesSimpleNames()
	{
		TypeFactoryReflect f = new TypeFactoryReflect(new String[] {"java.lang", "spark.data.sample"});
		SV point = read(f, "Point{x:2}");
		assertEquals(2, ((Point) point.getSO()).x);
		assertEquals(" Point{ x:2 }", write(f, point));
		assertEquals("Line", f.externalTypeName(new Line()));
		// Full names are refused once a package list is given, and String from the listed
		// java.lang is rejected too.
		assertThrows(JSONException.class, () -> read(f, "spark.data.sample.Point{x:2}"));
		assertThrows(JSONException.class, () -> read(f, "String{}"));
		// A plain SObj gets an empty name, while a class outside the listed packages gets null and
		// is written with no name.
		assertEquals("", f.externalTypeName(new SObj()));
		// SOReflect's own package is not listed, so it is written without a type name.
		assertNull(f.externalTypeName(new SOReflect()));
		assertEquals(" { }", write(f, new SV(new SOReflect())));
		// A class outside the list that shares a listed simple name leaves that name readable.
		class Point extends SObj {}
		// The local Point lies outside the list, so it gets null while the listed Point still
		// reads.
		assertNull(f.externalTypeName(new Point()));
		assertEquals(2, ((spark.data.sample.Point) read(f, "Point{x:2}").getSO()).x);
	}

	@Test
	public void reflectWithoutListUsesFullNames()
	{
		TypeFactoryReflect f = new TypeFactoryReflect(null);
		SV point = read(f, "spark.data.sample.Point{x:2}");
		assertEquals(2, ((Point) point.getSO()).x);
		assertEquals(" spark.data.sample.Point{ x:2 }", write(f, point));
		assertEquals("spark.data.sample.Line", f.externalTypeName(new Line()));
		// Without a list, simple names are not found.
		assertThrows(JSONException.class, () -> read(f, "Point{x:2}"));
		assertEquals("", f.externalTypeName(new SObj()));
	}

	@Test
	public void simpleKeepsTheNameInTypeAttribute()
	{
		TypeFactorySimple f = new TypeFactorySimple();
		SV point = read(f, "Point{x:2}");
		assertEquals(SObj.class, point.getSO().getClass());
		assertEquals("Point", point.get("type").getString());
		String text = write(f, point);
		assertTrue(text.startsWith(" Point{ "));
		assertEquals("Point", read(f, text).get("type").getString());
		assertEquals(2, read(f, text).get("x").getLong());
		// A type attribute that is not a string gives an empty name.
		assertEquals("", f.externalTypeName(SV.son("{type:1}").getSO()));
	}
}
