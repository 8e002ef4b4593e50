// Stand-in for the R8-renamed base of compiled Kotlin function references
// (kotlin.jvm.internal.FunctionReferenceImpl): only the members this project calls. The stdlib class
// itself cannot be extended from Kotlin source together with a Function3 of another return type.
package kotlin.jvm.internal;

public class g_2 {
    /** The bound receiver of the reference. */
    public final Object receiver;
    private final String name;

    public g_2(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.name = name;
    }

    @Override
    public String toString() {
        return "function " + name;
    }
}
