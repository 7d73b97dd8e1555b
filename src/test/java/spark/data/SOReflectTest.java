/*
 * Checks an SOReflect subclass read from SON. Public fields and getter/setter pairs are filled,
 * unknown names are kept in SObj storage, and a getter-only property is exposed as a read-only
 * attribute. All of these are written back out. Sample classes are resolved by simple name from
 * the one listed package.
 */
package spark.data;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import spark.data.io.SONReader;
import spark.data.io.SONWriter;
import spark.data.sample.Line;

public class SOReflectTest
{
	private static final String[] PKGS = {"spark.data.sample"};

	/**
	 * Shared assertions for the parsed Line; label is derived from name and id, so it reads "n7".
	 */
	private void assertLine(Line line)
	{
		assertEquals(7, line.id);
		assertEquals(2.0, line.weight, 0);
		assertTrue(line.closed);
		assertEquals("n", line.name);
		assertEquals(1, line.a.x);
		assertSame(line, line.a.myParent());
		assertEquals(2, line.pts.size());
		assertEquals(9, line.getWidth());
		assertEquals("e", line.getString("extra"));
		assertEquals("n7", line.getString("label"));
	}

	@Test
	public void readsFieldsAndGetterSetterPairs()
	{
		// weight is given as 2 but held in a double field, so it reports DOUBLE.
		Line line = (Line) SV.son(PKGS, "Line{id:7, weight:2, closed:true, name:\"n\", a:Point{x:1}, pts:[1, 2], width:9, extra:\"e\"}").getSO();
		assertLine(line);
		assertEquals(SVal.DOUBLE, line.get("weight").type());
		assertEquals(SVal.OBJECT, line.get("a").type());
		// Only the name that is not reflected is kept in SObj's storage.
		String[] atts = line.attributes();
		assertEquals("extra", atts[0]);
		// Nine names: extra first, then eight from Line's fields and getters (id, weight, closed,
		// name, a, pts, width, label).
		assertEquals(9, atts.length);
		assertTrue(Arrays.asList(atts).containsAll(Arrays.asList("id", "a", "pts", "width", "label")));

		try
		{
			line.set("label", new SV("x"));
			fail("label has no setter");
		}
		catch (RuntimeException E)
		{
			assertEquals("cannot set field label in class spark.data.sample.Line", E.getMessage());
		}

		// The read-only label is written too and could not be set again, so the text is read back
		// into plain SObj values.
		SV back = new SONReader(new SONWriter(PKGS).toString(new SV(line))).read();
		assertEquals("Line", back.get("type").getString());
		assertEquals(7, back.get("id").getLong());
		assertEquals(2.0, back.get("weight").getDouble(), 0);
		assertEquals("Point", back.get("a").get("type").getString());
		assertEquals(1, back.get("a").get("x").getLong());
		assertEquals(2, back.get("pts").get(1).getLong());
		assertEquals(9, back.get("width").getLong());
		assertEquals("n7", back.get("label").getString());
		assertEquals("e", back.get("extra").getString());
	}

	@Test
	public void setNullClearsAnObjectField()
	{
		Line line = (Line) SV.son(PKGS, "Line{a:Point{x:1}}").getSO();
		SO point = line.a;
		// On a reflected object field, setNull clears the field and the child's parent, and get
		// then reports NULL.
		line.setNull("a");
		assertNull(line.a);
		assertNull(point.myParent());
		assertEquals(SVal.NULL, line.get("a").type());
	}
}
