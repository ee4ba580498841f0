/*
 * Wraps a native handle to a JavaScript function and turns one function, or a name-to-function
 * map, into a dynamic proxy implementing a Java interface. Each proxy call passes its argument
 * array with the handle to invokeFunction, which returns nothing. The proxy then returns a default
 * value fitting the method's return type. Proxies hold the wrapper itself, which keeps it
 * reachable, and the native handle is released from the finalizer once the wrapper is collected.
 */
package com.calvivia.nativeqml.dynamic;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Allow JavaScript functions to be passed to Java and they get converted to Java interfaces.
 */
public class JsFunctionWrapper {

    /**
     * Native handle, passed to both native methods and never changed after construction.
     */
    private final long m_nativePtr;

    JsFunctionWrapper(long nativePtr) {
        this.m_nativePtr = nativePtr;
    }

    public long getNativePtr() {
        return m_nativePtr;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        deleteFunctionWrapper(m_nativePtr);
    }

    public static Object getInterfaceProxy(final Map<String, JsFunctionWrapper> functionMap, Class<?> interfaceClass) {
        return Proxy.newProxyInstance(JsFunctionWrapper.class.getClassLoader(),
                new Class[]{interfaceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                String methodName = method.getName();
                // A method whose name has no entry, or a null entry, calls nothing and only
                // returns the default.
                if (functionMap.containsKey(methodName)) {
                    JsFunctionWrapper function = functionMap.get(methodName);
                    if (function != null)
                        invokeFunction(function.m_nativePtr, objects);
                }

                return getDefaultReturnValue(method);
            }
        });
    }

    public static Object getInterfaceProxy(final JsFunctionWrapper function, Class<?> interfaceClass) {
        return Proxy.newProxyInstance(JsFunctionWrapper.class.getClassLoader(),
                new Class[]{interfaceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                // Every interface method, whatever its name, calls this same function.
                invokeFunction(function.m_nativePtr, objects);
                return getDefaultReturnValue(method);
            }
        });
    }

    /**
     * Proxy handlers may not return null for a primitive return type. Boolean methods get false,
     * other primitive ones a zero of their type, and object and void ones null.
     */
    private static Object getDefaultReturnValue(Method method) {
        // For other primitives a one-element array of that type starts zero-filled, so reading
        // slot 0 gives a boxed zero, such as 0 for int or 0.0 for double.
        if (method.getReturnType() == boolean.class)
            return false;
        else if (method.getReturnType().isPrimitive() && method.getReturnType() != void.class)
            return Array.get(Array.newInstance(method.getReturnType(), 1), 0);
        else return null;
    }

    public static native void deleteFunctionWrapper(long nativePtr);

    public static native void invokeFunction(long nativePtr, Object[] args);
}
