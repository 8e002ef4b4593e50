/*
 * Tests ApiMessageHandler(api, caseId).onMessage, which treats the message as a list, takes its
 * first element as the request and calls the HostApi method chosen by caseId. It replies with a
 * map holding "result" and the value, or "error" and a list that starts with the exception's
 * simple name. Case 1 resizes a texture taken from api.textures, and any case id with no method of
 * its own goes to update.
 */
package messaging.handlers

import android.graphics.SurfaceTexture
import io.flutter.view.TextureRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import plugin.HostApi

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ApiMessageHandlerTest {
    /** The texture plugin's caller: records each request; throws [failure] when set. */
    private class Api : HostApi {
        val requests = mutableListOf<Any>()
        var failure: Throwable? = null
        override val textures = mutableMapOf<Int, TextureRegistry.SurfaceTextureEntry>()

        private fun take(request: Any) {
            failure?.let { throw it }
            requests += request
        }

        /**
         * The replies are given synchronously, so handle() sees the answer as soon as onMessage
         * returns.
         */
        override fun loadPayload(request: PayloadRequest, reply: PayloadReply) = take(request).also { reply.success("payload") }
        override fun dispose(request: DisposeRequest) = take(request)
        override fun openSession(request: IdRequest, reply: SessionReply) = take(request).also { reply.success("session") }
        override fun fetchStatus(request: IdRequest, reply: StatusReply) = take(request).also { reply.success("status") }
        override fun setTarget(request: TargetRequest) = take(request)
        override fun applyAnnotations(request: AnnotationSet, reply: AnnotationSetReply) = take(request).also { reply.success(2L) }
        override fun query(request: QueryRequest, reply: QueryReply) = take(request).also { reply.success(listOf("hit")) }
        override fun clearTarget(request: TargetRequest) = take(request)
        /**
         * Records "state" as its request, so the cases table can pass "state" and check it with
         * assertSame.
         */
        override fun currentState(): Any? = take("state").let { "idle" }
        /**
         * Always replies with an IllegalArgumentException, so update's error path is checked
         * without setting failure.
         */
        override fun update(request: UpdateRequest, reply: UpdateReply) = take(request).also { reply.error(IllegalArgumentException("stale")) }
    }

    /** Hands [message] to the handler as its channel would; gives the reply map. */
    private fun handle(api: HostApi, caseId: Int, message: Any?): Map<*, *> {
        var answer: Any? = null
        // Assumes the reply comes synchronously; if it does not, the cast of null fails.
        ApiMessageHandler(api, caseId).onMessage(message) { answer = it }
        return answer as Map<*, *>
    }

    private fun errorName(reply: Map<*, *>) = (reply["error"] as List<*>).first()

    @Test
    fun loadPayloadReachesTheHostApiAndRepliesItsResult() {
        val api = Api()
        val request = PayloadRequest()
        assertEquals(mapOf("result" to "payload"), handle(api, 0, arrayListOf(request)))
        assertSame(request, api.requests.single())
    }

    @Test
    fun everyCaseRepliesItsResultOrItsError() {
        val target = TargetRequest()
        // Each entry pairs a case id and its request with the expected result; case 1 is left out
        // because it needs a texture.
        val cases = listOf(
            0 to PayloadRequest() to "payload", 2 to DisposeRequest() to null, 3 to IdRequest() to "session",
            4 to IdRequest() to "status", 5 to target to null, 6 to AnnotationSet() to 2L,
            7 to QueryRequest() to listOf("hit"), 8 to target to null, 9 to "state" to "idle",
        )
        val api = Api()
        for ((call, result) in cases) {
            assertEquals(mapOf("result" to result), handle(api, call.first, arrayListOf(call.second)))
            // The very request object from the message must reach the host API.
            assertSame(call.second, api.requests.last())
        }
        // update's reply reports the host API's error; other case ids are update too.
        assertEquals("IllegalArgumentException", errorName(handle(api, 10, arrayListOf(UpdateRequest()))))
        // Case id 42 has no method of its own, so it reaches update.
        assertEquals("IllegalArgumentException", errorName(handle(api, 42, arrayListOf(UpdateRequest()))))

        // A throwing host API, Error or RuntimeException, replies the error.
        api.failure = NotImplementedError()
        // An Error such as NotImplementedError is caught too, in every case.
        for ((call, _) in cases) assertEquals("NotImplementedError", errorName(handle(api, call.first, arrayListOf(call.second))))
        api.failure = IllegalStateException()
        assertEquals("IllegalStateException", errorName(handle(api, 3, arrayListOf(IdRequest()))))
        // A null request or a message that is no list fails before the host API is called.
        assertEquals("NullPointerException", errorName(handle(Api(), 5, arrayListOf(null))))
        assertEquals("ClassCastException", errorName(handle(Api(), 7, "query")))
    }

    @Test
    fun resizeSetsTheTextureBufferSize() {
        var size: Pair<Int, Int>? = null
        val texture = object : SurfaceTexture(0) {
            override fun setDefaultBufferSize(width: Int, height: Int) { size = width to height }
        }
        val api = Api().apply { textures[7] = TextureRegistry.SurfaceTextureEntry { texture } }
        // Case 1 calls setDefaultBufferSize(640, 480) on texture 7 and replies with a null result.
        assertEquals(mapOf("result" to null), handle(api, 1, arrayListOf(SizeRequest(7, 640, 480))))
        assertEquals(640 to 480, size)
        // An unknown texture is skipped; a missing size is an error.
        assertEquals(mapOf("result" to null), handle(api, 1, arrayListOf(SizeRequest(8, 1, 1))))
        assertTrue(handle(api, 1, arrayListOf(SizeRequest(7, null, 1))).containsKey("error"))
        // The failed resize left the earlier size of 640 x 480 unchanged.
        assertEquals(640 to 480, size)
    }
}
