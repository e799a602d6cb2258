package com.wm.app.tn.util;

import com.wm.app.tn.err.SystemLog2;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataJSONCoder;

import java.io.IOException;
import java.util.Vector;

/**
 * IDataUtil is conveniente class to help manipulating IData objects, although
 * the collection of utility methods are not comprehensive. This extension class
 * provides addition utility methods.
 */
public class IDataUtilExtension extends IDataUtil {
    
    /**
     * Clones a document. Currently this always makes a deep copy.
     * 
     * @param src                document to clone.
     * 
     * @return the cloned result
     * 
     * @exception IOException	Could not clone object
     * 
     */
    public static IData smartClone(IData src) throws IOException {
        // Always makes a deep copy, so changes to the clone never reach src.
        return utilDeepClone(src);
    }
    
    
    /**
     * The obvious deep clone
     * 
     * @param src                document to clone.
     * 
     * @return the deep cloned result
     * 
     * @exception IOException	Could not clone object
     * 
     */
    static public IData utilDeepClone(IData src) throws IOException {
        IData clone = null;
        clone = IDataUtil.deepClone(src);
        return clone;
    }
    
    /**
     * Bypass ClassCastException when the actual IData type is changed.
     * 
     * Instead of remove and replace an IData object, 
     * it may be easier to create a new implementation, then copy all members.
     * 
     * @param src
     * 
     * @return src itself if it is already of type cls, otherwise a copy of src
     *         of type cls, or null if the copy could not be made
     * 
     */
    public static IData safeCast(IData src, Class cls) {

        // src must not be null. If it already is an instance of cls, it is returned as is, not
        // copied.
        if (cls.isAssignableFrom(src.getClass())) {
            return src;
        }

        IData dst = null;
        try {
            // cls needs an accessible no-argument constructor. Any failure to create or copy gives
            // null rather than an exception.
            dst = (IData) cls.newInstance();
            IDataUtil.copy(src, dst);
        } catch (Exception e) {
            dst = null;
        }

        return dst;
    }

