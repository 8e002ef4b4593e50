// Stand-in for the R8-renamed library class y.l0_2: only the members this project calls.
package y;

public class l0_2 {
}
