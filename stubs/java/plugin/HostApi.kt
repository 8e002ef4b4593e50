// Stand-in for the texture plugin's host API, which the plugin's caller implements: the members
// ApiMessageHandler calls, and the registered textures by id.
package plugin

import io.flutter.view.TextureRegistry
import messaging.handlers.AnnotationSet
import messaging.handlers.AnnotationSetReply
import messaging.handlers.DisposeRequest
import messaging.handlers.IdRequest
import messaging.handlers.PayloadReply
import messaging.handlers.PayloadRequest
import messaging.handlers.QueryReply
import messaging.handlers.QueryRequest
import messaging.handlers.SessionReply
import messaging.handlers.StatusReply
import messaging.handlers.TargetRequest
import messaging.handlers.UpdateReply
import messaging.handlers.UpdateRequest

interface HostApi {
    val textures: Map<Int, TextureRegistry.SurfaceTextureEntry>

    fun loadPayload(request: PayloadRequest, reply: PayloadReply)

    fun dispose(request: DisposeRequest)

    fun openSession(request: IdRequest, reply: SessionReply)

    fun fetchStatus(request: IdRequest, reply: StatusReply)

    fun setTarget(request: TargetRequest)

    fun applyAnnotations(request: AnnotationSet, reply: AnnotationSetReply)

    fun query(request: QueryRequest, reply: QueryReply)

    fun clearTarget(request: TargetRequest)

    fun currentState(): Any?

    fun update(request: UpdateRequest, reply: UpdateReply)
}
