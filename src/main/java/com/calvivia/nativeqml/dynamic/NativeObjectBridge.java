/*
 * Exposes one Java object, or a Class for static access, to native code by name through
 * reflection. Public methods and constructors are matched by trying each overload in turn. The
 * supplied arguments are converted with convert, which narrows numbers, copies Lists into arrays
 * and builds interface proxies over JavaScript functions. Method and constructor calls run on the
 * thread chosen by runOnThread and report their result, or null, through methodInvoked with the
 * caller's callbackId. Field reads and writes run at once on the calling thread, and the method
 * lookup maps are filled in the constructor and only read afterwards.
 */
package com.calvivia.nativeqml.dynamic;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.qtproject.qt.android.QtNative;

public class NativeObjectBridge {

    /**
     * Codes for runOnThread: 0 runs inline, 1 posts to the Qt activity's UI thread, 2 hands off to
     * the cached thread pool.
     */
    private static final int THREAD_CURRENT = 0;
    private static final int THREAD_UI = 1;
    private static final int THREAD_BACKGROUND = 2;
    private final Class<?> m_targetClass;
    private final long m_nativePtr;
    private Object m_target;
    /**
     * Public non-static methods of m_targetClass, inherited ones included, keyed by name with
     * every overload in one list.
     */
    private Map<String, List<Method>> m_allMethodsByName = new HashMap<>();
    /**
     * Public static methods of the class the target represents; stays empty unless the target is
     * itself a Class.
     */
    private Map<String, List<Method>> m_allClassMethodsByName = new HashMap<>();
    private Executor m_backgroundExecutor;

    public NativeObjectBridge(long nativePtr, Object target) {
        m_backgroundExecutor = Executors.newCachedThreadPool();
        m_nativePtr = nativePtr;
        m_target = target;
        // A null target is inspected as Void, so only the public instance methods inherited from
        // Object are found.
        m_targetClass = target == null ? Void.class : target.getClass();

        // For a Class target m_targetClass is Class itself, so this map holds methods such as
        // getName, while the represented class's statics go to the second map.
        getMethods(m_targetClass, m_allMethodsByName, false);
        if (m_target instanceof Class)
            getMethods((Class<?>)m_target, m_allClassMethodsByName, true);
    }

    /**
     * clazz.getMethods() yields only public methods, inherited ones included; staticMethods
     * chooses which half is kept.
     */
    private static void getMethods(Class<?> clazz, Map<String, List<Method>> methodsMap, boolean staticMethods) {
        Method allMethods[] = clazz.getMethods();
        for (Method method : allMethods) {
            boolean isStatic = (method.getModifiers() & Modifier.STATIC) != 0;
            if (isStatic == staticMethods) {
                String name = method.getName();
                List<Method> methodsForName;
                if (!methodsMap.containsKey(name)) {
                    methodsForName = new ArrayList<>();
                    methodsMap.put(name, methodsForName);
                } else {
                    methodsForName = methodsMap.get(name);
                }
                methodsForName.add(method);
            }
        }
    }

    public Object getTarget() {
        return m_target;
    }

    public void invokeMethod(String methodName, Object parameters, int runOnThread, long callbackId, boolean isStaticCall) {
        // The callback is sent from whichever thread runs the runnable, and it carries null when
        // lookup, conversion or the call fails.
        Runnable runnable = () -> {
            Object result = invokeMethodFrom(methodName, parameters,
                    isStaticCall ? m_allClassMethodsByName : m_allMethodsByName);
            methodInvoked(m_nativePtr, callbackId, result);
        };

        callRunnableOnThread(runOnThread, runnable);
    }

    private Object invokeMethodFrom(String methodName, Object parameters, Map<String, List<Method>> methodsFromMap) {
        // A non-List value, null included, becomes exactly one argument, so a no-argument method
        // can only be reached with an empty List.
        if (!(parameters instanceof List)) {
            parameters = new Object[]{parameters};
        } else {
            parameters = ((List<?>) parameters).toArray();
        }
        List<Method> methodsForName = methodsFromMap.get(methodName);
        if (methodsForName != null) {
            // Overloads are tried in the order getMethods returned them, and the first whose
            // parameters all convert wins; for example [2.5, "a"] matches foo(int, String) as
            // foo(2, "a").
            for (Method method : methodsForName) {
                Class<?> parameterTypes[] = method.getParameterTypes();
                Object targetParams[] = convertParams(parameterTypes, (Object[])parameters);
                if (targetParams != null) {
                    try {
                        boolean isStatic = (method.getModifiers() & Modifier.STATIC) != 0;

                        return isStatic ? method.invoke(null, targetParams) : method.invoke(m_target, targetParams);
                    } catch (Exception e) {
                        // An exception from the chosen overload ends the search; no later overload
                        // is tried.
                        Log.w("NativeObject", "Method " + method + " threw Exception.", e);
                        return null;
                    }
                }
            }

            Log.w("NativeObject", "No overload for method \"" + methodName + "\" found in class \"" +
                    m_targetClass.getName() + "\" for given parameters.");
        } else {
            Log.w("NativeObject", "Method \"" + methodName + "\" not found in class \"" + m_targetClass.getName() + "\".");
        }

        return null;
    }

