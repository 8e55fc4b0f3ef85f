/*
 * Keeps a process-wide registry of skin beans keyed by integer, and builds two parallel string
 * lists of titles and keys from it. All state is static, so every caller shares it; getTitle fills
 * both lists, and getValue returns the keys that match those titles by position.
 */
package com.belnevio.inputmethod.bihua;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SkinMap {
 
	private static Map<Integer, SkinBean> map = new HashMap<Integer, SkinBean>();
    public static SkinBean sb;
    public static ArrayList<String> titleList = new ArrayList<String>();
    public static ArrayList<String> valueList = new ArrayList<String>();
    
    /**
     * Only the first bean for a key is kept; later adds with that key are ignored.
     */
    public static void add(int value, SkinBean bean) {
        if (!map.containsKey(value)) {
            map.put(value, bean);
        }
    }

    public static SkinBean get(int value) {
        return map.containsKey(value) ? map.get(value) : null; 
    }
    public static List<SkinBean> getAllSkin()
    {
    	return null;
    }
    public static void remove(int value) {
        if (map.containsKey(value)) {
            map.remove(value);
        }
    }
    public static int mapSize(){
    	return map.size();
    }
    /**
     * Appends to the shared lists without clearing them, so clearList must run first or earlier
     * entries repeat; titleList and valueList at the same index come from the same entry.
     */
    public static ArrayList<String> getTitle(){
    	Iterator<Map.Entry<Integer, SkinBean>> itor;
        Set<Map.Entry<Integer, SkinBean>>set;
        set =map.entrySet();
        itor = set.iterator();
        while (itor.hasNext()) {
        	Map.Entry<Integer, SkinBean>entry=itor.next();
             titleList.add(entry.getValue().title);
             valueList.add(entry.getKey().toString());
           }
		return titleList;
    }
    public static ArrayList<String> getValue(){
    	return valueList;
    }
    public static void clearList(){
    	titleList.clear();
        valueList.clear();
    }
    /**
     * Empties the map except the bean under key 0, which is also left in sb; if key 0 was absent,
     * it now maps to null.
     */
    public static void clearMap(){
    	sb = map.get(0);
		map.clear();
		 map.put(0,sb);
    }
    
    public static class SkinBean {
        public int bihua_id;
        public int english_id;
        public int digital_id;
        public int english_num_id;
        public int englishx_id;
        public int englishx_num_id;
        public int http_id;
        public int biaoqing_id;
        public String title;
        public Context context;
        
        /**
         * Equality and hashing stay identity-based, so beans with equal fields are distinct.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }
        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
