/*
 * Wraps a string in a UTF-8 multipart StringBody. Returns null if the constructor throws
 * UnsupportedEncodingException.
 */
package app.attachment;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class StringBodyFactory {
    public static StringBody createStringBody(String value){
        StringBody stringBody=null;
        try {
            stringBody=new StringBody(value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringBody;
    }
}
