/*
 * Reads the class that a subclass binds as a generic type argument, so a base class can find its
 * own type parameters at run time. Both entry points pick one argument by position and hand it to
 * resolveTypeArgument, which turns it into a Class.
 */
package app.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 类描述: 处理泛型
 */
public class GenericTypeResolver {

    /**
     * 得到其父类的泛型类型
     */
    public static Class<?> getSuperTypeArgument(Object object, int index) {
        // For class Foo extends Base<String, List<Integer>>, index 0 gives String and index 1
        // gives List; an unparameterized superclass throws IllegalArgumentException, and an index
        // past the arguments throws ArrayIndexOutOfBoundsException.
        Type superclass = object.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, but <"
                    + superclass + "> is of type " + (superclass == null ? "null" : superclass.getClass().getName()));
        }
        ParameterizedType parameterizedType = (ParameterizedType) superclass;
        Type type = parameterizedType.getActualTypeArguments()[index];
        return resolveTypeArgument(type, index);
    }

    /**
     * 处理泛型接口
     */
    public static Class<?> getInterfaceTypeArgument(Object object, int index) {
        // The first declared interface is read; index picks its type argument.
        ParameterizedType pt = (ParameterizedType) object.getClass().getGenericInterfaces()[0];
        // A class with no interfaces throws ArrayIndexOutOfBoundsException above, and a first
        // interface with no type arguments throws ClassCastException.
        Type type = pt.getActualTypeArguments()[index];
        return resolveTypeArgument(type, index);
    }

    public static Class<?> resolveTypeArgument(Type type, int index) {
        // Type variables and wildcards, such as T or ? extends Number, are neither kind and end in
        // the exception below.
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // A parameterized type resolves to its raw class, so List<Map<K,V>> gives List.
            return (Class<?>) parameterizedType.getRawType();
        } else {
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, but <"
                    + type + "> is of type " + (type == null ? "null" : type.getClass().getName()));
        }
    }
}
