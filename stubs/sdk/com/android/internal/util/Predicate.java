// Stand-in for Android's hidden com.android.internal.util.Predicate: old Android held it, android-all 15
// does not, and Fresco 0.9.0 implements and calls it. Host class only, not part of the app.
package com.android.internal.util;

/**
 * A test on one value.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
