// Stand-in for the R8-renamed library class z.s_2: only the members this project calls.
package z;

public class s_2 {
}
