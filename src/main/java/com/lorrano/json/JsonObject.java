/*
 * Holds named members, wrapping each string value in a JsonString; the map stays null until the
 * first put creates it.
 */
package com.lorrano.json;

import java.util.HashMap;

public class JsonObject extends JsonValue {
    private HashMap<String, JsonValue> map;
    
    public JsonObject(){}
    
    public void put(String name, String value){
        if(map==null)
            map = new HashMap<String, JsonValue>();
        
        map.put(name, new JsonString(value));
    }

    @Override
    public boolean isObject() {
        return true;
    }
    
}
