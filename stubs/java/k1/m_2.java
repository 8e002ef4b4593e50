// Stand-in for Jetpack Ink's custom shape workflow (R8-named k1.m_2): only the members this project calls.
package k1;

public interface m_2 {
}
