// Stand-in for an image-loading library (outside code under an obfuscated name; see README): where
// a resource was loaded from.
package com.bumptech.glide.load;

public enum a_2 {
}
