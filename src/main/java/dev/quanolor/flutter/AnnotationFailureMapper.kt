/*
 * Turns an exception into a small map of fixed string codes that describe an annotation storage or
 * preparation failure. describeFailure does the core work: it finds a class name and a reason from
 * the cause chain or the exact message, and it finds an optional storage diagnostic from an
 * ErrnoException in the chain. methodFailure and stageFailure both call it with a phase and add
 * "operation" and "stage" entries for the callers they recognise. Exception messages are only
 * compared against known strings and never copied into the result.
 */
package dev.quanolor.flutter

object AnnotationFailureMapper {
    /**
     * Keys are the method names passed to methodFailure, and each value becomes the "stage" entry;
     * a method not listed here gets no "operation" or "stage" entry.
     */
    val operationNames = mapOf(
        "readAnnotationObject" to "object_read",
        "containsAnnotationObject" to "object_contains",
        "importAnnotationObject" to "object_import",
        "importAnnotationObjectBatch" to "object_batch_import",
        "pinAnnotationCandidate" to "candidate_pin",
        "reconcileAnnotationCandidates" to "candidate_reconcile",
        "validateAnnotationCandidate" to "candidate_validate",
        "readObjectSyncJournal" to "journal_read",
        "writeObjectSyncJournal" to "journal_write",
        "readLegacyCheckpoint" to "legacy_checkpoint_read",
        "readLegacySyncJournal" to "legacy_journal_read",
        "writeLegacySyncJournal" to "legacy_journal_write",
        "retainLegacyRecovery" to "legacy_recovery_retain",
        "retainRecoveriesFrom" to "recovery_retain",
    )

    @JvmStatic
    fun methodFailure(method: String, failure: Exception): Map<String, Any> {
        // An unknown method still gets the plain description with phase "none", so callers always
        // receive a map.
        val operation = operationNames[method] ?: return describeFailure("none", failure)
        // Messages must match exactly, and only the outer failure's message is checked, not the
        // messages of its causes.
        val diagnostic = when (failure.message) {
            "Storage operation budget exceeded" -> "object_storage_busy"
            "Annotation access changed" -> "object_session_changed"
            "Annotation storage session changed" -> "object_session_changed"
            "Annotation access suspended" -> "object_access_suspended"
            "Annotation storage is unavailable" -> "object_session_unavailable"
            else -> null
        }
        // With Map plus, entries on the right replace earlier ones, so a diagnostic chosen here
        // overwrites any errno diagnostic from describeFailure; for example, "Annotation access
        // suspended" wrapping an ErrnoException reports "object_access_suspended".
        return describeFailure("none", failure) +
            mapOf("operation" to "object_io", "stage" to operation) +
            if (diagnostic == null) emptyMap() else mapOf("diagnostic" to diagnostic)
    }

