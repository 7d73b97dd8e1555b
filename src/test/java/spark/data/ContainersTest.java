/*
 * Exercises SObj and SArray as containers of typed values. Storing an object or array sets its
 * parent to the container, and overwriting, nulling, deleting or extracting moves or clears that
 * parent. Helpers build arrays of consecutive longs and compare an array against expected longs.
 */
package spark.data;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ContainersTest
{
	@Test
	public void objectStoresTypedAttributes()
	{
		SObj o = new SObj();
		o.set("l", 2);
		o.set("d", 2.5);
		o.set("b", true);
		o.set("s", "x");
		SObj child = new SObj();
		SArray list = new SArray();
		o.set("o", child);
		o.set("a", list);
		assertEquals(2, o.getLong("l"));
		assertEquals(2.5, o.getDouble("d"), 0);
		assertTrue(o.isTrue("b"));
		assertEquals("x", o.getString("s"));
		assertSame(child, o.getObj("o"));
		assertSame(list, o.getArray("a"));
		assertSame(o, child.myParent());
		assertSame(o, list.myParent());
		assertNull(o.getString("none"));
		assertNull(o.getObj("none"));
		assertNull(o.getArray("none"));

		// Replacing the child with a long detaches it, and setNull removes the attribute outright,
		// so only five of the six names remain.
		o.set("o", 1);
		assertNull(child.myParent());
		o.setNull("a");
		assertNull(list.myParent());
		assertNull(o.get("a"));
		assertFalse(Arrays.asList(o.attributes()).contains("a"));
		assertEquals(5, o.attributes().length);
	}

	/**
	 * Builds an array holding 0 to n-1 as longs; an n of zero gives an empty array.
	 */
	private SArray numbers(int n)
	{
		SArray a = new SArray();
		for (int i = 0; i < n; i++)
			a.add(i);
		return a;
	}

	private void assertLongs(SA a, long... expected)
	{
		assertEquals(expected.length, a.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], a.getLong(i));
	}

	@Test
	public void arrayAddSetInsertDeleteExtract()
	{
		SArray a = numbers(3);
		SObj o = new SObj();
		a.set(1, o);
		assertSame(a, o.myParent());
		assertSame(o, a.getSO(1));
		a.set(1, 7);
		assertNull(o.myParent());
		// Setting at an index equal to the size appends, giving 0, 7, 2, 3.
		a.set(3, 3);
		assertLongs(a, 0, 7, 2, 3);
		a.insert(0, -1);
		a.insert(5, 4.5);
		assertEquals(4.5, a.getDouble(5), 0);
		a.delete(5);
		// An inserted array is spliced in element by element rather than nested: -1, 0, 7, 2, 3
		// becomes -1, 0, 1, 0, 7, 2, 3.
		a.insert(1, numbers(2));
		assertLongs(a, -1, 0, 1, 0, 7, 2, 3);
		// The range is inclusive: indices 1 to 3 (0, 1, 0) go, leaving -1, 7, 2, 3.
		a.delete(1, 3);
		assertLongs(a, -1, 7, 2, 3);

		SArray inner = new SArray();
		a.add(inner);
		a.add("s");
		a.add(false);
		assertSame(inner, a.getSA(4));
		assertSame(a, inner.myParent());
		assertEquals("s", a.getString(5));
		assertFalse(a.isTrue(6));
		// Inclusive range 3..5 (3, inner, "s") moves into a new array that becomes inner's parent,
		// and a keeps -1, 7, 2, false.
		SA ext = a.extract(3, 5);
		assertSame(ext, inner.myParent());
		assertEquals(3, ext.getLong(0));
		assertEquals("s", ext.getString(2));
		assertEquals(4, a.size());
		assertFalse(a.isTrue(3));
		// A range from 0 to 0 takes just the first element.
		assertLongs(ext.extract(0, 0), 3);
		assertEquals(2, ext.size());
		// An SV wrapping an array is inserted as one element rather than spliced, and it is
		// reparented; delete(0, 0) detaches it again.
		a.insert(0, new SV(inner));
		assertSame(a, inner.myParent());
		a.delete(0, 0);
		assertNull(inner.myParent());
		assertEquals(4, a.size());
	}

	@Test
	public void spliceReparentsTheInsertedElements()
	{
		SArray from = new SArray();
		SObj o = new SObj();
		from.add(o);
		SArray to = numbers(2);
		to.insert(1, from);
		assertSame(to, o.myParent());
		assertSame(o, to.getSO(1));
		assertEquals(3, to.size());
	}
}
