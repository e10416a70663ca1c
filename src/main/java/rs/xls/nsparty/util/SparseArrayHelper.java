package rs.xls.nsparty.util;

import android.util.SparseArray;

public class SparseArrayHelper {
    /**
     * Returns the key if the provided value is found in the sparse array as the value for that key.
     */
    public static Integer keyOfValueByEqual(SparseArray<?> array, Object value){
        Integer res = null;

        int sz = array.size();
        for (int i = 0; i < sz; ++i){
            int key = array.keyAt(i);
            Object o = array.get(key, null);
            if ((o != null) && o.equals(value)){
                res = key;
                break;
            }
        }

        return res;
    }
}
