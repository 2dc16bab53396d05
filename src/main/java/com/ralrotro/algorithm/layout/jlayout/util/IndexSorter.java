package com.ralrotro.algorithm.layout.jlayout.util;

/**
 * Sorts indices by double keys. Both sorts are stable: indices with equal keys
 * keep their order.
 */
public class IndexSorter {

    /**
     * Fills order with 0 to n - 1 sorted by key, so that key[order[0]] is the
     * smallest key. Only the first n entries of key and order are used.
     */
    public void sort(int n, double[] key, int[] order) {
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        sortByKey(n, order, key);
    }

    /**
     * Sorts the first n entries of items by key[items[i]], ascending.
     */
    public void sortByKey(int n, int[] items, double[] key) {
        int[] buffer = new int[n];
        mergeSort(items, buffer, 0, n, key);
    }

    /**
     * Sorts items[from..to) with a merge sort, which takes the left run first
     * on equal keys.
     */
    private void mergeSort(int[] items, int[] buffer, int from, int to, double[] key) {
        if (to - from < 2) {
            return;
        }
        int middle = (from + to) >>> 1;
        mergeSort(items, buffer, from, middle, key);
        mergeSort(items, buffer, middle, to, key);
        int left = from;
        int right = middle;
        for (int i = from; i < to; i++) {
            if (right >= to || (left < middle && key[items[left]] <= key[items[right]])) {
                buffer[i] = items[left++];
            } else {
                buffer[i] = items[right++];
            }
        }
        System.arraycopy(buffer, from, items, from, to - from);
    }
}
