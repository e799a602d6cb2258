// Stand-in for the Integration Server's com.wm.util.sort.QuickSort: sorts an array in place by the elements' natural order.
package com.wm.util.sort;

public class QuickSort {

	/** Sorts the array (elements must be Comparable) in place and returns it. */
	public static <T> T[] sort(T[] a) {
		sort(a, 0, a.length - 1);
		return a;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object x, Object y) {
		return ((Comparable) x).compareTo(y);
	}

	private static <T> void sort(T[] a, int lo, int hi) {
		while (lo < hi) {
			T pivot = a[(lo + hi) >>> 1];
			int i = lo, j = hi;
			while (i <= j) {
				while (compare(a[i], pivot) < 0) {
					i++;
				}
				while (compare(a[j], pivot) > 0) {
					j--;
				}
				if (i <= j) {
					T t = a[i];
					a[i++] = a[j];
					a[j--] = t;
				}
			}
			// recurse into the smaller half, loop on the larger
			if (j - lo < hi - i) {
				sort(a, lo, j);
				lo = i;
			} else {
				sort(a, i, hi);
				hi = j;
			}
		}
	}
}
