/*
 * Splits JSON text from a Reader into integer codes from JsonToken, one per call to read.
 * Whitespace is skipped, punctuation is mapped by checkJsonToken, and any other character starts a
 * run read by readString, reported as STRING if the previous token was COLON, else NAME, with its
 * text kept for getString. Object nesting is tracked so that the closing brace that returns the
 * depth to zero yields END_DOCUMENT. When an unquoted run is ended by punctuation, that token is
 * held in delayToken and returned by the next read. The readTo methods call read in a loop to skip
 * ahead.
 */
package com.lorrano.json;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;

public class JsonReader {
    /**
     * Object nesting depth: '{' adds one, '}' subtracts one; brackets do not change it.
     */
    private int braceCount = 0;
    /**
     * Last code returned; read compares it with COLON to classify runs, and getString checks it.
     */
    private int token;
    /**
     * -1 means nothing pending; a positive code here is returned by the next read without touching
     * the Reader.
     */
    private int delayToken = -1;
    private String text;
    private Reader reader;
    
    public static final int READ_END = 0;
    public static final int READ_ERROR = -1;
    
    public JsonReader(Reader input){
        this.reader = input;
    }
    
    public void reset() throws IOException{
        reader.reset();
    }
    
    public void close() throws IOException{
        reader.close();
    }
    
    public int read() throws IOException{

        // For unquoted `a:`, readString stops at ':' and stores COLON here, so read returns NAME
        // now and COLON next, and the following run is then classed as STRING.
        if(delayToken>0){
            token = delayToken;
            delayToken = -1;
            return token;
        }
        
        if(!reader.ready()){
            throw new IOException("The file is not ready.");
        }
        
        int value = reader.read();
        // whitespace between tokens is skipped
        while(value>-1 && Character.isWhitespace((char)value))
            value = reader.read();
        
        if(value>-1){
            char ch = (char)value;
            
            int tmpToken = checkJsonToken(ch);
            
            // Only the token just before decides: in {"a":"b"}, "a" follows OBJECT_BEGIN and is a
            // NAME, "b" follows COLON and is a STRING, while a run after '[' or ',' is reported as
            // NAME.
            if(tmpToken==JsonToken.NONE){
                
                // a plain token following a colon is a value, otherwise a name
                if(this.token == JsonToken.COLON){
                    text = readString(ch);
                    this.token = JsonToken.STRING;
                }
                else {
                    text = readString(ch);
                    this.token = JsonToken.NAME;
                }
                
                return this.token;
            }
            
            this.token = tmpToken;
        }
        else{
            // End of input gives READ_END (0), which ends every loop that tests for codes above
            // it.
            this.token = READ_END;
        }
        
        return this.token;
    }
    
    /**
     * Returns the last code read, so the caller can tell whether the stop token, END_DOCUMENT or
     * end of input stopped the loop; the stop token itself is consumed.
     */
    public int readTo(int stopToken) throws IOException{
        int token;
        while((token= read())>JsonReader.READ_END&&token!=stopToken&&token!=JsonToken.END_DOCUMENT)
            ;
        
        return token;
    }
    
    /**
     * Matches a NAME at any depth; on true the reader sits just after the name, so the next read
     * returns COLON. A STRING value with the same text does not match.
     */
    public boolean readTo(String name) throws IOException{
                
        while((token = read())>JsonReader.READ_END){
            
            if(token==JsonToken.END_DOCUMENT)
                break;
            
            if(token==JsonToken.NAME && getString().equals(name))
                return true;
        }
        
        return false;
    }
    
    
    /**
     * Returns null unless the last token was STRING or NAME, even though text may still hold an
     * earlier run.
     */
    public String getString(){
        if(token==JsonToken.STRING)
            return text;
        
        if(token==JsonToken.NAME)
            return text;
        
        return null;
    }
    
    public JsonValue readValue() throws IOException{
        return null;
    }
    
