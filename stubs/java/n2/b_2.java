// Stand-in for a dependency provider (R8 name n2.b_2): gives its value.
package n2;

public interface b_2 {
    Object get();
}
