// Stand-in for the bundled runtime's platform random base (R8-named random.base.AnnotationSet): only the
// member its subclasses implement.
package random.base;

import java.util.Random;

public abstract class AnnotationSet {
    /** The generator the calling thread draws from. */
    public abstract Random currentRandom();
}
