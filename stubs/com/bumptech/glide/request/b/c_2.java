// Stand-in for an image-loading library (outside code under an obfuscated name; see README): makes
// the transition for a resource by where it came from and whether it is the first one.
package com.bumptech.glide.request.b;

public interface c_2<R> {
    b_2<R> a(com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource);
}
