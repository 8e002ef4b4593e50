// Stand-in for CameraX's resolved feature group (renamed usecases.FeatureCombination): only the members this
// project calls.
package usecases;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FeatureCombination {
    public final Set<Object> features = new LinkedHashSet<>();

    public FeatureCombination(Iterable<?> features) {
        for (Object feature : features) {
            this.features.add(feature);
        }
    }
}
