// Stand-in for the texture plugin's Pigeon messages: the requests its handler decodes (only
// SizeRequest's fields are read) and the replies that answer {"result": ...} or {"error": ...}.
package messaging.handlers

import io.flutter.plugin.common.BasicMessageChannel
import pigeon.PigeonWrapper

class PayloadRequest
class DisposeRequest
class IdRequest
class TargetRequest
class AnnotationSet
class QueryRequest
class UpdateRequest

class SizeRequest(val textureId: Long?, val width: Long?, val height: Long?)

/** Replies once the host API has a result or an error for the call. */
open class MapReply(val wrapped: HashMap<String, Any?>, val reply: BasicMessageChannel.Reply<Any?>) {
    fun success(result: Any?) {
        wrapped["result"] = result
        reply.reply(wrapped)
    }

    fun error(error: Throwable) {
        wrapped["error"] = PigeonWrapper.wrapError(error)
        reply.reply(wrapped)
    }
}

class PayloadReply(wrapped: HashMap<String, Any?>, reply: BasicMessageChannel.Reply<Any?>) : MapReply(wrapped, reply)
class SessionReply(wrapped: HashMap<String, Any?>, reply: BasicMessageChannel.Reply<Any?>) : MapReply(wrapped, reply)
class StatusReply(wrapped: HashMap<String, Any?>, reply: BasicMessageChannel.Reply<Any?>) : MapReply(wrapped, reply)
class AnnotationSetReply(wrapped: HashMap<String, Any?>, reply: BasicMessageChannel.Reply<Any?>) : MapReply(wrapped, reply)
class QueryReply(wrapped: HashMap<String, Any?>, reply: BasicMessageChannel.Reply<Any?>) : MapReply(wrapped, reply)
class UpdateReply(wrapped: HashMap<String, Any?>, reply: BasicMessageChannel.Reply<Any?>) : MapReply(wrapped, reply)
