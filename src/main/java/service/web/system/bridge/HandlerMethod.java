package service.web.system.bridge;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;

/**
 * One JS action of a bridge: the name of the static method that handles it, and that method once
 * looked up (kept softly, looked up again when cleared).
 */
public class HandlerMethod {

    public String name;

    public SoftReference<Method> method;

    public HandlerMethod(String name, SoftReference<Method> method) {
        this.name = name;
        this.method = method;
    }
}
