/*
 * Attaches one throwable to another as suppressed through a Method found by reflection on
 * Throwable. The lookup runs once, in the nested holder's static initializer, when addSuppressed
 * first reads the holder's field. If no match was found, the call does nothing.
 */
package util.throwable;

import java.lang.reflect.Method;

import ob.i_2;

import pb.c_2;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        i_2.f(cause, "cause");
        i_2.f(exception, "exception");
        Method method = SuppressedMethodHolder.addSuppressedMethod;
        if (method != null) {
            try {
                method.invoke(cause, exception);
            } catch (Throwable thrown) {
                // Method.invoke wraps an exception thrown by addSuppressed itself in
                // InvocationTargetException, so that wrapper is what escapes here.
                throw sneakyThrow(thrown);
            }
        }
    }

    public c_2 createPlatform() {
        return new pb.b_2();
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so checked throwables pass through without a throws
        // clause; the method never returns normally.
        throw (T) thrown;
    }

    public static final class SuppressedMethodHolder {
        public static final Method addSuppressedMethod;

        static {
            Method method;
            Method[] methods = Throwable.class.getMethods();
            i_2.e(methods, "throwableMethods");
            int length = methods.length;
            int index = 0;
            while (true) {
                // Reset on each pass so that running past the end leaves null, while a break keeps
                // the match.
                method = null;
                if (index >= length) {
                    break;
                }
                method = methods[index];
                boolean matches = false;
                if (i_2.a(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    i_2.e(parameterTypes, "it.parameterTypes");
                    if (parameterTypes.length == 1 && i_2.a(parameterTypes[0], Throwable.class)) {
                        matches = true;
                    }
                }
                if (matches) {
                    break;
                }
                index++;
            }
            addSuppressedMethod = method;
            for (Method candidate : methods) {
                if (i_2.a(candidate.getName(), "getSuppressed")) {
                    break;
                }
            }
        }
    }
}
