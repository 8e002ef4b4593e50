// Stand-in for Skia's mesh objects behind android.graphics.MeshSpecification and android.graphics.Mesh (API 34+),
// which Robolectric cannot make: shadows of their native constructors handing out handles. A spec needs attributes
// and both shaders; an indexed mesh needs a spec, vertices and whole triangles.
package meshes

import android.graphics.Mesh
import android.graphics.MeshSpecification
import java.nio.Buffer
import java.nio.ShortBuffer
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

private val handles = AtomicLong()

@Implements(value = MeshSpecification::class, minSdk = 34)
class ShadowMeshSpecification {
    companion object {
        /**
         * The shaders are only checked for blankness and never compiled, so shader code that would
         * fail on a device still gets a handle.
         */
        @JvmStatic
        @Implementation
        fun nativeMake(
            attributes: Array<MeshSpecification.Attribute>,
            vertexStride: Int,
            varyings: Array<MeshSpecification.Varying>,
            vertexShader: String,
            fragmentShader: String,
        ): Long = if (attributes.isEmpty() || vertexStride <= 0 || vertexShader.isBlank() || fragmentShader.isBlank()) 0 else handles.incrementAndGet()
    }
}

@Implements(value = Mesh::class, minSdk = 34)
class ShadowMesh {
    companion object {
        @JvmStatic
        @Implementation
        fun nativeMakeIndexed(
            spec: Long, mode: Int, vertices: Buffer, direct: Boolean, vertexCount: Int, vertexOffset: Int,
            indices: ShortBuffer, indicesDirect: Boolean, indexCount: Int, indexOffset: Int,
            left: Float, top: Float, right: Float, bottom: Float,
        ): Long {
            val triangles = mode == Mesh.TRIANGLES && indexCount > 0 && indexCount % 3 == 0
            return if (spec == 0L || vertexCount <= 0 || !triangles) 0 else handles.incrementAndGet()
        }
    }
}
