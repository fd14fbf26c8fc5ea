/*
 * Asserts that a_2.a() gives a c_2 whose a(...) returns one shared object for either flag and any
 * type argument, and that object's a(...) returns false.
 */
package com.bumptech.glide.request.b;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NoTransitionTest {
    @Test
    public void factoryGivesOneTransitionThatNeverAnimates() {
        c_2<Object> factory = a_2.a();
        b_2<Object> transition = factory.a(null, true);
        assertSame(transition, factory.a(null, false));
        assertSame(transition, a_2.<String>a().a(null, true));
        assertFalse(transition.a("drawable", null));
    }
}
