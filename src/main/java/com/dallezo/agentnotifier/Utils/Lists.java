/*
 * Collection helpers: ArrayList factories and a copy routine for SparseArray.
 */
package com.dallezo.agentnotifier.Utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

public class Lists {

    public static <E> ArrayList<E> newArrayList() {
        ArrayList<E> arrayList = new ArrayList<E>();
        return arrayList;
    }

    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Pre-sizes with about 10% slack plus 5; for 20 elements the capacity is 20*110/100+5 =
        // 27.
        int capacity = elements.length * 110 / 100 + 5;
        ArrayList<E> list = new ArrayList<E>(capacity);
        Collections.addAll(list, elements);
        return list;
    }

    /**
     * Copies each key/value pair into a new array, so the value objects are shared, not copied;
     * original must not be null.
     */
    public static <E> SparseArray<E> cloneSparseArray(SparseArray<E> original) {
        SparseArray<E> clone = new SparseArray<E>();
        for (int i = 0; i < original.size(); i++) {
            clone.put(original.keyAt(i), original.valueAt(i));
        }
        return clone;
    }
}
