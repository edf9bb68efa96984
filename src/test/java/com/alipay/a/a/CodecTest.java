/*
 * JUnit tests, run under Robolectric, that pin the expected results of e.a, f.a and f.b on a bean
 * graph. The graph covers primitives, a boxed value, a Date, enums, a nested bean, lists, a set,
 * arrays, an enum-keyed map and nested lists. sample() builds in code the same object the JSON
 * constant spells out. assertSameOrder compares every public field with deepEquals, so arrays
 * compare by content. Generic field types taken from Order serve as the target Type when a bare
 * collection is decoded.
 */
package com.alipay.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodecTest {
    /**
     * Used as a plain value, as a set element and as a map key.
     */
    public enum Color { RED, GREEN }

    /**
     * Only its generic type, an array of a parameterised List, is used, as one of the types the
     * rejects test expects to be refused.
     */
    public static List<String>[] lists;

    public static class Item {
        public String name;
        public int count;

        /**
         * equals and hashCode let decoded Items compare by content in assertEquals on lists and in
         * deepEquals.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Item && Objects.equals(name, ((Item) o).name) && count == ((Item) o).count;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, count);
        }
    }

    public static class Order {
        /**
         * getFields includes this static field, and comparing it with itself always passes.
         */
        public static final long serialVersionUID = 1L;
        public String id;
        public int qty;
        /**
         * 5000000000 is above the int maximum of 2147483647, so this value checks that a long
         * survives.
         */
        public long total;
        public double price;
        public boolean paid;
        public char grade;
        public Integer boxed;
        public Date created;
        public Color color;
        public Item main;
        public List<Item> items;
        public Set<Color> colors;
        public String[] codes;
        public int[] points;
        public Map<Color, Item> byColor;
        public List<List<Integer>> grid;
    }

    /**
     * The "cap" entry has no count, so the test expects the default 0 that sample() sets with
     * item("cap", 0). The points array keeps its order 3, 1, 2.
     */
    private static final String JSON = "{\"id\":\"A-1\",\"qty\":3,\"total\":5000000000,\"price\":2.5,"
            + "\"paid\":true,\"grade\":\"B\",\"boxed\":7,\"created\":1700000000000,\"color\":\"GREEN\","
            + "\"main\":{\"name\":\"pen\",\"count\":2},\"items\":[{\"name\":\"ink\",\"count\":1},{\"name\":\"cap\"}],"
            + "\"colors\":[\"RED\",\"GREEN\"],\"codes\":[\"x\",\"y\"],\"byColor\":{\"RED\":{\"name\":\"red\",\"count\":4}},"
            + "\"grid\":[[1,2],[3]],\"points\":[3,1,2]}";

    private static Item item(String name, int count) {
        Item item = new Item();
        item.name = name;
        item.count = count;
        return item;
    }

    private static Order sample() {
        Order o = new Order();
        o.id = "A-1";
        o.qty = 3;
        o.total = 5000000000L;
        o.price = 2.5;
        o.paid = true;
        o.grade = 'B';
        o.boxed = 7;
        o.created = new Date(1700000000000L);
        o.color = Color.GREEN;
        o.main = item("pen", 2);
        o.items = Arrays.asList(item("ink", 1), item("cap", 0));
        o.colors = EnumSet.of(Color.RED, Color.GREEN);
        o.codes = new String[] {"x", "y"};
        o.points = new int[] {3, 1, 2};
        o.byColor = new HashMap<Color, Item>();
        o.byColor.put(Color.RED, item("red", 4));
        o.grid = Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3));
        return o;
    }

    private static void assertSameOrder(Order want, Order got) throws Exception {
        for (Field field : Order.class.getFields()) {
            // The field name is the failure message, so a mismatch names the field that differs.
            assertTrue(field.getName(), Objects.deepEquals(field.get(want), field.get(got)));
        }
    }

    private static Type typeOf(String field) throws Exception {
        // getGenericType keeps type arguments such as List<Item>, which a raw Class would lose.
        return Order.class.getField(field).getGenericType();
    }

    @Test
    public void parsesJsonIntoNestedBean() throws Exception {
        assertSameOrder(sample(), (Order) e.a(JSON, Order.class));
    }

    @Test
    public void writtenJsonParsesBackToEqualObjects() throws Exception {
        String json = f.a(sample());
        // The expected prefix puts keys in alphabetical order, boxed before byColor and count
        // before name, even though Order declares id first.
        assertTrue(json, json.startsWith("{\"boxed\":7,\"byColor\":{\"RED\":{\"count\":4,\"name\":\"red\"}},"));
        assertSameOrder(sample(), (Order) e.a(json, Order.class));
        // A bare List<Item> round trip needs the field's generic type to know its element class.
        Object items = e.a(f.a(sample().items), typeOf("items"));
        assertEquals(sample().items, items);
    }

    @Test
    public void eachKindGoesToItsCodec() throws Exception {
        assertEquals("RED", f.b(Color.RED));
        assertEquals(1700000000000L, f.b(new Date(1700000000000L)));
        // A bean is expected to become a TreeMap of its fields, which is where the sorted keys
        // come from.
        assertEquals(new TreeMap<String, Object>(Map.of("count", 2, "name", "pen")), f.b(item("pen", 2)));
        // A HashMap is expected back as a LinkedHashMap, and an EnumSet as an ArrayList.
        assertEquals(LinkedHashMap.class, f.b(sample().byColor).getClass());
        assertEquals(ArrayList.class, f.b(sample().colors).getClass());
        assertEquals(Arrays.asList("x", "y"), f.b(new String[] {"x", "y"}));
        // The inner quote is expected to be escaped with a backslash.
        assertEquals("\"a\\\"b\"", f.a("a\"b"));
        assertEquals(42, (int) e.a("42", int.class));
        // A decoded Set field is expected as a HashSet, not the EnumSet that sample() uses.
        assertEquals(HashSet.class, e.a("[\"RED\"]", typeOf("colors")).getClass());
        assertEquals(ArrayList.class, e.a("[{}]", typeOf("items")).getClass());
    }

    @Test
    public void nullsDecodeToNullAndAreLeftOutWhenWritten() {
        assertNull(e.a((String) null, Order.class));
        // An empty string is expected to decode to null, the same as a null string.
        assertNull(e.a("", Order.class));
        assertNull(f.a(null));
        // Explicit JSON nulls are expected to leave the reference fields null.
        Order o = (Order) e.a("{\"id\":null,\"main\":null,\"items\":null,\"color\":null,\"created\":null,\"boxed\":null}",
                Order.class);
        assertTrue(o.id == null && o.main == null && o.items == null && o.color == null && o.created == null);
        // The null name is expected to be left out, while the primitive count is kept as 0.
        assertEquals("{\"count\":0}", f.a(new Item()));
        Map<String, Item> map = new HashMap<String, Item>();
        map.put("none", null);
        // A null map value is expected to be kept, unlike a null bean field.
        assertEquals("{\"none\":null}", f.a(map));
    }

    @Test
    public void rejectsTypesItCannotFill() throws Exception {
        // The cases are a raw List and a raw Map with no element types, a generic array type, and
        // JSON cut off after a key.
        for (Object[] bad : new Object[][] {{"[1]", List.class}, {"{\"a\":1}", Map.class},
                {"[[1]]", CodecTest.class.getField("lists").getGenericType()}, {"{\"id\":}", Order.class}}) {
            try {
                e.a((String) bad[0], (Type) bad[1]);
                // fail throws an AssertionError rather than an IllegalArgumentException, so it
                // escapes the catch and fails the test when no exception is thrown.
                fail(bad[0].toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
