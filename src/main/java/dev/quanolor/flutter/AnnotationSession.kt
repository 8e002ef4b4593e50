/*
 * Opens one annotation storage session for a document revision and routes named operations either
 * to a native object store or to a sealed local store. The constructor checks the scope, creates
 * the SealedAnnotationStore, and derives a per-document directory and a per-identity directory. It
 * then loads the cipher and asks NativeCore for a handle, reporting each stage through progress.
 * Every dispatch call first passes checkSession, so callers must send back the token and scope
 * they got from info. After release the handle is zero, and every later dispatch or checkSession
 * call fails.
 */
package dev.quanolor.flutter

import android.content.Context
import convert.toMap
import convert.toObjectReference
import digest.toHex
import org.json.JSONObject
import java.io.File
import java.util.UUID

class AnnotationSession(
    context: Context,
    val documentId: String,
    val revisionId: String,
    val variant: String?,
    val sourceHash: String,
    val scope: LinkedHashMap<String, Any?>,
    objects: ByteArray,
    progress: (String) -> Unit
) {
    /**
     * Random for each instance, so a token from an earlier or different session fails checkSession
     * even when the scope matches.
     */
    val token = UUID.randomUUID().toString()
    val store: SealedAnnotationStore
    val cipher: AndroidAnnotationCipher
    /**
     * Zero means released; init throws if native preparation returns zero, and release resets it
     * to zero.
     */
    var nativeHandle = 0L

    init {
        val documentDigest = documentId.toByteArray(Charsets.UTF_8).toHex()
        progress("validation")
        // The scope map must carry the same source hash that was passed in; a mismatch throws
        // IllegalStateException before any storage is touched.
        check(sourceHash == scope["source"])
        progress("local_storage")
        store = SealedAnnotationStore(context, documentId, revisionId, sourceHash, variant)
        val directory = File(
            File(context.noBackupFilesDir, "study_pdf_objects"),
            documentDigest
        ).apply { mkdirs() }
        // Each part is prefixed with its UTF-8 byte length and a colon, so 'ab','c' gives
        // '2:ab1:c' while 'a','bc' gives '1:a2:bc', and a missing variant contributes '0:'.
        // getValue throws if scope lacks 'document' or 'legacy', and the casts throw if those
        // values are not strings.
        val identityDigest = listOf(
            documentId,
            revisionId,
            variant.orEmpty(),
            scope.getValue("document") as String,
            sourceHash,
            scope.getValue("legacy") as String
        ).joinToString("") { value ->
            "${value.toByteArray().size}:$value"
        }.toByteArray(Charsets.UTF_8).toHex()
        val sessionDirectory = File(directory, identityDigest)
        progress("recovery_read")
        // A recovery record that fails to decrypt or parse throws here, so the session is not
        // created.
        if (!File(sessionDirectory, "head.sealed").exists()) store.readRecovery()
        progress("key_load")
        cipher = AndroidAnnotationCipher(
            documentDigest,
            directory,
            progress
        )
        progress("native_prepare")
        nativeHandle = NativeCore.prepareAnnotationObjects(
            objects,
            sessionDirectory.path,
            cipher,
            scope.getValue("document") as String,
            sourceHash,
            scope.getValue("legacy") as String
        )
        // A zero handle from native preparation aborts construction with IllegalStateException.
        check(nativeHandle != 0L)
    }

    /**
     * Handlers that only write return null, reads return the native or stored value, and JSON
     * strings from NativeCore are converted to maps. Malformed arguments throw
     * IllegalStateException or ClassCastException rather than returning an error value.
     */
    fun dispatch(operation: String, values: Map<String, Any?>): Any? {
        checkSession(values)
        return when (operation) {
            "pinAnnotationCandidate" -> {
                val referenceValues = values["reference"] as? Map<String, Any?> ?: throw IllegalStateException("Missing object reference")
                val reference = referenceValues.toObjectReference()
                // Pinning, validating and retainRecoveriesFrom accept only references whose first
                // component is 3; any other value fails this check.
                check(reference.first as Int == 3)
                NativeCore.pinAnnotationCandidate(
                    nativeHandle,
                    reference.first as Int,
                    reference.second as Int,
                    reference.third as String?
                )
                null
            }
            "validateAnnotationCandidate" -> {
                val referenceValues = values["reference"] as? Map<String, Any?> ?: throw IllegalStateException("Missing object reference")
                val reference = referenceValues.toObjectReference()
                check(reference.first as Int == 3)
                NativeCore.validateAnnotationCandidate(
                    nativeHandle,
                    reference.first as Int,
                    reference.second as Int,
                    reference.third as String?
                )
                null
            }
            "containsAnnotationObject" -> {
                val referenceValues = values["reference"] as? Map<String, Any?> ?: throw IllegalStateException("Missing object reference")
                val reference = referenceValues.toObjectReference()
                NativeCore.containsAnnotationObject(
                    nativeHandle,
                    reference.first as Int,
                    reference.second as Int,
                    reference.third as String?
                )
            }
            "readAnnotationObject" -> {
                val referenceValues = values["reference"] as? Map<String, Any?> ?: throw IllegalStateException("Missing object reference")
                val reference = referenceValues.toObjectReference()
                NativeCore.readAnnotationObject(
                    nativeHandle,
                    reference.first as Int,
                    reference.second as Int,
                    reference.third as String?
                )
            }
            "importAnnotationObject" -> {
                val referenceValues = values["reference"] as? Map<String, Any?> ?: throw IllegalStateException("Missing object reference")
                val reference = referenceValues.toObjectReference()
                val bytes = values["bytes"] as? ByteArray ?: throw IllegalStateException("Missing object bytes")
                // The byte count must equal the reference's second component; for example, a
                // reference with second 512 needs exactly 512 bytes.
                check(bytes.size == reference.second as Int)
                NativeCore.importAnnotationObject(
                    nativeHandle,
                    reference.first as Int,
                    reference.second as Int,
                    reference.third as String?,
                    bytes
                )
                null
            }
            "importAnnotationObjectBatch" -> {
                val bytes = values["bytes"] as? ByteArray ?: throw IllegalStateException("Missing annotation import batch")
                // Batches are size-checked before they reach native code, and anything under 12 or
                // over 528716 bytes throws.
                check(bytes.size in 12..528716)
                NativeCore.importAnnotationObjectBatch(nativeHandle, bytes)
                null
            }
            "retainLegacyRecovery" -> {
                val bytes = values["bytes"] as? ByteArray ?: throw IllegalStateException("Missing legacy recovery")
                check(bytes.size in 1..16777216)
                JSONObject(NativeCore.retainLegacyRecovery(nativeHandle, bytes)).toMap()
            }
            "retainRecoveriesFrom" -> {
                val referenceValues = values["reference"] as? Map<String, Any?> ?: throw IllegalStateException("Missing object reference")
                val reference = referenceValues.toObjectReference()
                check(reference.first as Int == 3)
                JSONObject(NativeCore.retainRecoveriesFrom(
                    nativeHandle,
                    reference.first as Int,
                    reference.second as Int,
                    reference.third as String?
                )).toMap()
            }
            "readLegacyCheckpoint" -> {
                val information = JSONObject(NativeCore.annotationInfo(nativeHandle))
                // When the native info has a root object this throws; otherwise it returns the
                // stored recovery payload without its 8-byte prefix, or null when no record
                // exists.
                information.optJSONObject("root")?.let {
                    error("Document uses object checkpoints")
                }
                store.readRecovery()?.second
            }
            "reconcileAnnotationCandidates" -> {
                // Local and ancestor are optional but must be maps when present, and absent ones
                // reach native code as 0, 0 and null; remote is required.
                val localReference = if (values["local"] == null) null
                else (values["local"] as? Map<String, Any?> ?: throw IllegalStateException("Invalid local checkpoint")).toObjectReference()
                val remoteReference = (values["remote"] as? Map<String, Any?>
                    ?: throw IllegalStateException("Missing remote checkpoint")).toObjectReference()
                val ancestorReference = if (values["ancestor"] == null) null
                else (values["ancestor"] as? Map<String, Any?> ?: throw IllegalStateException("Invalid ancestor checkpoint")).toObjectReference()
                val legacyInput = if (values["legacy"] == null) null
                else values["legacy"] as? ByteArray ?: throw IllegalStateException("Invalid retained legacy input")
                JSONObject(NativeCore.reconcileAnnotationCandidates(
                    nativeHandle,
                    localReference?.first as Int? ?: 0,
                    localReference?.second as Int? ?: 0,
                    localReference?.third as String?,
                    remoteReference.first as Int,
                    remoteReference.second as Int,
                    remoteReference.third as String?,
                    ancestorReference?.first as Int? ?: 0,
                    ancestorReference?.second as Int? ?: 0,
                    ancestorReference?.third as String?,
                    legacyInput
                )).toMap()
            }
            "readLegacySyncJournal" -> store.readSyncJournal()
            "writeObjectSyncJournal" -> {
                val bytes = values["bytes"] as? ByteArray ?: throw IllegalStateException("Missing object journal")
                check(bytes.size in 1..8192)
                NativeCore.writeObjectSyncJournal(nativeHandle, bytes)
                null
            }
            "readObjectSyncJournal" -> NativeCore.readObjectSyncJournal(nativeHandle)
            "writeLegacySyncJournal" -> {
                val bytes = values["bytes"] as? ByteArray ?: throw IllegalStateException("Missing legacy sync receipt")
                check(bytes.size in 1..41943040)
                val digest = values["expectedDigest"] as? String
                // The expected digest may be absent or null; otherwise it must be 64 lowercase hex
                // characters. The store compares it with the current journal, throws
                // JournalChangedException on a mismatch and returns the new digest on success.
                check(values["expectedDigest"] == null
                    || (digest != null && SHA256_PATTERN.matches(digest)))
                store.writeSyncJournal(digest, bytes)
            }
            else -> {
                // Any other operation still needs a valid object reference before it is rejected.
                (values["reference"] as? Map<String, Any?>
                    ?: throw IllegalStateException("Missing object reference")).toObjectReference()
                error("Unsupported annotation operation")
            }
        }
    }

    fun checkSession(values: Map<String, Any?>) {
        // Scope is compared by map equality, so the caller must send back the same keys and
        // values.
        check(values["token"] == token && values["scope"] == scope && nativeHandle != 0L) {
            "Annotation storage session changed"
        }
    }

    /**
     * Returns the token and scope that callers must include in dispatch, the native root object as
     * a map or null, and whether a legacy recovery record exists on disk.
     */
    fun info(): Map<String, Any?> = mapOf(
        "token" to token,
        "scope" to scope,
        "root" to JSONObject(NativeCore.annotationInfo(nativeHandle))
            .optJSONObject("root")?.toMap(),
        "hasLegacyRecovery" to store.hasRecovery()
    )

    fun release() {
        // The guard means repeated calls retire the native objects only once.
        if (nativeHandle != 0L) {
            NativeCore.retireAnnotationObjects(nativeHandle)
            nativeHandle = 0L
        }
    }

    companion object {
        val SHA256_PATTERN = Regex("^[a-f0-9]{64}$")
    }
}
