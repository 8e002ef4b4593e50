// Stands in for the device keystore (the "AndroidKeyStore" JCA provider) under Robolectric, which has
// none. Keys are real random AES keys held as plain SecretKeySpecs in one in-memory map for the whole
// process (every KeyStore.getInstance sees the same keys), so the JDK's own "AES/GCM/NoPadding"
// Cipher uses them. Call AndroidKeyStoreProvider.install() before the code under test.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreProvider private constructor() :
    Provider(NAME, "1.0", "In-memory stand-in for AndroidKeyStore (Robolectric)") {
    init {
        putService(Service(this, "KeyStore", NAME, Store::class.java.name, null, null))
        putService(Service(this, "KeyGenerator", "AES", AesGenerator::class.java.name, null, null))
    }

    /** KeyStore "AndroidKeyStore": secret-key entries only, load(null) is all the loading there is. */
    class Store : KeyStoreSpi() {
        /**
         * The stream is ignored here, whereas the platform's AndroidKeyStore throws
         * IllegalArgumentException when load is given a non-null InputStream.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore cannot be stored")
        /**
         * The key comes back as a SecretKeySpec whose getEncoded gives the raw key bytes, unlike
         * the platform, whose keystore keys give null there.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.created?.let(::Date)
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            if (key !is SecretKey) throw KeyStoreException("This stand-in holds secret keys only")
            keys[alias] = Entry(key)
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw KeyStoreException("Encoded key entries are not supported")
        /**
         * The platform's AndroidKeyStore accepts trusted certificate entries, but here any
         * certificate entry throws.
         */
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("Certificate entries are not supported")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    /**
     * KeyGenerator "AES" of "AndroidKeyStore": init takes a KeyGenParameterSpec (key size from it,
     * 256 if unset); generateKey stores the key under the spec's alias, replacing any old one.
     * setRandomizedEncryptionRequired(true) needs nothing here: the JDK cipher picks a random IV
     * when ENCRYPT_MODE is initialised without one. Purposes, block modes and paddings are not
     * enforced.
     */
    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom? = null

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("Cannot initialize without a KeyGenParameterSpec parameter")
        override fun engineInit(keysize: Int, random: SecureRandom?) =
            throw UnsupportedOperationException("Use init(KeyGenParameterSpec) for AndroidKeyStore keys")
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("AndroidKeyStore AES needs a KeyGenParameterSpec")
            if (spec.keySize != -1 && spec.keySize !in setOf(128, 192, 256)) {
                throw InvalidAlgorithmParameterException("Unsupported AES key size: ${spec.keySize}")
            }
            this.spec = spec
            this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "Not initialized" }
            val jdk = KeyGenerator.getInstance("AES")
            // With no size in the spec this uses 256, whereas the platform's AES generator
            // defaults to 128.
            jdk.init(if (spec.keySize == -1) 256 else spec.keySize, random ?: SecureRandom())
            val key = SecretKeySpec(jdk.generateKey().encoded, "AES")
            keys[spec.keystoreAlias] = Entry(key)
            return key
        }
    }

    private class Entry(val key: SecretKey, val created: Long = System.currentTimeMillis())

    companion object {
        const val NAME = "AndroidKeyStore"
        private val keys = ConcurrentHashMap<String, Entry>()

        /** Adds the provider once; later calls do nothing. */
        @JvmStatic
        @Synchronized
        fun install() {
            val current = Security.getProvider(NAME)
            if (current is AndroidKeyStoreProvider) return
            // One registered from another Robolectric sandbox (another class loader, so other
            // android.* classes) would not accept this sandbox's KeyGenParameterSpec: replace it.
            if (current != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreProvider())
        }
    }
}