    /**
     * Gets a value from a structured document using a "/" delimited path
     * representing keys.  For example:
     *  IData inner = IDataFactory.create(true);
     *  IData outer = IDataFactory.create(true);
     *  put(inner, "b", "yes");
     *  put(outer, "a", inner);
     *  nestedGet(outer, "a/b") would return "yes"
     */
    public static Object nestedGet(IData outer, String path) {

        int idx = path.indexOf("/");
        // With no "/" (or one at position 0), the whole path is a single key in outer. An index
        // such as "a[0]" on the last component is therefore not parsed and is looked up literally.
        if (idx <= 0) {
            return ValuesEmulator.get(outer, path);
        }

        // break path in two parts, car and cdr
        
        String car = path.substring(0, idx);

        int car_idx = -1;
        // An index is only recognized after at least one name character. For example,
        // "items[2]/id" reads key "items" as an IData array and takes element 2. A malformed index
        // throws IllegalArgumentException.
        if (car.indexOf("[") > 0) {
            int start = car.indexOf("[");
            int end = car.indexOf("]");
            try {
                String s_idx = car.substring(start + 1, end);
                car_idx = Integer.parseInt(s_idx);
                car = car.substring(0, start);
            } catch (Exception e) {
                throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1020, car));
            }
        }

        // get the inner data or mapped data

        IData inner = null;

        if (car_idx < 0) {
            // A missing intermediate document ends the walk with null.
            inner = (IData) ValuesEmulator.get(outer, car);
            if (inner == null) {
                return null;
            }
        }
        else {
            IData[] ary = (IData[]) ValuesEmulator.get(outer, car);
            // An absent array or an index past its end yields null instead of an exception.
            if (ary == null || ary.length < car_idx + 1) {
                return null;
            }
            inner = ary[car_idx];
        }

        String cdr = path.substring(idx + 1);
        // Recurses on the rest of the path; for example, "a/b/c" continues with "b/c" inside a.
        return nestedGet(inner, cdr);
    }

    /**
     * Sets a value on a structured document using a "/" delimited path
     * representing keys.  Missing components are created by nestedPut as per
     * the path.  For example:
     *  IData inner = IDataFactory.create(true);
     *  IData outer = IDataFactory.create(true);
     *  nestedPut(outer, "a/b", "yes"); would put a key "a" with map value containing
     *      key "b" and value containing string "yes".
     */
    public static void nestedPut(IData outer, String path, Object val) {

        int idx = path.indexOf("/");
        // The last component is stored directly, replacing any existing value under that key.
        if (idx <= 0) {
            ValuesEmulator.put(outer, path, val);
            return;
        }

        // first component of path (car)
        String car = path.substring(0, idx);

        int car_idx = -1;
        if (car.indexOf("[") > 0) {
            int start = car.indexOf("[");
            int end = car.indexOf("]");
            try {
                String s_idx = car.substring(start + 1, end);
                car_idx = Integer.parseInt(s_idx);
                car = car.substring(0, start);
            } catch (Exception e) {
                throw new IllegalArgumentException(SystemLog2.clientFormat(2, 1020, car));
            }
        }

        // key/value in outer is Map in inner

        IData inner = null;
        if (car_idx < 0) {
            // get Map indicated by (car) key
            inner = (IData) ValuesEmulator.get(outer, car);
            if (inner == null) {
                // Missing intermediate documents are created and linked into outer before
                // descending.
                inner = IDataFactory.create(1);
                ValuesEmulator.put(outer, car, inner);
            }
        }
        else {
            // get Map indicated by (car + [i]) array key
            IData[] ary = (IData[]) ValuesEmulator.get(outer, car);
            if (ary == null) {
                // A new array is only as long as needed: index 3 gives length 4, with slots 0 to 2
                // left null.
                ary = new IData[car_idx + 1];
                ary[car_idx] = IDataFactory.create(1);
                inner = ary[car_idx];
                ValuesEmulator.put(outer, car, ary);
            }
            else {
                if (ary.length < car_idx + 1) {

                    // The array is grown to fit the index and stored back under the same key. For
                    // example, length 2 with index 4 becomes length 5, with the old elements kept
                    // and slots 2 and 3 null.
                    IData[] ary2 = new IData[car_idx + 1];
                    System.arraycopy(ary, 0, ary2, 0, ary.length);
                    ary2[car_idx] = IDataFactory.create(1);
                    inner = ary2[car_idx];
                    ValuesEmulator.put(outer, car, ary2);
                }
                else {
                    inner = ary[car_idx];
                    // Slots left null by earlier growth are filled on demand.
                    if (inner == null) {
                        inner = IDataFactory.create(1);
                        ary[car_idx] = inner;
                    }
                }
            }
        }

        // add key (cdr) and value to inner map
        String cdr = path.substring(idx + 1);
        nestedPut(inner, cdr, val);
    }

    /**
     * Creates IData structure from paths.  For example:
     *  {{"a/b", "A"}, {"a/c", "B"}};
     *  becomes: {"a", {"b", "A", "c", "B"}}
     */
    public static IData nestedCreate(Object[][] data) {
        // Null data yields an empty document. Each row holds a path at [0] and a value at [1].
        // Rows are applied in order, so a later row overwrites an earlier one on the same path.
        IData outer = IDataFactory.create(1);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                nestedPut(outer, (String) data[i][0], data[i][1]);
            }
        }
        return outer;
    }

    /**
     * Entries are compared in cursor order, so the same keys in a different order count as
     * unequal. Two nulls are equal.
     */
    public static boolean equals(IData d1, IData d2) {
        if (d1 == null || d2 == null) {
            return d1 == d2;
        }

        boolean ret = true;

        IDataCursor c1 = d1.getCursor();
        IDataCursor c2 = d2.getCursor();
        boolean hasMoreData = c1.first();
        if (hasMoreData != c2.first()) {
            ret = false;
        }

        while (hasMoreData && ret) {
            String k1 = c1.getKey();
            String k2 = c2.getKey();
            if (k2 == null || !k1.equals(k2)) {
                ret = false;
                break;
            }

            Object o1 = c1.getValue();
            Object o2 = c2.getValue();

            if (o1 == null || o2 == null) {
                if (o1 != o2) {
                    ret = false;
                    break;
                }
                else {
                    // match on iterator length
                    hasMoreData = c1.next();
                    if (hasMoreData != c2.next()) {
                        ret = false;
                        break;
                    }
                }
            }
            else {
                // Values must be of the same class before the deep comparison.
                if (o1.getClass() != o2.getClass()) {
                    ret = false;
                    break;

                }

                if (!_equals(o1, o2)) {
                    ret = false;
                    break;
                }

                hasMoreData = c1.next();
                boolean hasMoreDataC2 = c2.next();
                if (!hasMoreData && hasMoreDataC2) {
                    ret = false;
                    break;
                }

            }
        }

        // Catches trailing entries in d2 that the loop did not reach.
        if (c2.hasMoreData()) {
            ret = false;
        }

        // Both cursors are released on every path, since the loop only exits through break or its
        // condition.
        c1.destroy();
        c2.destroy();

        return ret;
    }

    /**
     * Arrays and Vectors compare element by element, nested IData recursively through equals, and
     * anything else by its own equals.
     */
    private static boolean _equals(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2;
        }

        if (o1 instanceof Object[]) {
            if (!(o2 instanceof Object[])) {
                return false;
            }
            Object[] oo1 = (Object[]) o1;
            Object[] oo2 = (Object[]) o2;

            if (oo1.length != oo2.length) {
                return false;
            }

            for (int i = 0; i < oo1.length; i++) {
                if (!_equals(oo1[i], oo2[i])) {
                    return false;
                }
            }
            return true;
        }

        if (o1 instanceof IData) {
            if (!(o2 instanceof IData)) {
                return false;
            }
            return equals((IData) o1, (IData) o2);
        }

        if (o1 instanceof Vector) {
            if (!(o2 instanceof Vector)) {
                return false;
            }
            Vector v1 = (Vector) o1;
            Vector v2 = (Vector) o2;

            if (v1.size() != v2.size()) {
                return false;
            }

            for (int j = 0; j < v1.size(); j++) {
                if (!_equals(v1.elementAt(j), v2.elementAt(j))) {
                    return false;
                }
            }
            return true;
        }

        return o1.equals(o2);
    }
    
    /**
     * Convert an IData document to JSON bytes
     * 
     * @param document
     * 
     * @return the JSON encoded document, or null if document is null
     * 
     * @exception IOException	Could not convert the document into JSON
     */
	static public byte[] convertDocumentToJSONBytes(IData document) throws IOException {
		// A null document gives null rather than encoded JSON.
		if (null == document) {
			return null;
		}
		
		// Convert the IData document to JSON
		IDataJSONCoder coder = new IDataJSONCoder();
		return coder.encodeToBytes(document);
	}

    /**
     * Extract an IData document from a byte array containing a JSON object
     * 
     * @param bytes Content to extract the document from
     * 
     * @return The extracted document
     * 
     * @exception IOException	Did not extract the document
     * 
     */
	static public IData extractDocumentFromJSONBytes(byte[] bytes) throws IOException {
		// Null or empty input gives null without invoking the decoder.
		if ( (null == bytes) || (bytes.length == 0)) {
			return null;
		}
		
		IDataJSONCoder coder = new IDataJSONCoder();
		return coder.decodeFromBytes(bytes);
	}
}
