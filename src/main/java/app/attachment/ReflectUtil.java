package app.attachment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finds fields and methods of a class or its superclasses.
 */
public class ReflectUtil {

    public static Field findField(Class type, String name) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public static Method findMethod(Class type, String name, Class[] parameterTypes) {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
