// Stand-in for an R8-renamed client type (v4.K_2): a type only; no member is called.
package v4;

public interface K_2 {
}
