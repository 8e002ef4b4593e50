// Stand-in for the bundled graphics library's API 34 mesh helpers (renamed mesh.MeshFactory): only the members this
// project calls. A vertex is one float2 "position"; the shaders pass it through and paint it white.
package mesh;

import android.graphics.Mesh;
import android.graphics.MeshSpecification;
import android.graphics.RectF;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class MeshFactory {
    private static final String VERTEX_SHADER =
            "Varyings main(const Attributes attributes) { Varyings varyings; varyings.position = attributes.position; return varyings; }";
    private static final String FRAGMENT_SHADER =
            "float2 main(const Varyings varyings, out float4 color) { color = float4(1.0); return varyings.position; }";
    private static final int FLOATS_PER_VERTEX = 2;

    private MeshFactory() {
    }

    /** The helpers need no setup of their own. */
    public static void initialize() {
    }

    public static MeshSpecification.Attribute createAttribute() {
        return new MeshSpecification.Attribute(MeshSpecification.TYPE_FLOAT2, 0, "position");
    }

    public static MeshSpecification createSpec(MeshSpecification.Attribute[] attributes, MeshSpecification.Varying[] varyings) {
        return MeshSpecification.make(attributes, FLOATS_PER_VERTEX * 4, varyings, VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** An indexed triangle mesh over the given vertices. */
    public static Mesh createMesh(MeshSpecification spec, FloatBuffer vertices, ShortBuffer indices, RectF bounds) {
        return new Mesh(spec, Mesh.TRIANGLES, vertices, vertices.remaining() / FLOATS_PER_VERTEX, indices, bounds);
    }
}
