/*
 * Checks two Kotlin helpers from Java: ReifiedClassKt.getJava on classes turned into Kotlin
 * classes, and CollectionToArrayKt.toArray, whose result is sized by what the iterator yields
 * rather than by size(). The estimated helper lets both kinds of mismatch be tried.
 */
package app.reflection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.reflection.internal.CollectionToArrayKt;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ReflectionTest {
    /** A collection whose size is only an estimate of what its iterator yields. */
    private static AbstractCollection<String> estimated(final int size, final String... elements) {
        return new AbstractCollection<String>() {
            @Override
            public Iterator<String> iterator() {
                return Arrays.asList(elements).iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void javaGivesWrapperClassesForPrimitives() {
        List<Class<?>> primitives = Arrays.asList(long.class, int.class, void.class, short.class, float.class,
                double.class, char.class, boolean.class, byte.class);
        List<Class<?>> wrappers = Arrays.asList(Long.class, Integer.class, Void.class, Short.class, Float.class,
                Double.class, Character.class, Boolean.class, Byte.class);
        for (int i = 0; i < primitives.size(); i++) {
            // Each primitive class, void included, comes back as the wrapper at the same index,
            // while String and Integer come back unchanged.
            assertEquals(wrappers.get(i), ReifiedClassKt.getJava(JvmClassMappingKt.getKotlinClass(primitives.get(i))));
        }
        assertEquals(String.class, ReifiedClassKt.getJava(JvmClassMappingKt.getKotlinClass(String.class)));
        assertEquals(Integer.class, ReifiedClassKt.getJava(JvmClassMappingKt.getKotlinClass(Integer.class)));
    }

    @Test
    public void toArrayFollowsTheIteratorNotTheSize() {
        // A size of 2 with five elements still gives five, and a size of 5 with two elements gives
        // two.
        assertArrayEquals(new Object[]{"a", "b", "c", "d", "e"}, CollectionToArrayKt.toArray(estimated(2, "a", "b", "c", "d", "e")));
        assertArrayEquals(new Object[]{"a", "b"}, CollectionToArrayKt.toArray(estimated(5, "a", "b")));
        assertEquals(0, CollectionToArrayKt.toArray(Collections.emptyList()).length);
    }

    @Test
    public void toArrayIntoTheCallersArray() {
        String[] big = {"x", "x", "x", "x"};
        // The caller's array of four is filled in place: two elements, a null after them at index
        // 2, and index 3 left as "x".
        assertSame(big, CollectionToArrayKt.toArray(Arrays.asList("a", "b"), big));
        assertArrayEquals(new String[]{"a", "b", null, "x"}, big);

        // An array too small for the elements yields a new String[] holding all four, even though
        // size() claims 3.
        Object[] made = CollectionToArrayKt.toArray(estimated(3, "a", "b", "c", "d"), new String[0]);
        assertEquals(String[].class, made.getClass());
        assertArrayEquals(new String[]{"a", "b", "c", "d"}, made);
        // An estimate of 3 against an array of 2 also makes a new array, cut to the one element
        // yielded.
        assertArrayEquals(new String[]{"a"}, CollectionToArrayKt.toArray(estimated(3, "a"), new String[2]));

        String[] cleared = {"x", "x"};
        // An empty collection still sets index 0 of a non-empty array to null.
        CollectionToArrayKt.toArray(Collections.emptyList(), cleared);
        assertArrayEquals(new String[]{null, "x"}, cleared);
    }
}