    /**
     * A leading quote is dropped. Reading stops after the closing quote, which is consumed but not
     * kept. An unquoted run, such as a number, true, false or null, ends at whitespace or at the
     * token after it, which the next read returns.
     */
    private String readString(char ch) throws IOException{
        
        StringBuilder sb = new StringBuilder();
        boolean quoted = ch=='\"';
        
        if(!quoted)
            sb.append(ch);
        
        
        while(true){
            int value = reader.read();
            
            if(value>-1){
                ch = (char)value;

                // A quote ends both quoted and unquoted runs; an escaped quote never reaches here
                // because the backslash branch consumes it.
                if(ch=='\"')
                    break;

                // The punctuation was already consumed, so it is saved for the next read;
                // checkJsonToken also updates braceCount here, e.g. `true}` yields STRING then
                // OBJECT_END or END_DOCUMENT.
                if(!quoted){
                    int tmpToken = checkJsonToken(ch);
                    if(tmpToken!=JsonToken.NONE)
                        delayToken = tmpToken;
                    if(tmpToken!=JsonToken.NONE || Character.isWhitespace(ch))
                        break;
                }

                if(ch=='\\'){

                    value = reader.read();

                    if(value<0)
                        break;

                    ch = (char)value;

                    switch(ch){
                    case '\"':
                        sb.append('\"');
                        break;

                    case 'n':
                        sb.append('\n');
                        break;

                    case 't':
                        sb.append('\t');
                        break;

                    case 'r':
                        sb.append('\r');
                        break;
                        
                    case 'u':
                        sb.append(readUnicodeString());
                        break;

                    case '/':
                        sb.append('/');
                        break;

                    // Other escapes keep the backslash, so \\ becomes two backslashes and \b stays
                    // as written.
                    default:
                        sb.append('\\');
                        sb.append(ch);
                        break;
                    }
                }
                else{
                    sb.append(ch);
                }
            }
            else{
                // End of input closes the run without error, even inside an open quote.
                break;
            }
        }

        return sb.toString();
    }
    
    private String readUnicodeString() throws IOException{
        StringBuilder sb = new StringBuilder();
        sb.append("\\u");
        
        for(int index=0; index<4; index++){
            sb.append((char)reader.read());
        }
        
        try{
            return unicodeToUtf8(sb.toString());
        }catch(Throwable th){
            Log.d("SMP", th.getMessage(), th);
            return sb.toString();
        }
    }
    
    /**
     * Changes braceCount on braces, so it must run once per consumed character, e.g. {"a":{}}:
     * depth 1, 2, then OBJECT_END at 1 and END_DOCUMENT at 0.
     */
    private int checkJsonToken(char ch){
        if(ch=='{'){
            braceCount++;
            return JsonToken.OBJECT_BEGIN;
        }
        else if(ch=='}'){
            braceCount--;
            
            if(braceCount==0)
                return JsonToken.END_DOCUMENT;
            else
                return JsonToken.OBJECT_END;
        }
        else if(ch=='['){
            return JsonToken.ARRAY_BEGIN;
        }
        else if(ch==']'){
            return JsonToken.ARRAY_END;
        }
        else if(ch==':'){
            return JsonToken.COLON;
        }
        else if(ch==','){
            return JsonToken.COMMA;
        }
        
        return JsonToken.NONE;
    }

    public static String unicodeToUtf8(String str) {
        final int length = str.length();

        // buffer should be optimistically large enough, so no extra
        // allocation in the most cases
        StringBuffer sb = new StringBuffer(length);

        for (int i = 0; i < length; ) {
            char ch = str.charAt(i++);
            if (ch != '\\') {
                sb.append(ch);
                continue;
            }

            ch = str.charAt(i++);
            
            if(ch=='u'){
                int uni = 0;
                
                for (int k = 0; k < 4; k++) {
                    char u = str.charAt(i++);
                    
                    switch (u) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // Shifts in one hex digit: for 0041 uni goes 0, 0, 4, then 65, giving
                            // 'A'.
                            uni = (uni << 4) + u - '0';
                            break;

                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            uni = (uni << 4) + 10 + u - 'A';
                            break;

                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            uni = (uni << 4) + 10 + u - 'a';
                            break;
                            
                        default:
                            throw new IllegalArgumentException(
                                    "Malformed \\uxxxx encoding.");
                        
                    }
                }
                
                sb.append((char) uni);
            }
            else{
                if (ch == 't') ch = '\t';
                else if (ch == 'r') ch = '\r';
                else if (ch == 'n') ch = '\n';
                else if (ch == 'f') ch = '\f';
                
                sb.append(ch);
            }
        }
        
        return sb.toString();
    }
    
}
