/*
 * Holds an int kind, in a public field, as a buffer-preservation strategy. Its companion gathers
 * unrelated static helpers that keep no state. They check that a descriptor is a regular file,
 * test whether bytes begin with the sealed-envelope header, and build a one-stream config from a
 * format, size and dynamic range.
 */
package io.sentry.util

import android.system.Os
import android.system.OsConstants
import bufferrender.PreservationStrategy
import capture.CaptureSize
import capture.DynamicRange
import capture.StreamConfig
import capture.StreamFormat
import java.io.FileDescriptor

/**
 * R8-merged helper class with two roles: an instance is a buffer-preservation strategy of the
 * given [kind] (the bundled graphics library's), and its statics are the annotation cipher's file
 * and envelope checks and the camera library's stream config.
 */
class g_2(@JvmField val kind: Int) : PreservationStrategy {
    /**
     * hasSealedHeader returns false for an array shorter than the header instead of throwing. It
     * compares only the leading bytes, so any payload may follow.
     */
    companion object {
        // Prefix of envelopes sealed with an account data key.
        private val SEALED_HEADER = byteArrayOf(0x53, 0x54, 0x44, 0x59, 0x41, 0x45, 0x41, 0x44, 0x32, 0x00, 0x00, 0x01)

        /** Refuses anything but a regular file. */
        @JvmStatic
        fun requireRegularFile(fd: FileDescriptor) {
            // Os.fstat reads the mode of the open descriptor itself, so the check covers what was
            // actually opened. A directory, pipe, socket or device fails check with an
            // IllegalStateException carrying the message. A failing fstat throws ErrnoException.
            check(OsConstants.S_ISREG(Os.fstat(fd).st_mode)) { "Annotation key file is not a regular file" }
        }

        /** Whether the bytes start with the sealed-envelope header. */
        @JvmStatic
        fun hasSealedHeader(bytes: ByteArray): Boolean =
            bytes.size >= SEALED_HEADER.size && bytes.copyOf(SEALED_HEADER.size).contentEquals(SEALED_HEADER)

        /** CameraX's stream config of the bundled camera library: one stream of [format], [size] and [range]. */
        @JvmStatic
        fun streamConfig(format: StreamFormat, size: CaptureSize, range: DynamicRange): StreamConfig = StreamConfig(format, size, range)
    }
}
