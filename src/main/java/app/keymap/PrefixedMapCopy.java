/*
 * Keeps a raw HashMap of string entries, and prefixKeys builds a fresh map with the given prefix
 * prepended to each key, leaving the stored entries alone.
 */
package app.keymap;

import util.MapFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * String map whose keys can be copied out with a prefix.
 */
public class PrefixedMapCopy {
    final Map entries;

    public PrefixedMapCopy() {
        this.entries = new HashMap();
    }

    public final Map prefixKeys(String prefix){
        Map result = new HashMap();
        for(Object entry:entries.entrySet()){
            String key=String.valueOf((String)((Map.Entry)entry).getKey());
            String value=(String)((Map.Entry) entry).getValue();
            // For example, prefix "cfg." on key "size" gives "cfg.size"; a null prefix throws
            // NullPointerException when any entry exists.
            result.put(prefix.concat(key),value);
        }
        return result;
    }

    @Override
    public String toString(){
        return MapFormatter.format(this.entries);
    }
}
