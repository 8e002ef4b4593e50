/*
 * Decodes one kind of BasicMessageChannel message, fixed by caseId, and forwards it to the
 * matching HostApi call. Each message is expected to be a list whose first element is the request
 * object. Every reply is a map holding either a result key or an error key built by
 * PigeonWrapper.wrapError. Cases 1, 2, 5, 8 and 9 reply from onMessage after the call. The other
 * cases pass the map and channel reply to a reply object such as PayloadReply, and onMessage
 * replies itself only when the call throws.
 */
package messaging.handlers

import io.flutter.plugin.common.BasicMessageChannel
import plugin.HostApi

/**
 * Channel handler forwarding incoming messages to [api].
 *
 * @property api Implementation receiving incoming calls.
 * @property caseId Selects the call forwarded to [api].
 */
class ApiMessageHandler(
    val api: HostApi,
    val caseId: Int,
) : BasicMessageChannel.MessageHandler<Any?> {
    override fun onMessage(
        message: Any?,
        reply: BasicMessageChannel.Reply<Any?>,
    ) {
        // Any caseId outside 0 to 9, including a negative one, falls to the update call in the
        // else branch.
        when (caseId) {
            0 -> {
                // Only Error and RuntimeException are caught. A message of the wrong type or an
                // empty list raises ClassCastException or IndexOutOfBoundsException, which becomes
                // an error reply.
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    // A null first element is turned into a NullPointerException, so it is
                    // reported as an error and never reaches the API.
                    val messageArg = args[0] as PayloadRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // No success reply is sent here; the map and the reply go to PayloadReply
                    // along with the call.
                    api.loadPayload(messageArg, PayloadReply(wrapped, reply))
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
            1 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as SizeRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // A null field throws at !! and is answered through the catch branches as an
                    // error reply.
                    val textureId = messageArg.textureId!!.toInt()
                    val width = messageArg.width!!.toInt()
                    val height = messageArg.height!!.toInt()
                    // For example, textureId 3, width 640 and height 480 set the default buffer
                    // size of texture 3's SurfaceTexture to 640 by 480. A null handle or
                    // SurfaceTexture skips the resize, but the reply still reports a null result.
                    val handle = api.textures[textureId]
                    handle?.surfaceTexture()?.setDefaultBufferSize(width, height)
                    // A result key holding null marks success for calls that return nothing.
                    wrapped["result"] = null
                    reply.reply(wrapped)
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
            2 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as DisposeRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // Here one reply is sent after the try, whether the call succeeded or failed.
                    api.dispose(messageArg)
                    wrapped["result"] = null
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                }
                reply.reply(wrapped)
            }
            3 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as IdRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // As in case 0, success is left to SessionReply, and only a thrown exception
                    // is answered here.
                    api.openSession(messageArg, SessionReply(wrapped, reply))
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
            4 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as IdRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // fetchStatus takes the same IdRequest type as openSession; its success is
                    // left to StatusReply.
                    api.fetchStatus(messageArg, StatusReply(wrapped, reply))
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
            5 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as TargetRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // setTarget and clearTarget share TargetRequest, so the same request shape
                    // reaches either call depending on this handler's caseId.
                    api.setTarget(messageArg)
                    wrapped["result"] = null
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                }
                reply.reply(wrapped)
            }
            6 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as AnnotationSet?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // Success is left to AnnotationSetReply, and only failures are answered in the
                    // catch branches.
                    api.applyAnnotations(messageArg, AnnotationSetReply(wrapped, reply))
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
            7 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as QueryRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // Success is left to QueryReply, and only failures are answered in the catch
                    // branches.
                    api.query(messageArg, QueryReply(wrapped, reply))
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
            8 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as TargetRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    api.clearTarget(messageArg)
                    wrapped["result"] = null
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                }
                reply.reply(wrapped)
            }
            9 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    // This case reads nothing from message, so its content is ignored.
                    wrapped["result"] = api.currentState()
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                }
                reply.reply(wrapped)
            }
            else -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>
                    val messageArg = args[0] as UpdateRequest?
                        ?: throw NullPointerException("messageArg unexpectedly null.")
                    // Update follows the asynchronous pattern: UpdateReply receives the map and
                    // reply, and only failures are answered here.
                    api.update(messageArg, UpdateReply(wrapped, reply))
                } catch (e: Error) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                } catch (e: RuntimeException) {
                    wrapped["error"] = pigeon.PigeonWrapper.wrapError(e)
                    reply.reply(wrapped)
                }
            }
        }
    }
}
