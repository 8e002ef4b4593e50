// Part of the stand-in for the plugin's native engine (libstudy_pdf_android): annotation-object
// sessions (prepareAnnotationObjects … retireAnnotationObjects). Objects are files in the session
// directory, sealed through the AndroidAnnotationCipher handed in (plain with none). Formats: see
// the comment at the top of ShadowNativeCore.kt.
package engine

import dev.quanolor.flutter.AndroidAnnotationCipher
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/** An object reference: kind, byte size and SHA-256 (lowercase hex) of the bytes. */
data class ObjectRef(val kind: Int, val size: Int, val hash: String) {
    val name get() = "$kind-$size-$hash.obj"
    fun toJson(): JSONObject = JSONObject().put("kind", kind).put("size", size).put("hash", hash)

    companion object {
        private val HASH = Regex("^[a-f0-9]{64}$")

        fun of(kind: Int, size: Int, hash: String?): ObjectRef {
            require(kind > 0 && size >= 0 && hash != null && HASH.matches(hash)) { "Invalid object reference" }
            return ObjectRef(kind, size, hash)
        }

        /** Absent (kind 0, no hash) -> null. */
        fun optional(kind: Int, size: Int, hash: String?) = if (kind == 0 && hash == null) null else of(kind, size, hash)
        fun of(bytes: ByteArray, kind: Int) = ObjectRef(kind, bytes.size, sha256(bytes))
        fun fromJson(o: JSONObject) = of(o.getInt("kind"), o.getInt("size"), o.getString("hash"))
        fun sha256(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}

class ObjectSession(
    val pdf: ByteArray,
    val directory: File,
    private val cipher: AndroidAnnotationCipher?,
    document: String,
    source: String,
    legacy: String,
) {
    /** Binds every envelope to this session's identity (besides the file name and chunk). */
    private val identity = ObjectRef.sha256(listOf(document, source, legacy)
        .joinToString("") { "${it.toByteArray().size}:$it" }.toByteArray())
    val opened = HashSet<Long>()

    init {
        Files.createDirectories(directory.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rwx------")))
        check(directory.isDirectory) { "Annotation object directory unavailable" }
    }

    private fun context(name: String, index: Int, count: Int) =
        "QuanoLor annotation object v1\n$identity\n$name\n$index/$count".toByteArray()

    /** Without a cipher the bytes as they are; with one, [int length][envelope] per chunk of <= CHUNK bytes. */
    fun write(name: String, bytes: ByteArray) {
        val stored = if (cipher == null) bytes else ByteArrayOutputStream().also { out ->
            val data = DataOutputStream(out)
            val count = maxOf(1, (bytes.size + CHUNK - 1) / CHUNK)
            for (i in 0 until count) {
                val envelope = cipher.seal(bytes.copyOfRange(i * CHUNK, minOf(bytes.size, (i + 1) * CHUNK)), context(name, i, count))
                data.writeInt(envelope.size)
                data.write(envelope)
            }
        }.toByteArray()
        val temporary = File(directory, ".$name.tmp")
        Files.write(temporary.toPath(), stored)
        Files.setPosixFilePermissions(temporary.toPath(), PosixFilePermissions.fromString("rw-------"))
        Files.move(temporary.toPath(), File(directory, name).toPath(), StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING)
    }

    /** The plain bytes of a file, or null when it does not exist. Legacy envelopes are resealed. */
    fun read(name: String): ByteArray? {
        val file = File(directory, name)
        if (!file.isFile) return null
        val stored = file.readBytes()
        if (cipher == null) return stored
        val input = DataInputStream(stored.inputStream())
        val envelopes = ArrayList<ByteArray>()
        while (input.available() > 0) {
            val size = input.readInt()
            check(size in 1..input.available()) { "Invalid sealed annotation object" }
            envelopes += ByteArray(size).also(input::readFully)
        }
        check(envelopes.isNotEmpty()) { "Invalid sealed annotation object" }
        val plain = ByteArrayOutputStream()
        envelopes.forEachIndexed { i, envelope -> plain.write(cipher.open(envelope, context(name, i, envelopes.size))) }
        val bytes = plain.toByteArray()
        if (envelopes.any(cipher::requiresRewrap)) {
            try {
                write(name, bytes)
            } catch (e: Exception) {
                cipher.rewrapDeferred()
            }
        }
        return bytes
    }

    fun contains(ref: ObjectRef) = File(directory, ref.name).isFile

    fun readObject(ref: ObjectRef): ByteArray? = read(ref.name)?.also {
        check(ObjectRef.of(it, ref.kind) == ref) { "Annotation object corrupt" }
    }

    fun import(ref: ObjectRef, bytes: ByteArray) {
        require(ObjectRef.of(bytes, ref.kind) == ref) { "Annotation object does not match its reference" }
        if (!contains(ref)) write(ref.name, bytes)
    }

    fun store(bytes: ByteArray, kind: Int): ObjectRef = ObjectRef.of(bytes, kind).also { import(it, bytes) }

    var root: ObjectRef?
        get() = read(HEAD)?.let { ObjectRef.fromJson(JSONObject(String(it, Charsets.UTF_8))) }
        set(value) {
            if (value == null) File(directory, HEAD).delete() else write(HEAD, value.toJson().toString().toByteArray())
        }

    fun checkpoint(ref: ObjectRef): ByteArray {
        require(ref.kind == CHECKPOINT) { "Not a checkpoint reference" }
        return readObject(ref) ?: throw IllegalStateException("Annotation object unavailable")
    }

    /** A checkpoint must open as a document of this session's PDF. */
    fun validate(ref: ObjectRef) {
        val bytes = checkpoint(ref)
        try {
            AnnotationObjects.open(pdf, bytes).close()
        } catch (e: Exception) {
            throw IllegalStateException("Invalid annotation checkpoint", e)
        }
    }

    fun recoveries(): JSONArray = read(RECOVERIES)?.let { JSONArray(String(it, Charsets.UTF_8)) } ?: JSONArray()

    fun retain(ref: ObjectRef): String {
        val list = recoveries()
        if ((0 until list.length()).none { ObjectRef.fromJson(list.getJSONObject(it)) == ref }) list.put(ref.toJson())
        write(RECOVERIES, list.toString().toByteArray())
        return JSONObject().put("reference", ref.toJson()).put("recoveries", list).toString()
    }

    companion object {
        const val CHECKPOINT = 3
        const val LEGACY_RECOVERY = 4
        const val HEAD = "head.sealed"
        const val JOURNAL = "journal.sealed"
        const val RECOVERIES = "recoveries.sealed"
        const val CHUNK = 262_144
    }
}

object AnnotationObjects {
    private val sessions = ConcurrentHashMap<Long, ObjectSession>()

    private inline fun <T> session(handle: Long, block: ObjectSession.() -> T): T {
        val session = sessions[handle] ?: throw IllegalStateException("Unknown annotation session $handle")
        return synchronized(session) { session.block() }
    }

    fun prepare(pdf: ByteArray, directory: String, cipher: AndroidAnnotationCipher?, document: String, source: String,
            legacy: String): Long {
        val session = ObjectSession(pdf, File(directory), cipher, document, source, legacy)
        // The handle comes from Documents so it never equals a document or capture handle.
        return Documents.add(session).also { sessions[it] = session }
    }

    fun retire(handle: Long) {
        sessions.remove(handle)
        Documents.remove(handle)
    }

    /** A document from a snapshot or checkpoint (null: the PDF's own pages); checkpoint images are registered. */
    fun open(pdf: ByteArray, state: ByteArray?): Document {
        val document = Document.open(pdf, state, false)
        state?.let { Images.restore(JSONObject(String(it, Charsets.UTF_8)).optJSONObject("images")) }
        return document
    }

    fun openObjects(handle: Long, local: ByteArray?, baseline: ByteArray?, kind: Int, size: Int, hash: String?,
            requireLocal: Boolean, additions: ByteArray?): Long = session(handle) {
        val reference = ObjectRef.optional(kind, size, hash)
        val state = when {
            reference != null -> checkpoint(reference)
            requireLocal -> local ?: error("Selected local recovery is unavailable; original notes were preserved")
            else -> root?.let(::checkpoint) ?: local ?: baseline
        }
        val document = open(pdf, state)
        if (additions != null) document.addLegacy(additions, false)
        Documents.add(document).also { opened += it }
    }

    fun restrictPreview(handle: Long, model: Long) = session(handle) {
        check(model in opened) { "Not a document of this annotation session" }
        val document = Documents.document(model)
        synchronized(document) { document.setAccess(true) }
    }

    fun info(handle: Long): String = session(handle) {
        val objects = directory.list()?.count { it.endsWith(".obj") } ?: 0
        JSONObject().put("root", root?.toJson() ?: JSONObject.NULL).put("objects", objects).toString()
    }

    fun pin(handle: Long, kind: Int, size: Int, hash: String?) = session(handle) {
        val ref = ObjectRef.of(kind, size, hash)
        validate(ref)
        root = ref
    }

    fun validate(handle: Long, kind: Int, size: Int, hash: String?) = session(handle) { validate(ObjectRef.of(kind, size, hash)) }
    fun read(handle: Long, kind: Int, size: Int, hash: String?): ByteArray? = session(handle) { readObject(ObjectRef.of(kind, size, hash)) }
    fun contains(handle: Long, kind: Int, size: Int, hash: String?): Boolean = session(handle) { contains(ObjectRef.of(kind, size, hash)) }

    fun import(handle: Long, kind: Int, size: Int, hash: String?, bytes: ByteArray) =
        session(handle) { import(ObjectRef.of(kind, size, hash), bytes) }

    /** "SAOB", int version 1, int count, then per object: int kind, int size, 64 ASCII hex hash, size bytes (big-endian ints). */
    fun importBatch(handle: Long, bytes: ByteArray) = session(handle) {
        val input = DataInputStream(bytes.inputStream())
        require(bytes.size >= 12 && input.readInt() == BATCH_MAGIC && input.readInt() == 1) { "Invalid annotation object batch" }
        val count = input.readInt()
        require(count >= 0) { "Invalid annotation object batch" }
        val items = List(count) {
            val kind = input.readInt()
            val size = input.readInt()
            require(size in 0..input.available() - 64) { "Invalid annotation object batch" }
            val hash = String(ByteArray(64).also(input::readFully), Charsets.US_ASCII)
            val ref = ObjectRef.of(kind, size, hash)
            ref to ByteArray(size).also(input::readFully).also {
                require(ObjectRef.of(it, kind) == ref) { "Annotation object does not match its reference" }
            }
        }
        require(input.available() == 0) { "Invalid annotation object batch" }
        items.forEach { (ref, data) -> import(ref, data) }
    }

    /** The capture's state plus the pixels of its images, stored as a checkpoint that becomes the root. */
    fun encode(handle: Long, captured: Long): ByteArray = session(handle) {
        val capture = Documents.captured(captured) ?: throw IllegalStateException("Unknown capture $captured")
        val state = JSONObject(capture.state)
        state.put("images", Images.of(state))
        val bytes = state.toString().toByteArray(Charsets.UTF_8)
        root = store(bytes, ObjectSession.CHECKPOINT)
        bytes
    }

    /**
     * Three-way merge of checkpoints. No local or local == remote -> remote / local; local unchanged since
     * the ancestor -> remote; remote unchanged -> local; otherwise per page index: remote's annotations
     * without those the local side deleted since the ancestor, plus the local ones added since, plus any
     * legacy snapshot annotations not yet present -> a new checkpoint ("merged"). The root is not moved.
     */
    fun reconcile(handle: Long, localKind: Int, localSize: Int, localHash: String?, remoteKind: Int, remoteSize: Int,
            remoteHash: String?, ancestorKind: Int, ancestorSize: Int, ancestorHash: String?, legacy: ByteArray?): String =
        session(handle) {
            val local = ObjectRef.optional(localKind, localSize, localHash)
            val remote = ObjectRef.of(remoteKind, remoteSize, remoteHash)
            val ancestor = ObjectRef.optional(ancestorKind, ancestorSize, ancestorHash)
            fun pages(ref: ObjectRef) = JSONObject(String(checkpoint(ref), Charsets.UTF_8))
            val remoteState = pages(remote)
            val (outcome, result) = when {
                legacy == null && (local == null || local == remote || local == ancestor) -> "remote" to remote
                legacy == null && ancestor == remote -> "local" to local!!
                else -> {
                    val merged = remoteState
                    val mergedPages = merged.getJSONArray("pages")
                    fun strings(state: JSONObject?, page: Int): List<String> = state?.getJSONArray("pages")?.optJSONObject(page)
                        ?.getJSONArray("annotations")?.let { a -> List(a.length()) { a.getJSONObject(it).toString() } } ?: emptyList()
                    val localState = local?.let(::pages)
                    val ancestorState = ancestor?.let(::pages)
                    val legacyState = legacy?.let { JSONObject(String(it, Charsets.UTF_8)) }
                    localState?.getJSONArray("pages")?.let { lp ->
                        for (i in mergedPages.length() until lp.length()) mergedPages.put(lp.getJSONObject(i))
                    }
                    for (i in 0 until mergedPages.length()) {
                        val was = strings(ancestorState, i)
                        val mine = strings(localState, i)
                        val list = strings(remoteState, i).filter { it in mine || it !in was }.toMutableList()
                        (mine.filter { it !in was } + strings(legacyState, i)).forEach { if (it !in list) list += it }
                        mergedPages.getJSONObject(i).put("annotations", JSONArray(list.map(::JSONObject)))
                    }
                    val images = JSONObject()
                    listOfNotNull(remoteState, localState, legacyState).forEach { s ->
                        s.optJSONObject("images")?.let { m -> m.keys().forEach { images.put(it, m.get(it)) } }
                    }
                    Images.restore(images)
                    merged.put("images", Images.of(merged))
                    "merged" to store(merged.toString().toByteArray(Charsets.UTF_8), ObjectSession.CHECKPOINT)
                }
            }
            JSONObject().put("outcome", outcome).put("root", result.toJson()).toString()
        }

    fun retainLegacyRecovery(handle: Long, archive: ByteArray): String =
        session(handle) { retain(store(archive, ObjectSession.LEGACY_RECOVERY)) }

    fun retainRecoveriesFrom(handle: Long, kind: Int, size: Int, hash: String?): String = session(handle) {
        val ref = ObjectRef.of(kind, size, hash)
        checkpoint(ref)
        retain(ref)
    }

    fun writeJournal(handle: Long, bytes: ByteArray) = session(handle) { write(ObjectSession.JOURNAL, bytes) }
    fun readJournal(handle: Long): ByteArray? = session(handle) { read(ObjectSession.JOURNAL) }

    const val BATCH_MAGIC = 0x53414F42 // "SAOB"
}
