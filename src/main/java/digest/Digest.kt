package digest

import java.security.MessageDigest

/** SHA-256 of the bytes as 64 lowercase hex characters. */
fun ByteArray.toHex(): String =
    MessageDigest.getInstance("SHA-256").digest(this).joinToString("") { "%02x".format(it) }
