// Stand-in for the R8-renamed library class y.k0_2: only the members this project calls.
package y;

public class k0_2 {
}
