package com.quatetec.epg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quatetec.epg.util.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class EpgHttpInvokerAdmin {
    private static Class<?> requestClass;
    public static boolean hasClass = false;

    public static byte[] getChannelBytes(String url) {
        Object obj;
        try {
            obj = invoke(null, requestClass,
                    "commonRequestGet", new Object[]{url, "GET"});
        } catch (Throwable exp) {
            obj = null;
        }
        return obj instanceof byte[] ? ((byte[]) obj) : null;
    }

    public static byte[] getEpgBytes(String url) {
        Object obj;
        try {
            obj = invoke(null, requestClass,
                    "commonRequestGet", new Object[]{url, "GET"});
        } catch (Throwable exp) {
            obj = null;
        }
        return obj instanceof byte[] ? ((byte[]) obj) : null;
    }

    public static void init() {
        if (requestClass == null) {
            try {
                requestClass = AppContext.getContext().getClassLoader()
                        .loadClass(
                                new String(Base64.decode(
                                        "Y29tLnN0YXJyeS5iYXNlLnV0aWwuQ29tbW9uSHR0cFJlcXVl" +
                                                "c3RFbnRyYW5jZQ==", Base64.DEFAULT)));
            } catch (Throwable e) {
            }
        }

        try {
            Object obj = invoke(null, requestClass, "hasClass", new Object[0]);
            if (obj instanceof Boolean) hasClass = (boolean) obj;
        } catch (Throwable e) {
        }
    }

    public static Object invoke(Object receiver, Class<?> clazz, String methodName, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object obj = null;
        if (clazz != null && !TextUtils.isEmpty(methodName)) {
            Class<?>[] paramTypes = null;
            if (args != null) {
                paramTypes = new Class<?>[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type;
                    Object arg = args[i];
                    if (arg instanceof Context) {
                        type = Context.class;
                    } else if (arg instanceof Boolean) {
                        type = Boolean.TYPE;
                    } else if (arg instanceof Byte) {
                        type = Byte.TYPE;
                    } else if (arg instanceof Short) {
                        type = Short.TYPE;
                    } else if (arg instanceof Integer) {
                        type = Integer.TYPE;
                    } else if (arg instanceof Long) {
                        type = Long.TYPE;
                    } else if (arg instanceof Float) {
                        type = Float.TYPE;
                    } else if (arg instanceof Double) {
                        type = Double.TYPE;
                    } else if (arg instanceof Character) {
                        type = Character.TYPE;
                    } else if (arg instanceof Map) {
                        type = Map.class;
                    } else if (arg instanceof List) {
                        type = List.class;
                    } else {
                        type = arg.getClass();
                    }
                    paramTypes[i] = type;
                }
            }
            obj = clazz.getMethod(methodName, paramTypes).invoke(receiver, args);
        }
        return obj;
    }
}
