/*
 * Keeps small encrypted records for one document revision in atomic files, sealed with AES-GCM
 * under an Android Keystore key held per document. writeRecord and readRecord share one record
 * layout: a version byte 1, then the IV, which reading takes from bytes 1 to 12, then the
 * ciphertext with its tag. Associated data binds each record to its document, identity and record
 * prefix. The recovery and sync journal helpers build on these two methods, and two companion
 * locks serialize keystore access and file access across all instances.
 */
package dev.quanolor.flutter

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import digest.toHex
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SealedAnnotationStore(
    context: Context,
    documentId: String,
    revisionId: String,
    sourceHash: String,
    variant: String?
) {
    val documentDigest = documentId.toByteArray(Charsets.UTF_8).toHex()
    // Length-prefixed identity, with the recovery variant appended only when present.
    val identityDigest = (
        "${documentId.length}:$documentId:${revisionId.length}:$revisionId:$sourceHash" +
            (variant?.let { ":recovery:$it" } ?: "")
        ).toByteArray(Charsets.UTF_8).toHex()
    /**
     * The folder is created at construction, which throws if it cannot be made.
     */
    val directory: File = File(context.noBackupFilesDir, "study_pdf/$documentDigest").apply {
        if (!isDirectory && !mkdirs()) {
            throw IllegalStateException("Cannot create encrypted annotation directory")
        }
    }

    /**
     * Returns the existing key for this document's alias or generates a new AES-GCM key, and the
     * lock stops two threads from generating the same alias at once. Every revision and variant of
     * a document shares this key, while associated data keeps their records apart.
     */
    fun loadOrCreateKey(): SecretKey = synchronized(KEYSTORE_LOCK) {
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val alias = "QuanoLor.annotations.$documentDigest"
        (store.getKey(alias, null) as? SecretKey) ?: KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            .apply {
                init(
                    KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(true)
                        .build()
                )
            }
            .generateKey()
    }

    fun hasRecovery(): Boolean = synchronized(FILE_LOCK) {
        val file = getFile("recovery")
        // AtomicFile can leave only the .bak file after an interrupted write, and openRead
        // restores from it, so either file counts as a record.
        file.baseFile.exists() || File(file.baseFile.path + ".bak").exists()
    }

    fun readRecord(limit: Int, prefix: String): ByteArray? = synchronized(FILE_LOCK) {
        val file = getFile(prefix)
        if (!file.baseFile.exists() && !File(file.baseFile.path + ".bak").exists()) return@synchronized null
        val stored = file.openRead().use { input ->
            // Record header and tag may add up to 64 bytes on top of the payload limit.
            val storedLimit = limit + 64
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(16384)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // The check runs on each chunk before it is buffered, so an oversized file fails
                // without being read whole.
                if (read > storedLimit - output.size()) {
                    throw IllegalStateException("Byte limit exceeded")
                }
                output.write(buffer, 0, read)
            }
            val bytes = output.toByteArray()
            // 29 is the smallest valid record: 1 version byte, 12 IV bytes and a 16-byte tag with
            // an empty payload.
            if (bytes.size < 29 || bytes[0] != 1.toByte()) {
                throw IllegalStateException("Invalid sealed annotation record")
            }
            bytes
        }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            loadOrCreateKey(),
            GCMParameterSpec(128, stored.slice(1..12).toByteArray())
        )
        // The associated data must match what writeRecord used, so a record moved to another
        // identity or prefix fails tag verification in doFinal.
        cipher.updateAAD(associatedData(prefix))
        val bytes = cipher.doFinal(stored, 13, stored.size - 13)
        check(bytes.size <= limit)
        bytes
    }

    fun writeRecord(limit: Int, prefix: String, bytes: ByteArray) = synchronized(FILE_LOCK) {
        check(bytes.isNotEmpty() && bytes.size <= limit)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed in; the key requires randomized encryption, so the cipher makes one,
        // which is read back from cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, loadOrCreateKey())
        cipher.updateAAD(associatedData(prefix))
        val data = byteArrayOf(1) + cipher.iv + cipher.doFinal(bytes)
        val file = getFile(prefix)
        // finishWrite replaces the old file only after a full write; on failure failWrite discards
        // the new data and the previous record stays readable.
        val output = file.startWrite()
        try {
            output.write(data)
            file.finishWrite(output)
        } catch (error: Exception) {
            file.failWrite(output)
            throw error
        }
    }

    /**
     * The first 8 bytes are a big-endian long and the rest is the payload, so a record must be
     * longer than 8 bytes. The limit is 16,777,216 plus those 8 bytes.
     */
    fun readRecovery(): Pair<Long, ByteArray>? = readRecord(16_777_224, "recovery")
        ?.also { check(it.size > 8) }
        ?.let { ByteBuffer.wrap(it, 0, 8).long to it.slice(8 until it.size).toByteArray() }

    fun readSyncJournal(): Map<String, Any?> {
        val bytes = readRecord(41_943_040, "sync")
        return mapOf(
            "digest" to bytes?.toHex(),
            "bytes" to bytes
        )
    }

    /**
     * Compare-then-write under FILE_LOCK, which readRecord and writeRecord re-enter because Java
     * monitors are reentrant. A null expectedDigest matches only when no sync record exists. Locks
     * are taken in the order FILE_LOCK then KEYSTORE_LOCK.
     */
    fun writeSyncJournal(expectedDigest: String?, bytes: ByteArray): String = synchronized(FILE_LOCK) {
        check(bytes.isNotEmpty() && bytes.size <= 41_943_040)
        val digest = readRecord(41_943_040, "sync")?.toHex()
        if (digest != expectedDigest) throw JournalChangedException()
        writeRecord(41_943_040, "sync", bytes)
        bytes.toHex()
    }

    fun associatedData(prefix: String) =
        "QuanoLor Android v1:$documentDigest:$identityDigest:$prefix"
            .toByteArray(Charsets.UTF_8)

    fun getFile(prefix: String) = AtomicFile(
        File(
            directory,
            "$identityDigest.$prefix.sealed"
        )
    )

    companion object {
        val KEYSTORE_LOCK = Object()
        val FILE_LOCK = Object()
    }
}
