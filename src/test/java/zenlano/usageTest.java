/*
 * Tests that class usage passes main and its Object methods on to vars of the Clojure namespace
 * zenlano.usage. Output from main is captured by rebinding Clojure's output stream to a
 * StringWriter. The other tests replace var roots and restore them in finally blocks, so later
 * tests still see the original state.
 */
package zenlano;

import static org.junit.Assert.*;

import clojure.java.api.Clojure;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class usageTest {
    // Creating it initialises the class, so the namespace is loaded before any test changes it.
    private final usage instance = new usage();

    @Test
    public void mainPrintsUsageThenEachArgument() {
        final StringWriter out = new StringWriter();
        // Binding is thread-local, and popping it in finally keeps a throwing main from leaving
        // output redirected on this thread.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            usage.main("one", "two");
        } finally {
            Var.popThreadBindings();
        }
        assertEquals("Usage: java zenlano.usage [ARG]...\none\ntwo\n", out.toString());
    }

    @Test
    public void mainThrowsWhenMainIsUnbound() {
        final Var main = RT.var("zenlano.usage", "-main");
        // Saving the raw root lets finally restore -main, so other tests do not find it unbound.
        final Object root = main.getRawRoot();
        main.unbindRoot();
        try {
            assertThrows(UnsupportedOperationException.class, () -> usage.main());
        } finally {
            main.bindRoot(root);
        }
    }

    @Test
    public void objectMethodsUseBoundFunctionsAndFallBackOtherwise() {
        assertObjectBehaviour();
        final IFn constantly = Clojure.var("clojure.core", "constantly");
        final Var[] vars = {RT.var("zenlano.usage", "-equals"), RT.var("zenlano.usage", "-toString"),
                RT.var("zenlano.usage", "-hashCode"), RT.var("zenlano.usage", "-clone")};
        try {
            // The fn is true only when the argument is 1, so even instance.equals(instance) turns
            // false, which shows the bound fn is used instead of identity.
            vars[0].bindRoot(Clojure.var("clojure.core", "eval")
                    .invoke(Clojure.read("(fn [this other] (= 1 other))")));
            vars[1].bindRoot(constantly.invoke("bound"));
            vars[2].bindRoot(constantly.invoke(42L));
            vars[3].bindRoot(Clojure.var("clojure.core", "identity"));
            assertTrue(instance.equals(1));
            assertFalse(instance.equals(instance));
            assertEquals("bound", instance.toString());
            // The fn returns the long 42, and hashCode is expected to give the int 42.
            assertEquals(42, instance.hashCode());
            assertSame(instance, instance.clone());

            for (Var var : vars) {
                // With nil roots, the class should fall back to Object behaviour again.
                var.bindRoot(null);
            }
            assertObjectBehaviour();
        } finally {
            for (Var var : vars) {
                // Unbinding in finally clears all four overrides even when an assertion fails.
                var.unbindRoot();
            }
        }
    }

    /**
     * Identity equality, identity hash, the class-name@ string and a failing clone are the Object
     * defaults.
     */
    private void assertObjectBehaviour() {
        assertTrue(instance.equals(instance));
        assertFalse(instance.equals(new usage()));
        assertEquals(System.identityHashCode(instance), instance.hashCode());
        assertTrue(instance.toString().startsWith("zenlano.usage@"));
        assertThrows(CloneNotSupportedException.class, instance::clone);
    }
}
