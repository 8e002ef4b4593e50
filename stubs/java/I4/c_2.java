// Stand-in for an R8-shortened value type (I4.c_2): only the members this project calls (none).
package I4;

public class c_2 {
}
