// Stand-ins for play-services FIDO U2F's parcelable types (com.google.android.gms.fido.u2f.api.common): only the
// members this project calls, as plain values named after parcel.creators.ParcelCreator's reads. The types
// ParcelCreator reads are read by it (RegisteredKey is its type 2); KeyHandle, ChannelIdValue and RegisterRequest,
// which it only nests, are plain here: one byte array, one string, one byte array.
@file:Suppress("UNCHECKED_CAST")

package com.google.android.gms.fido.u2f.api.common

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import parcel.creators.ParcelCreator

class KeyHandle(val bytes: ByteArray?) {
    companion object {
        @JvmField
        val CREATOR = plainCreator { KeyHandle(it.createByteArray()) }
    }
}

class ChannelIdValue(val value: String?) {
    companion object {
        @JvmField
        val CREATOR = plainCreator { ChannelIdValue(it.readString()) }
    }
}

class RegisterRequest(val bytes: ByteArray?) {
    companion object {
        @JvmField
        val CREATOR = plainCreator { RegisterRequest(it.createByteArray()) }
    }
}

class RegisteredKey(val keyHandle: KeyHandle?, val challengeValue: String?, val appId: String?) {
    companion object {
        @JvmField
        val CREATOR = ParcelCreator(2) as Parcelable.Creator<RegisteredKey>
    }
}

class RegisterRequestParams(
    val requestId: Int?,
    val timeoutSeconds: Double?,
    val appId: Uri?,
    val registerRequests: List<RegisterRequest>?,
    val registeredKeys: List<RegisteredKey>?,
    val channelIdValue: ChannelIdValue?,
    val displayHint: String?,
)

class RegisterResponseData(val registrationData: ByteArray?, val protocolVersion: String?, val clientDataString: String?)

class SignRequestParams(
    val requestId: Int?,
    val timeoutSeconds: Double?,
    val appId: Uri?,
    val defaultSignChallenge: ByteArray?,
    val registeredKeys: List<RegisteredKey>?,
    val channelIdValue: ChannelIdValue?,
    val displayHint: String?,
)

class SignResponseData(val keyHandle: ByteArray?, val signatureData: ByteArray?, val clientDataString: String?, val application: ByteArray?)

/**
 * This stub reads the raw value straight from the parcel with no SafeParcelable header, while the
 * play-services U2F types parcel themselves as SafeParcelable.
 */
private inline fun <reified T> plainCreator(crossinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T = read(parcel)

    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
