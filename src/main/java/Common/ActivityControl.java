/*
 * Keeps a static registry of activities by string key so any code can finish one or all of them;
 * the map is created lazily on first use.
 */
package Common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityControl {
	private static HashMap<String, Activity> lst;

	private static HashMap<String, Activity> getInstance() {
		if (lst == null)
			lst = new HashMap<String, Activity>();
		return lst;
	}

	public static void Add(String key, Activity instance) {
		getInstance();
		lst.put(key, instance);
	}

	public static void Remove(String key) {
		Activity obj = getInstance().get(key);
		if (obj != null) {
			obj.finish();
			lst.remove(key);
		}
	}

	public static void RemoveAll() {
		if(lst != null && lst.size() > 0){
			Iterator<Map.Entry<String, Activity>> iter = lst.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Activity> entry = iter.next();
				entry.getValue().finish();
			}
			// Clearing after the loop, not inside it, avoids modifying the map while iterating it.
			lst.clear();
		}
	}
}
