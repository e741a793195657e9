/*
 * Binds a JSON object from an HTTP response body onto a new Java object through its setters,
 * reading the stream token by token with fastjson's JSONReader. parseEntity opens the reader,
 * hands it to parseObject and closes it. parseObject and setField recurse into each other for
 * nested objects, and parseList fills list fields. An optional actualItemClass passes down the
 * recursion: it gives the concrete class for a field declared as a type variable and the item type
 * of every list field. Failures are printed and become null results or unset fields rather than
 * thrown exceptions.
 */
package app.attachment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;

import app.study.base.log.LogUtil;
import com.alibaba.fastjson.JSONReader;

/**
 * 通过反射把 HttpEntity 中的 JSON 解析为对象
 */
public class JsonEntityParser {
    /**
     * Returns null for a missing entity or one reporting length 0, but an unknown length (-1)
     * still gets a reader. Any exception while opening the stream is printed and also yields null,
     * because the reader is assigned only as the last step.
     */
    public static JSONReader createJsonReader(HttpEntity httpEntity) {
        if (httpEntity == null || httpEntity.getContentLength() == 0) {
            return null;
        }
        JSONReader jsonReader = null;
        try {
            // 判断是否需要gzip解压
            boolean gZip = false;
            if (httpEntity != null) {
                Header contentEncoding = httpEntity.getContentEncoding();
                if (contentEncoding != null) {
                    // Content-Encoding may list several codings, such as "gzip, deflate". Any
                    // element named gzip, in any case, switches to decompression.
                    HeaderElement[] codecs = contentEncoding.getElements();
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            gZip = true;
                            break;
                        }
                    }
                }
            }
            if (gZip) {
                GZIPInputStream gis = new GZIPInputStream(httpEntity.getContent());
                jsonReader = new JSONReader(new InputStreamReader(gis));
            } else {
                jsonReader = new JSONReader(new InputStreamReader(httpEntity.getContent(), Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonReader;
    }

    /**
     * Returns null when createJsonReader gives no reader or when parseObject fails. The elapsed
     * milliseconds are logged with the thread name.
     */
    public static <T> T parseEntity(HttpEntity httpEntity, Class<T> tClass, Class actualItemClass){
        LogUtil.log("FastJsonUtil", "开始解析：" + Thread.currentThread().getName());
        long start = System.currentTimeMillis();
        JSONReader jsonReader= createJsonReader(httpEntity);
        if(jsonReader == null) return null;
        T entity= (T) parseObject(tClass, jsonReader, actualItemClass);
        jsonReader.close();
        LogUtil.log("FastJsonUtil", "解析时间：" + (System.currentTimeMillis() - start) + "   ;  " + Thread.currentThread().getName());
        return entity;
    }

    /**
     * tClass needs an accessible no-arg constructor for newInstance(). Any exception returns null,
     * and endObject() still runs in finally.
     */
    public static Object parseObject(Class tClass, JSONReader jsonReader, Class actualItemClass) {
        // The reader must sit at the start of an object. The loop reads a key, then consumes its
        // value exactly once, through setField or by discarding it, so that the next hasNext()
        // sees the next key.
        Object targetObj = null;
        try {
            jsonReader.startObject();
            targetObj = tClass.newInstance();
            //parse attribute
            while (jsonReader.hasNext()) {
                String name = jsonReader.readString();
                //find field
                Field targetField = ReflectUtil.findField(tClass, name);
                // Keys with no matching field go to readObject() instead of setField.
                if (targetField == null) {
                    jsonReader.readObject();
                } else {
                    setField(tClass, targetField, targetObj, jsonReader, actualItemClass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            jsonReader.endObject();
        }
        return targetObj;
    }

    /**
     * The setter name is derived from the field name, so field userName gives setUserName. The
     * setter must take exactly the field's declared type, and that type also picks which reader
     * call reads the value.
     */
    public static void setField(Class tClass, Field targetField, Object targetObj, JSONReader jsonReader, Class actualItemClass) {
        String fieldName = targetField.getName();
        Type genericFieldType = targetField.getGenericType();
        Class fieldClass = targetField.getType();
        String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        Method targetMethod;
        try {
            targetMethod = ReflectUtil.findMethod(tClass, setMethodName, new Class[]{fieldClass});
            // With no such setter, readObject() is called and the field stays unset.
            if (targetMethod == null) {
                jsonReader.readObject();
                return;
            }
            // Primitive and boxed forms share one branch; invoke unboxes the reader's Integer or
            // Long for a primitive setter.
            if (fieldClass == int.class || fieldClass == Integer.class) {
                targetMethod.invoke(targetObj, jsonReader.readInteger());

            } else if (fieldClass == long.class || fieldClass == Long.class) {
                targetMethod.invoke(targetObj, jsonReader.readLong());

            } else if (fieldClass == float.class || fieldClass == Float.class ||
                    fieldClass == double.class || fieldClass == Double.class ||
                    fieldClass == boolean.class || fieldClass == Boolean.class) {
                targetMethod.invoke(targetObj, jsonReader.readObject(fieldClass));

            } else if (fieldClass == String.class) {
                targetMethod.invoke(targetObj, jsonReader.readString());
            } else if (List.class.isAssignableFrom(fieldClass)) {//list type
                targetMethod.invoke(targetObj, parseList(targetField, jsonReader, actualItemClass));
            } else if(genericFieldType instanceof TypeVariable){//泛型
                // For a field declared as T, getType() gives only the erasure, so actualItemClass
                // supplies the class to instantiate. Null is passed down, so the fields inside
                // that object get no substitute class.
                Object target = parseObject(actualItemClass, jsonReader, null);
                targetMethod.invoke(targetObj, target);
            } else {//not list type
                targetMethod.invoke(targetObj, parseObject(fieldClass, jsonReader, actualItemClass));
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only parameterized List fields are filled, and a raw List returns null. A given
     * actualItemClass replaces the declared item type: a List<T> items field read with Item.class
     * yields Item elements.
     */
    public static <T> List<T> parseList(Field field, JSONReader jsonReader, Class<T> actualItemClass) {
        Type genericFieldType = field.getGenericType();
        if (genericFieldType == null) return null;
        if (genericFieldType instanceof ParameterizedType) {
            Type entityType = null;
            if (actualItemClass != null) {
                entityType = actualItemClass;
            } else {
                ParameterizedType pt = (ParameterizedType) genericFieldType;
                entityType = pt.getActualTypeArguments()[0];
            }
            List entityList = new ArrayList<>();
            jsonReader.startArray();
            while (jsonReader.hasNext()) {
                // Items are bound by fastjson's own readObject(Type), not by the setter-based
                // parseObject path.
                entityList.add(jsonReader.readObject(entityType));
            }
            jsonReader.endArray();
            return entityList;
        }
        return null;
    }
}