    public void newInstance(Object parameters, int runOnThread, long callbackId) {
        // The warning does not stop the runnable, so the caller still receives a callback, with a
        // null result.
        if (!(m_target instanceof Class)) {
            Log.w("NativeObject", "newInstance() can only be called on Class objects.");
        }

        Runnable runnable = () -> {
            Object result = m_target instanceof Class ? doCreateInstance(parameters) : null;

            methodInvoked(m_nativePtr, callbackId, result);
        };

        callRunnableOnThread(runOnThread, runnable);
    }

    private Object doCreateInstance(Object parameters) {
        if (!(parameters instanceof List)) {
            parameters = new Object[] {parameters};
        } else {
            parameters = ((List<?>) parameters).toArray();
        }

        Class<?> clazz = (Class<?>) m_target;
        Constructor[] ctors = clazz.getConstructors();
        // Constructors are matched like methods, and the first convertible one wins; if it throws,
        // the loop breaks and the same no-overload warning is logged.
        for (Constructor ctor : ctors) {
            Class<?> parameterTypes[] = ctor.getParameterTypes();
            Object targetParams[] = convertParams(parameterTypes, (Object[]) parameters);
            if (targetParams != null) {
                try {
                    return ctor.newInstance(targetParams);
                } catch (Exception e) {
                    Log.w("NativeObject", "Constructor " + ctor + " threw Exception.", e);
                    break;
                }
            }
        }

        Log.w("NativeObject", "No overload for constructor found in class \"" +
                clazz.getSimpleName() + "\" for given parameters.");
        return null;
    }

    /**
     * Reads a public field through m_targetClass; for a Class target that is Class itself, so the
     * represented class's statics need getStaticField.
     */
    public Object getField(String fieldName) {
        return getFieldFrom(m_targetClass, fieldName);
    }

    /**
     * Reads a public field of the represented class; for a non-Class target it returns null
     * without logging.
     */
    public Object getStaticField(String fieldName) {
        if (m_target instanceof Class) {
            return getFieldFrom((Class<?>) m_target, fieldName);
        } else {
            return null;
        }
    }

    /**
     * Class.getField finds public fields only, inherited ones included; static fields are read
     * with a null receiver and instance ones from m_target.
     */
    private Object getFieldFrom(Class<?> fieldClass, String fieldName) {
        try {
            Field field = fieldClass.getField(fieldName);
            boolean isStatic = (field.getModifiers() & Modifier.STATIC) != 0;

            return isStatic ? field.get(null) : field.get(m_target);
        } catch (NoSuchFieldException e) {
            Log.w("NativeObject", "No field \"" + fieldName + "\" found in class \"" + fieldClass.getName() + "\".");
        } catch (IllegalAccessException e) {
            Log.w("NativeObject", "Field \"" + fieldName + "\" in class \"" + fieldClass.getName() + "\" is not accessible.");
        }

        return null;
    }

    public void setField(String fieldName, Object fieldValue) {
        setFieldFrom(m_targetClass, fieldName, fieldValue);
    }

    public void setStaticField(String fieldName, Object fieldValue) {
        if (m_target instanceof Class) {
            setFieldFrom((Class<?>) m_target, fieldName, fieldValue);
        }
    }

    private void setFieldFrom(Class<?> fieldClass, String fieldName, Object fieldValue) {
        try {
            Field field = fieldClass.getField(fieldName);
            Object value = convert(fieldValue, field.getType());

            // convert returns null both for a null input and for a failed conversion, so a failure
            // is assumed only when the input was not null.
            if (value == null && fieldValue != null) {
                Log.w("NativeObject", "Value of type " + fieldValue.getClass().getSimpleName() +
                        " cannot be set to field of type " + field.getType().getSimpleName() + ".");
            } else {
                boolean isStatic = (field.getModifiers() & Modifier.STATIC) != 0;

                if (isStatic) {
                    field.set(null, value);
                } else {
                    field.set(m_target, value);
                }
            }
        } catch (NoSuchFieldException e) {
            Log.w("NativeObject", "No field \"" + fieldName + "\" found in class \"" + fieldClass.getName() + "\".");
        } catch (IllegalAccessException e) {
            Log.w("NativeObject", "Field \"" + fieldName + "\" in class \"" + fieldClass.getName() + "\" is not accessible.");
        }
    }

