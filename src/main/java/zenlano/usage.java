/*
 * Java entry class whose behaviour lives in the zenlano.usage Clojure namespace. Class
 * initialization loads that namespace, and then main and each Object override look up a matching
 * private var on every call. If the var is bound, its function is invoked; otherwise Object's own
 * behaviour is used, or main fails. Checked exceptions are rethrown unwrapped through sneakyThrow.
 */
package zenlano;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

/**
 * Delegates to the functions of the {@code zenlano.usage} namespace when they are bound,
 * falling back to the {@link Object} behaviour otherwise.
 */
public class usage {
    /**
     * internPrivate creates the var unbound if it does not yet exist, so these fields are usable
     * before the namespace load binds them.
     */
    private static final Var mainVar =
            Var.internPrivate("zenlano.usage", "-main");

    private static final Var equalsVar =
            Var.internPrivate("zenlano.usage", "-equals");

    private static final Var toStringVar =
            Var.internPrivate("zenlano.usage", "-toString");

    private static final Var hashCodeVar =
            Var.internPrivate("zenlano.usage", "-hashCode");

    private static final Var cloneVar =
            Var.internPrivate("zenlano.usage", "-clone");

    static {
        try {
            // Any load failure propagates as the original Throwable and aborts class
            // initialization.
            Util.loadWithClass("/zenlano/usage", usage.class);
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }


    @Override
    public boolean equals(Object obj) {
        // Reading the var on each call means a redefined function takes effect without reloading
        // the class.
        final Object fn = equalsVar.isBound() ? equalsVar.get() : null;
        return fn != null ? ((Boolean) ((IFn) fn).invoke(this, obj)).booleanValue() :
                /* otherwise */ super.equals(obj);
    }

    @Override
    public String toString() {
        final Object fn = toStringVar.isBound() ? toStringVar.get() : null;
        return fn != null ? (String) ((IFn) fn).invoke(this) :
                /* otherwise */ super.toString();
    }

    @Override
    public int hashCode() {
        final Object fn = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        // Any Number result is narrowed, so a long such as 4294967297 becomes 1.
        return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() :
                /* otherwise */ super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            final Object fn = cloneVar.isBound() ? cloneVar.get() : null;
            return fn != null ? ((IFn) fn).invoke(this) :
                    /* otherwise */ super.clone();
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public static void main(String... args) {
        final Object fn = mainVar.isBound() ? mainVar.get() : null;

        if (fn != null) {
            ((IFn) fn).applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("zenlano.usage/-main not defined");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable ex) throws T {
        // The cast is erased at runtime, so any Throwable escapes unchecked; the return type lets
        // callers write throw sneakyThrow(ex).
        throw (T) ex;
    }
}
