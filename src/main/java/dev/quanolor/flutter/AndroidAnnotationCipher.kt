/*
 * Keeps one per-owner AES data key and uses it to seal and open byte envelopes with AES-GCM; older
 * envelopes are opened with a key held in the Android keystore. The constructor takes a
 * process-wide monitor and a file lock, then calls loadDataKey. That method unwraps the key from
 * the primary, backup or pending files, restores any missing copies, or mints a new key when no
 * earlier sealed object can be found. Every step reports a stage name to the ProgressListener.
 * Once built, the instance only reads its fields, so seal and open need no further locking.
 */
package dev.quanolor.flutter

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import android.util.Log
import io.sentry.util.g_2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import trace.ProgressListener

/**
 * owner must be exactly 64 lowercase hex characters, and it is built into the keystore alias and
 * the key file's associated data. directory holds the key files and one subdirectory per group of
 * objects.
 */
class AndroidAnnotationCipher(
    private val owner: String,
    private val directory: File,
    private val progressListener: ProgressListener
) {
    /**
     * Init blocks and property initialisers run in source order, so this stage is reported before
     * the keystore below is loaded.
     */
    init {
        progressListener.invoke("key_store")
    }

    private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    /**
     * Only the legacy branch of open uses this key, so the keystore lookup or generation waits
     * until the first legacy envelope arrives.
     */
    private val wrappingKey = lazy(::ensureWrappingKey)
    /**
     * Holds the 16-byte key id of the data key. seal writes it after HEADER, and open refuses any
     * envelope whose id differs.
     */
    private val fingerprint: ByteArray
    private val aesKey: SecretKey
    /**
     * Guards the single deferred-upgrade warning written by rewrapDeferred.
     */
    @Volatile
    private var rewrapLogged = false

    init {
        // Any owner that is not 64 lowercase hex characters fails here, before any file is
        // touched.
        check(Pattern.compile("^[a-f0-9]{64}$").matcher(owner).matches())
        progressListener.invoke("key_lock")
        // Data-key setup is serialised within the process and across processes via the lock file.
        val material = synchronized(processLock) {
            // Creating the lock file with mode 0600 and O_NOFOLLOW stops a symlink planted at that
            // name from being followed.
            val fd = Os.open(
                File(directory, ".data-key.lock").path,
                OsConstants.O_CREAT or OsConstants.O_RDWR or
                    OsConstants.O_CLOEXEC or OsConstants.O_NOFOLLOW,
                MODE_OWNER_READ_WRITE
            )
            try {
                FileOutputStream(fd).use { lock ->
                    g_2.requireRegularFile(fd)
                    progressListener.invoke("key_file_lock")
                    // A file lock guards against other processes but not against two threads in
                    // one JVM, which is why processLock is also held around it.
                    lock.channel.lock().use {
                        loadDataKey()
                    }
                }
            } finally {
                // Os.close runs even if loadDataKey throws. The lock is released earlier, when the
                // inner use block closes the channel.
                Os.close(fd)
            }
        }
        fingerprint = material.first
        aesKey = SecretKeySpec(material.second, "AES")
        // SecretKeySpec keeps its own copy of the bytes, so wiping the returned array leaves
        // aesKey usable.
        material.second.fill(0)
    }

    private fun wrapAlias(): String = "QuanoLor.objects.wrap.v2.$owner"

    /**
     * Returns the pair (key id, raw 32-byte data key). It throws rather than mint a new key
     * whenever existing data might have been sealed with an earlier one.
     */
    private fun loadDataKey(): Pair<ByteArray, ByteArray> {
        val primary = File(directory, KEY_FILE_NAME)
        val backup = File(directory, KEY_BACKUP_NAME)
        // Pending files are tried after the primary and backup, so a key whose write was cut off
        // after the pending copy can still be recovered.
        val candidates = (
            listOf(primary, backup) +
                directory.listFiles()
                    .orEmpty()
                    .filter {
                        it.name.startsWith(KEY_PENDING_PREFIX) &&
                            it.name.endsWith(KEY_PENDING_SUFFIX)
                    }
            )
        val alias = wrapAlias()
        progressListener.invoke("key_store")
        // This is null when the alias is missing or holds no secret key. In that case no copy can
        // be unwrapped, and the method falls through to the minting checks.
        val wrapKey = keyStore.getKey(alias, null) as? SecretKey
        // Set for every copy found on disk, readable or not.
        var hasUnavailableCopy = false
        // Set once the primary or backup unwraps. Only then may a failure to restore the remaining
        // copies be tolerated.
        var deferredRepair = false
        var keyMaterial: Pair<ByteArray, ByteArray>? = null
        // Despite its name, this holds the sealed file bytes of the first copy accepted, and those
        // bytes are rewritten when a copy has to be restored.
        var rawKey: ByteArray? = null
        for (candidate in candidates) {
            var sealed: ByteArray? = null
            try {
                sealed = readKeyFile(candidate)
            } catch (error: Exception) {
                hasUnavailableCopy = true
            }
            // readKeyFile returns null only for a missing file, so absent candidates are simply
            // skipped.
            if (sealed == null) continue
            if (wrapKey != null) {
                progressListener.invoke("key_unwrap")
                val unwrapped = try {
                    unwrapDataKey(sealed, wrapKey)
                } catch (error: Exception) {
                    null
                }
                if (unwrapped != null) {
                    // If only a pending file unwraps, deferredRepair stays false, and any failure
                    // to write the primary or backup is rethrown below.
                    if (candidate == primary || candidate == backup) {
                        deferredRepair = true
                    }
                    val current = keyMaterial
                    if (current == null) {
                        keyMaterial = unwrapped
                        rawKey = sealed
                    } else if (
                        MessageDigest.isEqual(current.first, unwrapped.first) &&
                        MessageDigest.isEqual(current.second, unwrapped.second)
                    ) {
                        unwrapped.second.fill(0)
                    } else {
                        // Two copies that unwrap under the same key but hold different key ids or
                        // bytes stop the load, because neither one can be picked.
                        throw IllegalStateException("Annotation key copies disagree; saved notes retained")
                    }
                }
            }
            hasUnavailableCopy = true
        }

        val staged = keyMaterial
        if (staged != null) {
            val sentinel = File(directory, OBJECT_USED_SENTINEL_NAME)
            try {
                // writeDurable opens with O_EXCL, so only missing files are written and an
                // existing copy is never overwritten.
                if (!primary.exists()) writeDurable(primary, rawKey!!)
                if (!backup.exists()) writeDurable(backup, rawKey!!)
                if (!sentinel.exists()) {
                    writeDurable(sentinel, byteArrayOf(2))
                }
            } catch (error: Exception) {
                // If the key came from the primary or backup, it is still usable, so a failed
                // restore only logs a warning once.
                if (!deferredRepair) throw error
                rewrapDeferred()
            }
            return staged
        }
        // The used sentinel blocks minting for good. Once it exists, losing both key files leads
        // to the final throw instead of a fresh key.
        if (
            !primary.exists() && !backup.exists() &&
            !File(directory, OBJECT_USED_SENTINEL_NAME).exists()
        ) {
            progressListener.invoke("key_scan")
            val children = directory.listFiles()
                ?: throw IllegalStateException("Annotation directory unavailable")
            // A new data key is only minted when no object sealed with an earlier one remains.
            var sealedObjectFound = false
            scan@ for (child in children) {
                if (!child.isDirectory) continue
                val stat = Os.lstat(child.path)
                // Each subdirectory must be a real directory owned by this process's uid with the
                // 0x3f mode bits clear, or the scan fails.
                check(
                    OsConstants.S_ISDIR(stat.st_mode) &&
                        stat.st_uid == Os.getuid() &&
                        (stat.st_mode and 0x3f) == 0
                )
                val entries = child.listFiles()
                    ?: throw IllegalStateException("Annotation directory unavailable")
                for (entry in entries) {
                    // A .sealed-pack name counts as a sealed object without being opened.
                    if (entry.name.endsWith(".sealed-pack")) {
                        sealedObjectFound = true
                        break@scan
                    }
                    if (!entry.name.endsWith(".obj") && !entry.name.endsWith(".sealed")) {
                        continue
                    }
                    val fd = Os.open(
                        entry.path,
                        OsConstants.O_RDONLY or OsConstants.O_NOFOLLOW or OsConstants.O_CLOEXEC,
                        0
                    )
                    val sealedEntry = try {
                        FileInputStream(fd).use { input ->
                            g_2.requireRegularFile(fd)
                            val prefix = ByteArray(HEADER.size)
                            // A file shorter than HEADER.size reads short and is not counted as
                            // sealed.
                            input.read(prefix) == prefix.size && g_2.hasSealedHeader(prefix)
                        }
                    } finally {
                        Os.close(fd)
                    }
                    if (sealedEntry) {
                        sealedObjectFound = true
                        break@scan
                    }
                }
            }
            if (!sealedObjectFound) {
                // A key file that is present but cannot be read, combined with a missing wrapping
                // key, means earlier data may exist, so minting is refused.
                if (hasUnavailableCopy && wrapKey == null) {
                    throw IllegalStateException("Annotation wrapping key unavailable; saved notes retained")
                }
                val key = wrapKey ?: run {
                    progressListener.invoke("key_generate")
                    // An alias that exists but did not give a SecretKey above is never replaced,
                    // because replacing it would orphan whatever it wrapped.
                    if (keyStore.containsAlias(alias)) {
                        throw IllegalStateException("Annotation wrapping key unavailable; saved notes retained")
                    }
                    KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore"
                    ).apply {
                        init(
                            KeyGenParameterSpec.Builder(
                                alias,
                                KeyProperties.PURPOSE_ENCRYPT or
                                    KeyProperties.PURPOSE_DECRYPT
                            )
                                .setKeySize(256)
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_NONE
                                )
                                .setRandomizedEncryptionRequired(true)
                                .build()
                        )
                    }.generateKey()
                }
                val random = SecureRandom()
                val keyId = ByteArray(16).also(random::nextBytes)
                val raw = ByteArray(32).also(random::nextBytes)
                val header = MAGIC + keyId
                val sealedCipher = Cipher.getInstance("AES/GCM/NoPadding")
                sealedCipher.init(Cipher.ENCRYPT_MODE, key)
                // The associated data binds the wrapped key to this owner and then to the magic
                // and key id. unwrapDataKey feeds the same two values in the same order.
                sealedCipher.updateAAD(
                    "QuanoLor annotation account key v2:$owner"
                        .toByteArray(Charsets.UTF_8)
                )
                sealedCipher.updateAAD(header)
                // The keystore picks the IV because randomized encryption is required, so it is
                // read back from the cipher. The result is 8 + 16 + 12 + 48 = 84 bytes.
                val stableHeader = header + sealedCipher.iv
                val sealed = stableHeader +
                    sealedCipher.doFinal(raw)
                val pending = File(
                    directory,
                    KEY_PENDING_PREFIX + UUID.randomUUID() + KEY_PENDING_SUFFIX
                )
                // The pending copy is written first, under a fresh UUID name, so a crash before
                // the primary exists still leaves a copy that the next load will find.
                writeDurable(pending, sealed)
                writeDurable(primary, sealed)
                writeDurable(backup, sealed)
                val sentinel = File(directory, OBJECT_USED_SENTINEL_NAME)
                if (!sentinel.exists()) {
                    writeDurable(sentinel, byteArrayOf(2))
                }
                // The first load after minting reads the key from disk, but this call returns the
                // in-memory pair directly.
                return Pair(keyId, raw)
            }
        }
        // Reached when no copy unwrapped and minting was not allowed: the key files or sentinel
        // exist, or a sealed object was found.
        throw IllegalStateException(
            "Annotation data key unavailable; saved notes retained"
        )
    }

    /**
     * Creates file, which must not already exist, writes bytes, and fsyncs both the file and the
     * directory so that the new entry survives a crash.
     */
    private fun writeDurable(file: File, bytes: ByteArray) {
        progressListener.invoke("key_publish")
        val fd = Os.open(
            file.path,
            OsConstants.O_WRONLY or OsConstants.O_CREAT or OsConstants.O_EXCL or
                OsConstants.O_NOFOLLOW or OsConstants.O_CLOEXEC,
            MODE_OWNER_READ_WRITE
        )
        try {
            FileOutputStream(fd).use { output ->
                g_2.requireRegularFile(fd)
                output.write(bytes)
                output.flush()
                progressListener.invoke("key_file_sync")
                Os.fsync(fd)
            }
        } finally {
            Os.close(fd)
        }
        progressListener.invoke("key_directory_sync")
        // The directory is synced separately because syncing the file alone does not persist its
        // new name in the directory.
        val directoryFd = Os.open(
            directory.path,
            OsConstants.O_RDONLY or OsConstants.O_NOFOLLOW or OsConstants.O_CLOEXEC,
            0
        )
        try {
            check(OsConstants.S_ISDIR(Os.fstat(directoryFd).st_mode))
            Os.fsync(directoryFd)
        } finally {
            Os.close(directoryFd)
        }
    }

    /**
     * Returns null only when the file does not exist. Any other open error, a wrong size, a short
     * read or trailing bytes throws instead.
     */
    private fun readKeyFile(file: File): ByteArray? {
        progressListener.invoke("key_read")
        val fd = try {
            Os.open(file.path, OsConstants.O_RDONLY or OsConstants.O_NOFOLLOW or OsConstants.O_CLOEXEC, 0)
        } catch (error: ErrnoException) {
            if (error.errno == OsConstants.ENOENT) return null
            throw error
        }
        try {
            return FileInputStream(fd).use { input ->
                g_2.requireRegularFile(fd)
                val size = Os.fstat(fd).st_size
                // Key files are 84 bytes, so the 1 to 128 byte range rejects empty or oversized
                // files before allocating.
                check(size in 1L..128L)
                val data = ByteArray(size.toInt())
                var offset = 0
                while (offset < data.size) {
                    val read = input.read(data, offset, data.size - offset)
                    check(read > 0)
                    offset += read
                }
                // If the file grew after fstat, this extra byte makes the read fail instead of
                // silently truncating.
                check(input.read() == -1)
                data
            }
        } finally {
            Os.close(fd)
        }
    }

    // Layout: magic (8) | key id (16) | IV (12) | wrapped data key with tag (48).
    private fun unwrapDataKey(sealed: ByteArray, key: SecretKey): Pair<ByteArray, ByteArray> {
        // With the 84-byte layout, the IV sits at offsets 24 to 36 and the 48 bytes from offset 36
        // are the 32-byte key plus the 16-byte tag.
        check(sealed.size == WRAPPED_KEY_LENGTH && sealed.copyOfRange(0, MAGIC.size).contentEquals(MAGIC))
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            key,
            GCMParameterSpec(128, sealed.copyOfRange(24, 24 + GCM_IV_LENGTH))
        )
        cipher.updateAAD("QuanoLor annotation account key v2:$owner".toByteArray(Charsets.UTF_8))
        cipher.updateAAD(sealed.copyOfRange(0, 24))
        val raw = cipher.doFinal(sealed, 36, sealed.size - 36)
        check(raw.size == 32)
        // The key id is returned from bytes 8 to 24 of the file, next to the decrypted data key.
        return Pair(sealed.copyOfRange(8, 24), raw)
    }

    /**
     * Returns the keystore key under wrapAlias, generating it only when the alias does not exist
     * at all.
     */
    private fun ensureWrappingKey(): SecretKey {
        progressListener.invoke("key_store")
        (keyStore.getKey(wrapAlias(), null) as? SecretKey)?.let {
            return it
        }
        // An alias that exists but holds no SecretKey fails here instead of being overwritten.
        check(!keyStore.containsAlias(wrapAlias()))
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(
            KeyGenParameterSpec.Builder(
                wrapAlias(),
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    fun seal(bytes: ByteArray, context: ByteArray): ByteArray {
        // With HEADER at 12 bytes and a 16-byte key id, the plaintext may be at most 266328 − 12 −
        // 16 − 12 − 16 = 266272 bytes. The envelope is always the plaintext length plus 56.
        check(bytes.size <= MAX_ENVELOPE_LENGTH - HEADER.size - fingerprint.size - GCM_IV_LENGTH - GCM_TAG_LENGTH)
        check(context.size <= MAX_AAD_LENGTH)
        // The header and key id are fed as associated data before context, and open uses the same
        // order. The same context must be passed to open.
        val header = HEADER + fingerprint
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, aesKey)
        cipher.updateAAD(header)
        cipher.updateAAD(context)
        // Output layout: HEADER | key id (16) | IV (12) | ciphertext with 16-byte tag. The IV is
        // chosen by the cipher on each call.
        return header + cipher.iv + cipher.doFinal(bytes)
    }

    fun open(bytes: ByteArray, context: ByteArray): ByteArray {
        // 28 bytes is the smallest legacy envelope, an IV plus a tag. Longer minimums for new
        // envelopes are checked after the header test.
        check(
            bytes.size in GCM_IV_LENGTH + GCM_TAG_LENGTH..
                MAX_ENVELOPE_LENGTH &&
                context.size <= MAX_AAD_LENGTH
        )
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // g_2.hasSealedHeader decides the branch. requiresRewrap uses the same test, so it reports
        // exactly the envelopes that take this branch.
        if (!g_2.hasSealedHeader(bytes)) {
            // Legacy envelope: IV followed by ciphertext under the keystore key.
            cipher.init(
                Cipher.DECRYPT_MODE,
                wrappingKey.value,
                GCMParameterSpec(128, bytes.copyOfRange(0, GCM_IV_LENGTH))
            )
            cipher.updateAAD(context)
            // Only context is associated data here, so legacy envelopes are not bound to a key id.
            return cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.size - GCM_IV_LENGTH)
        }
        val keyId = bytes.copyOfRange(HEADER.size, HEADER.size + fingerprint.size)
        // 56 bytes is the smallest data-key envelope. A different key id means the data key has
        // changed since sealing, and the check fails with that message.
        check(bytes.size >= HEADER.size + fingerprint.size + GCM_IV_LENGTH + GCM_TAG_LENGTH &&
            MessageDigest.isEqual(fingerprint, keyId), {
                "Annotation data key changed; saved notes retained"
            })
        cipher.init(
            Cipher.DECRYPT_MODE,
            aesKey,
            GCMParameterSpec(
                128,
                bytes.copyOfRange(HEADER.size + fingerprint.size, HEADER.size + fingerprint.size + GCM_IV_LENGTH)
            )
        )
        cipher.updateAAD(bytes.copyOfRange(0, HEADER.size + fingerprint.size))
        cipher.updateAAD(context)
        return cipher.doFinal(
            bytes,
            HEADER.size + fingerprint.size + GCM_IV_LENGTH,
            bytes.size - HEADER.size - fingerprint.size - GCM_IV_LENGTH
        )
    }

    /**
     * True for the envelopes that open decrypts with the keystore key instead of the data key.
     */
    fun requiresRewrap(bytes: ByteArray): Boolean =
        !g_2.hasSealedHeader(bytes)

    /**
     * Also called by loadDataKey when restoring key copies fails. Only the first call on an
     * instance writes the warning.
     */
    fun rewrapDeferred() {
        if (!rewrapLogged) {
            rewrapLogged = true
            Log.w("QuanoLorNotes", "annotation_storage_upgrade_deferred")
        }
    }

    companion object {
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_LENGTH = 16
        /**
         * Upper bound on a whole envelope for both seal and open.
         */
        private const val MAX_ENVELOPE_LENGTH = 266328
        private const val MAX_AAD_LENGTH = 4096
        /**
         * 8 magic + 16 key id + 12 IV + 32 key + 16 tag.
         */
        private const val WRAPPED_KEY_LENGTH = 84
        // Octal 0600.
        private const val MODE_OWNER_READ_WRITE = 384
        private const val KEY_FILE_NAME = "data-key.v2.sealed"
        private const val KEY_BACKUP_NAME = "data-key.v2.backup"
        private const val OBJECT_USED_SENTINEL_NAME = "data-key.v2.used"
        private const val KEY_PENDING_PREFIX = ".data-key.v2."
        private const val KEY_PENDING_SUFFIX = ".pending"
        /**
         * Shared by every instance in the process so that setup is serialised no matter which
         * directory or owner is used.
         */
        private val processLock = Any()
        /**
         * Leading bytes of every key file, checked by unwrapDataKey before decrypting.
         */
        private val MAGIC = "STDYKEY2".toByteArray(Charsets.UTF_8)
        // Prefix of envelopes sealed with the account data key.
        private val HEADER = byteArrayOf(
            0x53,
            0x54,
            0x44,
            0x59,
            0x41,
            0x45,
            0x41,
            0x44,
            0x32,
            0x00,
            0x00,
            0x01
        )
    }
}
