/*
 * Maps JSON objects onto beans of a BaseGearBean subclass by reflection. Each public field whose
 * type is a primitive, its wrapper or String is filled from the JSON key with the same name. The
 * constructor caches the public fields and a template instance, used only to call appendUrlParms.
 * List helpers expect the items under a "data" array, optionally nested under a given key. They
 * skip entries that are not objects or whose bean cannot be created. After binding, each bean
 * receives its source JSON and its parseJsonData hook runs.
 */
package app.misavio.json;

import com.elnoren.misavio.common.model.BaseGearBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json转换器，采用反射将json字段绑定到bean。
 */
public class GearJsonParser<T extends BaseGearBean> {

	public Class<T>	beanClass;
	public Field[]		beanFields;
	public T			beanTemplate; //不能用于数据，只可以用于函数操作，
	/**
	 * Matched by exact class identity, so other types such as short, char or nested beans are left
	 * out of getFieldNames and never bound.
	 */
	public static final Class[] PRIMITIVE_TYPES = {
		int.class, Integer.class,
		long.class, Long.class,
		double.class, Double.class, 
		float.class, Float.class,
		boolean.class, Boolean.class,
		String.class};
	
	public GearJsonParser(Class<T> clz) {
		this.beanClass = clz;
		// getFields returns only public fields, including inherited ones; non-public fields are
		// never bound.
		this.beanFields = clz.getFields();
		
		try {
			// Needs a public no-arg constructor. If that fails, the error is printed and
			// beanTemplate stays null, which getFieldNames(true) relies on not happening.
			this.beanTemplate = clz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回该类对象对应的变量名，即Json的对应的字段。
	 */
	public String getFieldNames() {
		return getFieldNames(false);
	}
	
	
    /**
     * 解析键值对应对象中的列表
     * 
     * @param json 消息总体对象
     * @param key 用于解析主要对象的键值
     */
	public ArrayList<T> parseListField(JSONObject json, String key) {
		// Returns null, not an empty list, when json or the keyed object is missing; an empty list
		// only comes from parseArray.
		if (json == null)
			return null;

		JSONObject jGroup = json.optJSONObject(key);
		if (jGroup == null)
			return null;

		return parseList(jGroup);
	}

	public ArrayList<T> parseList(JSONObject json) {
		if (json == null)
			return null;

		JSONArray jArray = json.optJSONArray("data");
		if (jArray == null)
			return null;

		return parseArray(jArray);
	}
	
	
	/**
	 * 返回该类对象对应的变量名，即Json的对应的字段。 如果有额定参数，则需要添加。
	 */
	public String getFieldNames(boolean addParms) {
		StringBuilder fields = new StringBuilder();
		for (Field f : beanFields) {
			if (isPrimitiveField(f)) {
				fields.append(f.getName()).append(",");
			}
		}

		if (fields.length() == 0)
			return null;

		// Removes the trailing comma: fields a and b give "a,b,", trimmed to "a,b". When nothing
		// matched, null was already returned above.
		fields.deleteCharAt(fields.length() - 1);
		if (addParms) {
			// Appended directly after the last name with no separator, so the bean's text must
			// supply its own.
			String parms = beanTemplate.appendUrlParms();
			if (parms != null) {
				fields.append(parms);
			}
		}

		return fields.toString();
	}

	
	/**
	 * json对应bean
	 */
	public T parseObject(JSONObject json) {
		if (json == null)
			return null;

		T result = null;
		try {
			result = beanClass.newInstance();
			for (Field f : beanFields) {
				bindField(result, f, json);
			}

			// Set before parseJsonData so the hook can read the raw object. Exceptions are printed
			// and the possibly partly filled bean is still returned, or null if instantiation
			// failed.
			result.setJsonData(json);
			result.parseJsonData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public T parseFirst(JSONObject json) {
		List<T> result = parseList(json);
		if (result == null || result.isEmpty())
			return null;
		else
			return result.get(0);
	}

    public ArrayList<T> parseArray(JSONArray array) {
        ArrayList<T> list = new ArrayList<T>();
        
        if(array == null || array.length() <= 0)
            return list;
        
        for (int i = 0; i < array.length(); i++) {
        	JSONObject jOrg;
        	try {
        		jOrg = array.getJSONObject(i);
            	T bean = parseObject(jOrg);
            	if (bean != null){
            		list.add(bean);
            		bean.setJsonData(jOrg);
            	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
        }

        return list;
    }

    /**
     * 取键值对应对象中列表的第一个元素
     * 
     * @param json 消息总体对象
     * @param key 用于解析主要对象的键值
     */
	public T parseFirstFromField(JSONObject json, String key) {
		if (json == null)
			return null;

		List<T> list = parseListField(json, key);
		if (list == null || list.isEmpty())
			return null;
		else
			return list.get(0);
	}
    
	
    private boolean isPrimitiveField(Field f) {
		Class clz = f.getType();
		for (Class pt : PRIMITIVE_TYPES) {
			if (clz == pt)
				return true;
		}
		return false;
	}
	
	/**
	 * 绑定field的值
	 */
	private void bindField(T result, Field f, JSONObject json) {
		Class<?> type = f.getType();
		// Reflection errors from f.set are swallowed, leaving that field at its constructed value.
		try {
			// Retrieve the value of the field
			if (type == int.class || type == Integer.class) {
				// Missing or non-numeric keys become 0; Field.set unboxes the value for a
				// primitive int field.
				f.set(result, json.optInt(f.getName(), 0));
			} else if (type == long.class || type == Long.class) {
				f.set(result, json.optLong(f.getName(), 0));
			} else if (type == float.class || type == Float.class)
				f.set(result, (float) json.optDouble(f.getName(), 0));
			else if (type == double.class || type == Double.class) {
				f.set(result, json.optDouble(f.getName(), 0));

			} else if (type == boolean.class || type == Boolean.class) {
				// Missing booleans become false.
				f.set(result, json.optBoolean(f.getName()));

			} else if (type == String.class) {
				// org.json's optString gives an empty string, not null, for a missing key.
				Object value = json.optString(f.getName());
				f.set(result, value);
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

	}
}