    @JvmStatic
    fun describeFailure(phase: String, failure: Exception): Map<String, Any> {
        // The sequence starts with the failure itself, so take(6) looks at it and at most five
        // causes, which also bounds the walk.
        val chain = generateSequence(failure as Throwable?) { it.cause }.take(6)
        // Classes are matched by simple name, so a class with one of these names from any package
        // counts; an IOException caused by an AEADBadTagException is reported as
        // "AEADBadTagException".
        val classified = chain.firstOrNull { it.javaClass.simpleName in setOf(
            "AEADBadTagException",
            "BadPaddingException",
            "KeyStoreException",
            "UnrecoverableKeyException",
            "KeyPermanentlyInvalidatedException",
            "AndroidKeyStoreException",
        ) } ?: failure
        val name = classified.javaClass.simpleName
        // Branches are tried in order and the first match wins; name tests use the classified
        // throwable, while message tests use the outer failure.
        val reason = when {
            name == "AEADBadTagException" || name == "BadPaddingException" -> "local_crypto_auth"
            name == "KeyPermanentlyInvalidatedException" ||
                name == "AndroidKeyStoreException" ||
                name == "KeyStoreException" ||
                name == "UnrecoverableKeyException" -> "local_key"
            // These name tests match only when the outer failure itself has that exact class name
            // and no crypto or key class was found in its chain; subclasses with other names fall
            // through.
            name == "IOException" || name == "FileNotFoundException" || name == "ErrnoException" ||
                name == "SecurityException" || failure.message == "Cannot create encrypted annotation directory" ||
                failure.message == "Annotation storage I/O failed; existing notes were retained" -> "local_storage"
            failure.message == "This document is already open" -> "duplicate_session"
            failure.message == "Legacy ink extends outside the visible page" ||
                failure.message == "Invalid legacy line" ||
                failure.message == "Invalid legacy shape rectangle" ||
                failure.message == "Invalid legacy ink record" ||
                failure.message == "Unsupported skewed legacy highlight" -> "legacy_import"
            failure.message == "PDF page limit" || failure.message == "Byte limit exceeded" ->
                "memory_limit"
            failure.message == "Session page geometry mismatch" ||
                failure.message == "Source page geometry mismatch" -> "snapshot_geometry"
            failure.message == "Annotation snapshot checksum mismatch" ||
                failure.message == "Drawing session checksum mismatch" -> "snapshot_integrity"
            failure.message == "Annotation legacy key unavailable; saved notes retained" ||
                failure.message == "Annotation data key unavailable; saved notes retained" ||
                failure.message == "Annotation wrapping key unavailable; saved notes retained" ->
                "local_key"
            failure.message == "Cannot read PDF page" || failure.message == "Cannot open PDF source" ->
                "pdf_open"
            failure.message == "These drawings belong to a different PDF" -> "snapshot_source"
            failure.message == "Invalid sealed annotation record" -> "local_crypto_auth"
            failure.message == "Unsupported drawing session format" ||
                failure.message == "Unsupported drawing session version" ||
                failure.message == "Session page count mismatch" -> "snapshot_format"
            failure.message == "Invalid PDF geometry" -> "pdf_geometry"
            else -> "unknown"
        }
        // This search is separate from the classification, so a key error can still carry a
        // storage diagnostic when an ErrnoException also sits in the chain.
        val errno = chain
            .filterIsInstance<android.system.ErrnoException>()
            .firstOrNull()
        val diagnostic = errno?.let { item ->
            val operation = item.message
                ?.substringBefore(" failed: ")
                ?.takeIf { it in setOf(
                    "open", "read", "write", "fsync", "fstat", "lstat", "mkdir", "chmod", "close", "fcntl",
                ) }
                ?: "other"
            // Unlisted codes become "other"; for example, a write that fails with ENOSPC yields
            // "storage_write_enospc".
            val code = when (item.errno) {
                android.system.OsConstants.EACCES -> "eacces"
                android.system.OsConstants.EPERM -> "eperm"
                android.system.OsConstants.ENOENT -> "enoent"
                android.system.OsConstants.EEXIST -> "eexist"
                android.system.OsConstants.ENOSPC -> "enospc"
                android.system.OsConstants.EIO -> "eio"
                android.system.OsConstants.EINVAL -> "einval"
                android.system.OsConstants.EBADF -> "ebadf"
                android.system.OsConstants.EMFILE -> "emfile"
                android.system.OsConstants.ENFILE -> "enfile"
                android.system.OsConstants.EROFS -> "erofs"
                android.system.OsConstants.ELOOP -> "eloop"
                android.system.OsConstants.ENOTDIR -> "enotdir"
                android.system.OsConstants.EISDIR -> "eisdir"
                android.system.OsConstants.EAGAIN -> "eagain"
                android.system.OsConstants.ENOTSUP -> "enotsup"
                else -> "other"
            }
            "storage_${operation}_$code"
        }
        // "phase", "exception" and "reason" are always present, while "diagnostic" appears only
        // when an ErrnoException was found.
        return mapOf("phase" to phase, "exception" to name, "reason" to reason) +
            if (diagnostic == null) emptyMap() else mapOf("diagnostic" to diagnostic)
    }

    @JvmStatic
    fun stageFailure(stage: String, failure: Exception): Map<String, Any> {
        // This is null for any other stage, so those stages get phase "annotation_prepare" and no
        // extra entries.
        val localSaveStage = stage.takeIf {
            it == "snapshot_encode" || it == "object_checkpoint" || it == "recovery_write"
        }
        // Only "recovery_write" changes the phase to "local_recovery"; the other two local-save
        // stages keep "annotation_prepare".
        return describeFailure(
            if (localSaveStage == "recovery_write") "local_recovery" else "annotation_prepare",
            failure,
        ) + if (localSaveStage == null) emptyMap() else mapOf(
            "operation" to "local_save",
            "stage" to localSaveStage,
        )
    }
}
