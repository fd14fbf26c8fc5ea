/*
 * Supplies a do-nothing b_2: the shared instance a answers false from a(Object, ...), and the
 * nested factory a_3, held once in b, returns that instance for any arguments.
 */
package com.bumptech.glide.request.b;

public class a_2<R> implements b_2<R> {
    static final com.bumptech.glide.request.b.a_2<?> a = new com.bumptech.glide.request.b.a_2<>();
    private static final c_2<?> b = new a_3<>();

    public static <R> c_2<R> a() {
        return (c_2<R>) b;
    }

    @Override
    public boolean a(Object o, b_2.a_2 a_) {
        return false;
    }

    public static class a_3<R> implements c_2<R> {
        @Override
        public b_2<R> a(com.bumptech.glide.load.a_2 a_, boolean z) {
            return (b_2<R>) com.bumptech.glide.request.b.a_2.a;
        }
    }
}
