// Stand-in for an image-loading library (outside code under an obfuscated name; see README): a
// transition from the current drawable to a new resource, run through a view adapter.
package com.bumptech.glide.request.b;

public interface b_2<R> {
    boolean a(R current, a_2 adapter);

    interface a_2 {
    }
}
