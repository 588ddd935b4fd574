/*
 * Integer codes returned by JsonReader; the private constructor blocks instances. NONE is 100,
 * apart from the token codes and the reader's 0 and -1, and marks a non-punctuation character.
 */
package com.lorrano.json;

public class JsonToken {
    private JsonToken(){}
    
    public static final int NONE = 100;
    public static final int OBJECT_BEGIN = 1;
    public static final int OBJECT_END = 2;
    public static final int ARRAY_BEGIN = 3;
    public static final int ARRAY_END = 4;
    public static final int BOOLEAN = 5;
    public static final int END_DOCUMENT = 6;
    public static final int NAME = 7;
    public static final int NULL = 8;
    public static final int NUMBER = 9;
    public static final int STRING = 10;
    public static final int COLON = 11;
    public static final int COMMA = 12;
    
    
}
