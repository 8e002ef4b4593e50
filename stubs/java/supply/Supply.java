// Stand-in for Dagger's provider (renamed supply.Supply).
package supply;

public interface Supply {
    Object get();
}
