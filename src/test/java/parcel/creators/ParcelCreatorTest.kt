/*
 * Checks that ParcelCreator, chosen by an int type, reads hand-built safe-parcelable records into
 * the right objects. Frame writes a record: its constructor writes the object header, each builder
 * call appends one field in call order, and close() patches the object's byte size, so close must
 * come last. read() appends a marker after the frame and rewinds. Finding that marker next after
 * createFromParcel proves the reader consumed exactly the frame, unknown fields included. Type 5
 * has no frame and is built separately in appInfo().
 */
package parcel.creators

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.fido.u2f.api.common.RegisterRequestParams
import com.google.android.gms.fido.u2f.api.common.RegisterResponseData
import com.google.android.gms.fido.u2f.api.common.SignRequestParams
import com.google.android.gms.fido.u2f.api.common.SignResponseData
import com.google.android.gms.identitycredentials.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import parcel.ParcelReader

/** Writes one object as the safe-parcelable framing says: its header, then each field's id, size and data. */
class Frame(private val parcel: Parcel) {
    /**
     * start is where the object's content begins; close() writes its size into the 4 bytes before
     * it.
     */
    private val start = open(ParcelReader.OBJECT_ID)

    /**
     * This always writes the long header form: all upper 16 bits set say the size follows as its
     * own int, a 0 here until close patches it. For an object at position 0 the header sits at 0,
     * the size slot at 4, and 8 is returned.
     */
    private fun open(id: Int): Int {
        parcel.writeInt(-0x10000 or id)
        parcel.writeInt(0)
        return parcel.dataPosition()
    }

    private fun close(from: Int) {
        val end = parcel.dataPosition()
        // The size counts content only: an object holding one int field ends at 16, so 16 - 8 = 8
        // goes to position 4.
        parcel.setDataPosition(from - 4)
        parcel.writeInt(end - from)
        // Moving back to the end lets later writes append instead of overwriting.
        parcel.setDataPosition(end)
    }

