// Stand-in for Jetpack Ink's self-overlap setting of the stock highlighter (R8-named n1.m_2): only the members this project calls.
package n1;

public final class m_2 {
    /** The self-overlap value the highlighter is looked up with. */
    public static final m_2 f = new m_2("ANY");

    private final String name;

    private m_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
