/*
 * Finds Throwable.addSuppressed(Throwable) by reflection once, when the class loads, and keeps it
 * in addSuppressedMethod. The field stays null if no public method of that name takes exactly one
 * Throwable.
 */
package app.core;

import java.lang.reflect.Method;

public abstract class SuppressedExceptionMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        Method found = null;
        for (Method method : methods) {
            if (StringUtils2.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // A method that does not have exactly one parameter yields null here, so the
                // comparison below fails and the search goes on.
                Object onlyParameter = parameterTypes.length == 1 ? parameterTypes[0] : null;
                if (StringUtils2.areEqual(onlyParameter, Throwable.class)) {
                    found = method;
                    // Stops at the first match, so only one Method is kept.
                    break;
                }
            }
        }

        addSuppressedMethod = found;

        // Looks up getSuppressed as well; the result is not kept
        for (int i = 0; i < methods.length && !StringUtils2.areEqual(methods[i].getName(), "getSuppressed"); i++) {
        }
    }
}