    fun field(id: Int, write: Parcel.() -> Unit) = apply { open(id).also { parcel.write(); close(it) } }
    /**
     * int and double use the short header form, with their 4 or 8 bytes stated in the upper 16
     * bits, so nothing is patched.
     */
    fun int(id: Int, value: Int) = apply { parcel.writeInt((4 shl 16) or id); parcel.writeInt(value) }
    fun double(id: Int, value: Double) = apply { parcel.writeInt((8 shl 16) or id); parcel.writeDouble(value) }
    fun string(id: Int, value: String) = field(id) { writeString(value) }
    fun bytes(id: Int, value: ByteArray) = field(id) { writeByteArray(value) }
    fun bundle(id: Int, key: String) = field(id) { writeBundle(Bundle().apply { putString("key", key) }) }
    /**
     * Only the Parcelable's own data goes down, with no class name or null marker, so the field id
     * alone tells the reader its type.
     */
    fun item(id: Int, value: Parcelable) = field(id) { value.writeToParcel(this, 0) }
    fun nested(id: Int, build: Frame.() -> Unit) = field(id) { Frame(this).apply(build).close() }
    /**
     * A list is its item count, then for each item an int 1 and a complete frame.
     */
    fun list(id: Int, vararg items: Frame.() -> Unit) = field(id) {
        writeInt(items.size)
        items.forEach { writeInt(1); Frame(this).apply(it).close() }
    }
    fun close() = close(start)
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ParcelCreatorTest {
    private val uri = Uri.parse("https://example.test/a")

    /** Writes one framed object followed by a marker int, reads it with [type] and checks the marker is next. */
    private fun read(type: Int, build: Frame.() -> Unit): Any? {
        val parcel = Parcel.obtain()
        Frame(parcel).apply(build).close()
        // Finding the marker next shows the creator stopped exactly at the frame's end, neither
        // short of it nor past it.
        parcel.writeInt(77)
        parcel.setDataPosition(0)
        val value = ParcelCreator(type).createFromParcel(parcel)
        assertEquals(77, parcel.readInt())
        return value
    }

    /**
     * The !! makes a missing bundle fail the test.
     */
    private fun Bundle?.key() = this!!.getString("key")

    @Test
    fun readsRegisterRequestParamsWithNestedKeysSkippingUnknownFields() {
        val params = read(0) {
            // Ids 1 and 40 back no asserted property; the marker check passes only if the reader
            // skips them by their sizes.
            string(1, "unknown")
            int(2, 7)
            double(3, 2.5)
            item(4, uri)
            // The first key writes only id 3 and the second ids 2, 4 and 5; properties whose ids
            // were never written come back null.
            list(6, { string(3, "k1") }, { field(2) { writeByteArray(byteArrayOf(9)) }; string(4, "k2"); int(5, 0) })
            field(7) { writeString("channel") }
            string(8, "id")
            // Its content is 4 + 70000 = 70004 bytes, beyond the 0xFFFF a short header can state.
            bytes(40, ByteArray(70000))
        } as RegisterRequestParams
        assertEquals(listOf(7, 2.5, uri, null, "id"), listOf(params.requestId, params.timeoutSeconds, params.appId, params.registerRequests, params.displayHint))
        assertEquals("channel", params.channelIdValue!!.value)
        val (first, second) = params.registeredKeys!!
        assertEquals(listOf("k1", null), listOf(first.challengeValue, first.appId))
        assertEquals(listOf(null, "k2"), listOf(second.challengeValue, second.appId))
        assertArrayEquals(byteArrayOf(9), second.keyHandle!!.bytes)
    }

    @Test
    fun readsFidoTypesInConstructorOrder() {
        val response = read(1) { bytes(2, byteArrayOf(1)); string(3, "b"); string(4, "c") } as RegisterResponseData
        assertEquals(listOf(listOf<Byte>(1), "b", "c"), listOf(response.registrationData!!.toList(), response.protocolVersion, response.clientDataString))
        val sign = read(3) {
            int(2, 3); double(3, 1.0); item(4, uri); bytes(5, byteArrayOf(5)); list(6, { string(4, "key") })
            field(7) { writeString("ch") }; string(8, "r")
        } as SignRequestParams
        assertEquals(listOf(3, 1.0, uri, listOf<Byte>(5), "key", "ch", "r"), listOf(sign.requestId, sign.timeoutSeconds, sign.appId,
            sign.defaultSignChallenge!!.toList(), sign.registeredKeys!!.single().appId, sign.channelIdValue!!.value, sign.displayHint))
        // Id 3 is clientDataString and id 4 signatureData, which is why the expected list is in a
        // different order from the writes.
        val signed = read(4) { bytes(2, byteArrayOf(2)); string(3, "s"); bytes(4, byteArrayOf(4)); bytes(5, byteArrayOf(5)) } as SignResponseData
        assertEquals(listOf(listOf<Byte>(2), listOf<Byte>(4), "s", listOf<Byte>(5)),
            listOf(signed.keyHandle!!.toList(), signed.signatureData!!.toList(), signed.clientDataString, signed.application!!.toList()))
    }

    @Test
    fun readsCredentialTypesWithTheirFields() {
        val app = RuntimeEnvironment.getApplication()
        val pending = PendingIntent.getActivity(app, 0, Intent("open"), PendingIntent.FLAG_IMMUTABLE)
        val receiver = ResultReceiver(null)
        assertEquals(true, (read(6) { int(1, 1) } as ClearCreationOptionsResponse).pending)
        // An absent boolean reads as false; this record holds only an unknown string field, which
        // must be skipped.
        assertEquals(false, (read(6) { string(9, "x") } as ClearCreationOptionsResponse).pending)
        assertTrue(read(7) { int(1, 1); string(2, "x") } is ClearCredentialStateRequest)
        assertTrue(read(8) { bundle(3, "x") } is ClearCredentialStateResponse)
        val export = read(9) { int(1, 1); field(2) { writeStringList(listOf("a", "b")) } } as ClearExportRequest
        assertEquals(listOf(listOf("a", "b"), true), listOf(export.credentialIdsToDelete, export.onDeviceRequest))
        assertEquals(listOf(true, true), listOf((read(10) { int(1, 1) } as ClearExportResponse).success, (read(11) { int(1, 1) } as ClearRegistryResponse).success))
        val handle = read(12) { item(1, pending); nested(2) { string(1, "t"); bundle(2, "d") } } as CreateCredentialHandle
        assertEquals(listOf(pending, "t", "d"), listOf(handle.pendingIntent, handle.response!!.type, handle.response!!.data.key()))
        val create = read(13) { string(1, "t"); bundle(2, "d"); bundle(3, "s"); string(4, "p"); string(5, "f"); item(6, receiver) } as CreateCredentialRequest
        assertEquals(listOf("t", "d", "s", "p", "f"), listOf(create.type, create.credentialData.key(), create.candidateQueryData.key(), create.origin, create.requestJson))
        assertTrue(create.resultReceiver is ResultReceiver)
        // Types 17, 19, 22 and 24 share one layout, a bundle at id 1.
        val data: Frame.() -> Unit = { bundle(1, "d") }
        assertEquals(listOf("d", "d", "d", "d"), listOf((read(17, data) as CredentialTransferCapabilities).data.key(),
            (read(19, data) as ExportCredentialsToDeviceSetupResponse).data.key(), (read(22, data) as GetCredentialTransferCapabilitiesRequest).data.key(),
            (read(24, data) as ImportCredentialsForDeviceSetupResponse).data.key()))
        val setup = read(18) { item(1, uri); bundle(2, "d") } as ExportCredentialsToDeviceSetupRequest
        assertEquals(listOf(uri, "d"), listOf(setup.uri, setup.requestData.key()))
        val get = read(20) {
            // The second option sets only its type: its bundles and requestMatcher come back null,
            // while requestType and protocolType come back as empty strings.
            list(1, { string(1, "o1"); bundle(2, "a"); bundle(3, "b"); string(4, "m"); string(5, "n"); string(6, "q") }, { string(1, "o2") })
            bundle(2, "d"); string(3, "origin"); item(4, receiver)
        } as GetCredentialRequest
        val (full, bare) = get.credentialOptions!!
        assertEquals(listOf("o1", "a", "b", "m", "n", "q"), listOf(full.type, full.credentialRetrievalData.key(), full.candidateQueryData.key(), full.requestMatcher, full.requestType, full.protocolType))
        assertEquals(listOf("o2", null, null, null, "", ""), listOf(bare.type, bare.credentialRetrievalData, bare.candidateQueryData, bare.requestMatcher, bare.requestType, bare.protocolType))
        assertEquals(listOf("d", "origin"), listOf(get.data.key(), get.origin))
        assertTrue(get.resultReceiver is ResultReceiver)
        val credential = (read(21) { nested(1) { string(1, "c"); bundle(2, "d") } } as GetCredentialResponse).credential!!
        assertEquals(listOf("c", "d"), listOf(credential.type, credential.data.key()))
        val import = read(23) { string(1, "s"); item(2, uri); bundle(3, "d") } as ImportCredentialsForDeviceSetupRequest
        assertEquals(listOf("s", uri, "d"), listOf(import.requestJson, import.uri, import.requestData.key()))
        val request = read(25) { string(1, "s"); item(2, uri) } as ImportCredentialsRequest
        assertEquals(listOf("s", uri, "s2"), listOf(request.requestJson, request.uri, (read(26) { string(1, "s2") } as ImportCredentialsResponse).requestId4))
        assertEquals(listOf(pending, pending), listOf((read(27) { item(1, pending) } as PendingGetCredentialHandle).pendingIntent,
            (read(28) { item(1, pending) } as PendingImportCredentialsHandle).pendingIntent))
        val options = read(29) { bytes(1, byteArrayOf(1)); bytes(2, byteArrayOf(2)); string(3, "a"); string(4, "b") } as RegisterCreationOptionsRequest
        // fulfillmentActionName is never written, yet it is expected as an empty string.
        assertEquals(listOf(listOf<Byte>(1), listOf<Byte>(2), "a", "b", ""),
            listOf(options.createOptions!!.toList(), options.matcher!!.toList(), options.type, options.id, options.fulfillmentActionName))
    }

    /** Type 5 is unframed: a string, a count, each array's size twice (readInt, then readByteArray; sizes past 100 have no data), a second string. */
    private fun appInfo(first: String?, count: Int, vararg sizes: Int): Any? {
        val parcel = Parcel.obtain()
        parcel.writeString(first)
        parcel.writeInt(count)
        // A size of 3 thus writes 3, then 3 again and three 7s from writeByteArray, padded by
        // Parcel to a multiple of 4 bytes.
        sizes.forEach { parcel.writeInt(it); if (it in 0..100) parcel.writeByteArray(ByteArray(it) { 7 }) }
        parcel.writeString("origin")
        parcel.writeInt(77)
        parcel.setDataPosition(0)
        // The marker is checked for null results too, so a rejected record must still be read
        // through to its origin string.
        return ParcelCreator(5).createFromParcel(parcel).also { assertEquals(77, parcel.readInt()) }
    }

    @Test
    fun callingAppInfoNeedsAPackageAndACountThatFits() {
        val info = appInfo("pkg", 2, 3, 0) as CallingAppInfoParcelable
        assertEquals(listOf("pkg", "origin", listOf(listOf<Byte>(7, 7, 7), listOf())), listOf(info.packageName, info.origin, info.signatures.map { it.toList() }))
        // A null package or a negative count yields null, not an exception.
        assertNull(appInfo(null, 0))
        assertNull(appInfo("pkg", -1))
        assertEquals(0, (appInfo("pkg", 0) as CallingAppInfoParcelable).signatures.size)
        // A count of 1000 with nothing behind it, a size of 1000 with no data, and a size of -2
        // must all throw, unlike a count of -1.
        for (bad in listOf({ appInfo("pkg", 1000) }, { appInfo("pkg", 1, 1000) }, { appInfo("pkg", 1, -2) })) {
            assertThrows(BadParcelableException::class.java) { bad() }
        }
    }

    @Test
    fun newArrayMatchesTheTypeReadAndAnOverreadFrameFails() {
        // Every type but 5, with -1 included, must read an empty frame into a non-null object
        // whose class newArray uses as its element type.
        for (type in (-1..29) - 5) {
            val array = ParcelCreator(type).newArray(3)
            assertEquals(3, array.size)
            assertEquals(read(type) {}!!.javaClass, array.javaClass.componentType)
        }
        assertEquals(CallingAppInfoParcelable::class.java, ParcelCreator(5).newArray(0).javaClass.componentType)
        // an object whose header says 4 bytes, holding an 8-byte boolean field: read past its end
        val parcel = Parcel.obtain()
        Frame(parcel).close()
        parcel.writeInt((4 shl 16) or 1)
        parcel.writeInt(1)
        // Content starts at 8; a size of 4 ends it at 12, after the field header but before its
        // value at 12..16.
        parcel.setDataPosition(4)
        parcel.writeInt(4)
        parcel.setDataPosition(0)
        // Type 6 reads field 1 as its boolean, whose value lies past the declared end.
        assertThrows(BadParcelableException::class.java) { ParcelCreator(6).createFromParcel(parcel) }
    }
}
