/*
 * The platform's long-keyed sparse array under the SDK's package, with nothing added.
 */
package com.nearme.game.sdk.common.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}
