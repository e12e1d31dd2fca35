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
                                                "c3RFbnRyYW5jZQ==", 0)));
            } catch (Throwable e) {
            }
        }

        try {
            Object obj = invoke(null, requestClass, "hasClass", new Object[0]);
            if (obj instanceof Boolean) hasClass = (boolean) obj;
        } catch (Throwable e) {
        }
    }

    public static Object invoke(Object receiver, Class clazz, String str, Object[] objArr) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object obj = null;
        if (clazz != null && !TextUtils.isEmpty(str)) {
            Class[] clsArr = null;
            if (objArr != null) {
                clsArr = new Class[objArr.length];
                for (int i = 0; i < objArr.length; i++) {
                    Class cls;
                    Object obj2 = objArr[i];
                    if (obj2 instanceof Context) {
                        cls = Context.class;
                    } else if (obj2 instanceof Boolean) {
                        cls = Boolean.TYPE;
                    } else if (obj2 instanceof Byte) {
                        cls = Byte.TYPE;
                    } else if (obj2 instanceof Short) {
                        cls = Short.TYPE;
                    } else if (obj2 instanceof Integer) {
                        cls = Integer.TYPE;
                    } else if (obj2 instanceof Long) {
                        cls = Long.TYPE;
                    } else if (obj2 instanceof Float) {
                        cls = Float.TYPE;
                    } else if (obj2 instanceof Double) {
                        cls = Double.TYPE;
                    } else if (obj2 instanceof Character) {
                        cls = Character.TYPE;
                    } else if (obj2 instanceof Map) {
                        cls = Map.class;
                    } else if (obj2 instanceof List) {
                        cls = List.class;
                    } else {
                        cls = obj2.getClass();
                    }
                    clsArr[i] = cls;
                }
            }
            obj = clazz.getMethod(str, clsArr).invoke(receiver, objArr);
        }
        return obj;
    }
}
