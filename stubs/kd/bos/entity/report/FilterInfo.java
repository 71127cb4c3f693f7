// Stand-in for the host platform's API, not the platform: only the members the report plug-ins call.
package kd.bos.entity.report;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The values the user set on the report's filter form, by filter key; null for a key it does not hold. */
public class FilterInfo {
	private final Map<String, Object> values;

	public FilterInfo(Map<String, Object> values) {
		this.values = values;
	}

	public String getString(String key) {
		return (String) values.get(key);
	}

	public Date getDate(String key) {
		return (Date) values.get(key);
	}

	public DynamicObject getDynamicObject(String key) {
		return (DynamicObject) values.get(key);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String key) {
		return (DynamicObjectCollection) values.get(key);
	}
}
