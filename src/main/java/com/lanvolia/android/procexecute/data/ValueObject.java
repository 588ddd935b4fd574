/*
 * Holds a tree of nodes, where each node has a key and either a string value or an ordered list of
 * child nodes. Keys given through the two-argument constructor and the lookup methods are trimmed
 * and upper-cased, and lookups compare that form with the stored key exactly. Duplicate keys are
 * allowed and keep their insertion order. A leaf serialises to JSON as "KEY": encodedValue, and a
 * branch serialises as "KEY": [{child}, ...]. The JSON constructors read that same shape back
 * recursively, and toXml gives a URL-encoded XML form.
 */
package com.lanvolia.android.procexecute.data;

import android.annotation.SuppressLint;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ValueObject {

    /**
     * Not normalised when set through setKey or the JSON constructor, so a lowercase key from JSON
     * cannot be found by any lookup.
     */
    private String key;
    private String value;

    /**
     * Created lazily on the first child. Null means a leaf, and an empty list means a branch with
     * no children.
     */
    private ArrayList<ValueObject> objects;

    public ValueObject() {

    }

    public ValueObject(String key) {
        this(key, null);
    }

    public ValueObject(String key, String value) {
        this.key = checkKey(key);
        this.value = value;
    }

    /**
     * Reads only the first key of the object. For example, {"RETCODE":"00000"} gives a leaf
     * RETCODE=00000, and {"LIST":[{"A":"1"},{"B":"2"}]} gives LIST with two children. A numeric
     * value fails the JSONObject cast, which is then logged, and the value stays null.
     */
    public ValueObject(JSONObject json) {
        try {
            Iterator<String> iterator = json.keys();
            if (iterator.hasNext()) {
                key = iterator.next();
                Object object = json.get(key);
                if (object instanceof String) {
                    value = jsonDecode((String) object);
                } else if (object instanceof JSONArray) {
                    JSONArray array = (JSONArray) object;
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        addValueObject(new ValueObject(array.getJSONObject(i)));
                    }
                } else {
                    JSONObject tempJson = (JSONObject) object;
                    value = jsonDecode(tempJson.getString(key));
                }
            }
        } catch (Throwable e) {
            Log.e("Smp", e.getMessage());
        }
    }

    /**
     * The key stays null. Elements are parsed in order until one fails, so children added before
     * the failure are kept.
     */
    public ValueObject(JSONArray array) {
        try {
            int len = array.length();
            for (int i = 0; i < len; i++) {
                addValueObject(new ValueObject(array.getJSONObject(i)));
            }
        } catch (Throwable e) {
            Log.e("Smp", e.getMessage());
        }
    }

    /**
     * True only for "true" in any letter case. An absent key yields "", which gives false.
     */
    public boolean getBooleanValue(String key) {
        try {
            return Boolean.valueOf(getStringValue(key));
        } catch (Throwable ignored) {

        }
        return false;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Removes children but leaves the list non-null, so toJsonObject then writes an empty array,
     * not the value.
     */
    public void clear() {
        if (objects != null) {
            objects.clear();
        }
    }

    public void setValue(int value) {
        this.value = "" + value;
    }

    /**
     * A null key or value is silently ignored. Otherwise a new child is always appended, even if
     * the key already exists.
     */
    public void putValue(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        addValueObject(new ValueObject(key, value));
    }

    public void putValue(String key, int value) {
        putValue(key, "" + value);
    }

    public void putValue(String key, double value) {
        putValue(key, "" + value);
    }

    public void putValue(String key, boolean value) {
        putValue(key, "" + value);
    }

    public void addValueObject(ValueObject valueObject) {
        if (objects == null) {
            objects = new ArrayList<>();
        }
        objects.add(valueObject);
    }

    public void addValueObjects(ArrayList<ValueObject> valueObjects) {
        for (int i = 0; i < valueObjects.size(); i++) {
            addValueObject(valueObjects.get(i));
        }
    }

    /**
     * 添加单一值对象,如果已经添加过则修改值内容
     *
     * @param key   键
     * @param value 值
     */
    public void putSingleValue(String key, String value) {
        // Updates only the first child with this key, and later duplicates keep their old values.
        // With no match and a null value, nothing is added.
        ValueObject object = getValueObject(key);
        if (object == null) {
            putValue(key, value);
        } else {
            object.setValue(value);
        }
    }

    /**
     * 添加单一值对象,如果已经添加过则修改值内容
     *
     * @param key   键
     * @param value 值
     */
    public void putSingleValue(String key, int value) {
        ValueObject object = getValueObject(key);
        if (object == null) {
            putValue(key, value);
        } else {
            object.setValue(value);
        }
    }

    /**
     * 添加多个相同键名的值
     *
     * @param key   键
     * @param value 值
     */
    public void putValues(String key, ArrayList<String> value) {
        // Replaces every child with this key by the list's values in order. Null entries are
        // skipped by putValue.
        removeValueObjects(key);
        int len = value.size();
        for (int i = 0; i < len; i++) {
            putValue(key, value.get(i));
        }
    }

    /**
     * 移除所有相同键名的值对象
     *
     * @param key 键
     */
    public void removeValueObjects(String key) {
        if (objects != null) {
            key = checkKey(key);
            // Walks backwards so that removing index i does not shift an unvisited element into a
            // slot already passed.
            for (int i = objects.size() - 1; i > -1; i--) {
                if (key.equals(objects.get(i).key)) {
                    objects.remove(i);
                }
            }
        }
    }

    /**
     * The default is used for a missing key or a null value. An empty string is returned as it is.
     */
    public String getStringValue(String key, String defValue) {
        ValueObject valueObject = getValueObject(key);
        if (valueObject == null) {
            return defValue;
        }
        String temp = valueObject.getValue();
        return temp == null ? defValue : temp;
    }

    public String getStringValue(String key) {
        ValueObject valueObject = getValueObject(key);
        if (valueObject == null) {
            return "";
        }
        String value = valueObject.getValue();
        return value == null ? "" : value;
    }

    /**
     * A matching branch child adds a null entry, since its value is null.
     */
    public ArrayList<String> getStringValues(String key) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (objects != null) {
            key = checkKey(key);
            int len = objects.size();
            for (int i = 0; i < len; i++) {
                ValueObject object = objects.get(i);
                if (key.equals(object.getKey())) {
                    arrayList.add(object.getValue());
                }
            }
        }
        return arrayList;
    }

    /**
     * An absent key gives "", which fails parsing and returns -1, the same result as a stored
     * "-1".
     */
    public int getIntValue(String key) {
        try {
            return Integer.parseInt(getStringValue(key));
        } catch (Throwable e) {
            return -1;
        }
    }

    public int getIntValue(String key, int defValue) {
        try {
            return Integer.parseInt(getStringValue(key));
        } catch (Throwable e) {
            return defValue;
        }
    }

    public double getDoubleValue(String key, double defValue) {
        try {
            return Double.parseDouble(getStringValue(key));
        } catch (Throwable e) {
            return defValue;
        }
    }

    public int getIntValue() {
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
            return -1;
        }
    }

    /**
     * Returns the internal list itself, possibly null, so changes through it alter this node.
     */
    public ArrayList<ValueObject> getValueObjects() {
        return objects;
    }

    /**
     * Linear scan that returns the first match in insertion order.
     */
    public ValueObject getValueObject(String key) {
        if (objects != null) {
            key = checkKey(key);
            for (int i = 0; i < objects.size(); i++) {
                ValueObject object = objects.get(i);
                if (key.equals(object.getKey())) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * 查询获取值对象列表
     *
     * @param key 查询键
     * @return 返回键名为指定值的所有值对象集合
     */
    public ArrayList<ValueObject> getValueObjects(String key) {
        ArrayList<ValueObject> valueObjects = new ArrayList<>();
        if (objects != null) {
            key = checkKey(key);
            int len = objects.size();
            for (int i = 0; i < len; i++) {
                ValueObject object = objects.get(i);
                if (key.equals(object.getKey())) {
                    valueObjects.add(object);
                }
            }
        }
        return valueObjects;
    }

    /**
     * 转换为json格式对象
     *
     * @param json 需要存入转换结果的json对象
     */
    public void toJsonObject(JSONObject json) {
        // A leaf with a null value writes nothing. A branch writes its children and ignores its
        // own value.
        try {
            if (objects == null) {
                if (value != null) {
                    json.put(key, jsonEncode(value));
                }
            } else {
                JSONArray array = new JSONArray();
                int len = objects.size();
                for (int i = 0; i < len; i++) {
                    // Each child becomes its own single-key object, which mirrors what the JSON
                    // constructor expects.
                    array.put(i, objects.get(i).toJsonObject());
                }
                json.put(key, array);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 转换为json格式对象
     *
     * @return 返回转换结果json对象
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        toJsonObject(jsonObject);
        return jsonObject;
    }

    private String checkKey(String key) {
        // Locale.ROOT keeps upper-casing independent of the device locale, so a Turkish locale
        // cannot turn "i" into a dotted capital.
        return key == null ? "" : key.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * 将对象转换为xml结构的字符串
     *
     * @return 返回xml格式的字符串
     */
    public String toXml() {
        // Key names are written raw, and only leaf values are URL-encoded. A null value gives an
        // empty element.
        StringBuffer xml = new StringBuffer();
        xml.append("<").append(key).append(">");
        if (objects != null) {
            int len = objects.size();
            for (int i = 0; i < len; i++) {
                xml.append(objects.get(i).toXml());
            }
        } else {
            xml.append(xmlEncode(value));
        }
        xml.append("</").append(key).append(">");
        return xml.toString();
    }

    /**
     * Form encoding, so a space becomes "+". If encoding fails, the value is returned unchanged.
     */
    public static String xmlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Throwable ignore) {

        }
        return value;
    }

    public static String xmlDecode(String value) {
        if (value == null) {
            return "";
        }
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Throwable ignore) {

        }
        return value;
    }

    public static String jsonEncode(String value) {
        // "%" is encoded before "&", otherwise the "%" produced for "&" would be escaped again.
        // For example, "a&b%" becomes "a&b%25" and then "a%26b%25".
        return value == null ? null : value.replaceAll("%", "%25").replaceAll("&", "%26");
    }

    public static String jsonDecode(String value) {
        // Reversed in the opposite order. The literal text "%26" is encoded to "%2526", which
        // contains no "%26", so only the second step applies and "%26" comes back.
        return value == null ? null : value.replaceAll("%26", "&").replaceAll("%25", "%");
    }

}