    private static Object[] convertParams(Class<?>[] parameterTypes, Object[] parameters) {
        // A count mismatch rejects the overload at once, with no optional or default arguments.
        if (parameterTypes.length != parameters.length)
            return null;

        Object result[] = new Object[parameters.length];
        int index = 0;
        for (Class<?> c : parameterTypes) {
            Object value = parameters[index];
            Object convertedParam = convert(value, c);
            // A null argument is kept for any parameter type, while a non-null one that converts
            // to null rejects the whole overload.
            if (convertedParam == null && value != null) {
                return null;
            } else {
                result[index] = convertedParam;
            }
            index++;
        }

        return result;
    }

    private static Object convert(Object value, Class<?> targetClass) {
        // Values already of the target type pass through; primitive targets never match here,
        // since a boxed value is not assignable to int.class and the like.
        if (value == null || targetClass.isAssignableFrom(value.getClass())) {
            return value;
        }

        // Numbers narrow or widen through Number's xxxValue methods, truncating and wrapping as
        // Java casts do: 3.7 gives 3 for int, and 300 gives 44 for byte.
        if (value instanceof Number) {
            Number numberValue = (Number) value;
            if (targetClass == int.class || targetClass == Integer.class) {
                return numberValue.intValue();
            }
            if (targetClass == long.class || targetClass == Long.class) {
                return numberValue.longValue();
            }
            if (targetClass == short.class || targetClass == Short.class) {
                return numberValue.shortValue();
            }
            if (targetClass == byte.class || targetClass == Byte.class) {
                return numberValue.byteValue();
            }
            if (targetClass == float.class || targetClass == Float.class) {
                return numberValue.floatValue();
            }
            if (targetClass == double.class || targetClass == Double.class) {
                return numberValue.doubleValue();
            }
        } else if (value instanceof Boolean && (targetClass == boolean.class || targetClass == Boolean.class)) {
            // Needed for a primitive boolean target, which the assignability check above never
            // accepts.
            return value;
        } else if (value instanceof List && targetClass.isArray()) {
            try {
                List<?> list = (List<?>) value;
                // Elements are stored with Array.set, which unboxes and widens but does not
                // narrow, so a List of Double into an int[] throws and yields null.
                Object targetArray = Array.newInstance(targetClass.getComponentType(), list.size());
                for (int i = 0; i < list.size(); i++)
                    Array.set(targetArray, i, list.get(i));
                return targetArray;
            } catch (Exception e) {
                return null;
            }
        }

        // A value that matched no branch above falls through to here and, unless the target is an
        // interface, ends as null.
        if (targetClass.isInterface()) {
            if (value instanceof JsFunctionWrapper) {
                return JsFunctionWrapper.getInterfaceProxy((JsFunctionWrapper) value, targetClass);
            } else if (value instanceof Map) {
                // Only entries whose value is a function are kept, keyed by the key's string form;
                // a map with none of them converts to null.
                Map<String, JsFunctionWrapper> functionMap = new HashMap<>();
                Map<?, ?> valueMap = (Map<?, ?>) value;
                for (Map.Entry<?, ?> entry : valueMap.entrySet()) {
                    if (entry.getValue() instanceof JsFunctionWrapper) {
                        functionMap.put(entry.getKey().toString(), (JsFunctionWrapper)entry.getValue());
                    }
                }

                if (functionMap.size() > 0) {
                    return JsFunctionWrapper.getInterfaceProxy(functionMap, targetClass);
                }
            }
        }

        return null;
    }

    private void callRunnableOnThread(int runOnThread, Runnable runnable) {
        // Any other code matches no case, so the runnable never runs and no methodInvoked callback
        // is made.
        switch (runOnThread) {
            case THREAD_CURRENT:
                runnable.run();
                break;
            case THREAD_UI:
                QtNative.activity().runOnUiThread(runnable);
                break;
            case THREAD_BACKGROUND:
                m_backgroundExecutor.execute(runnable);
                break;
        }
    }

    public static native void methodInvoked(long nativePtr, long callbackId, Object result);
}
