// Stand-ins for play-services Identity Credentials' parcelable types (com.google.android.gms.identitycredentials):
// only the members this project calls, as plain values named after parcel.creators.ParcelCreator's reads; the
// CREATORs of the types it nests are its own types 14, 15 and 16. ClearCredentialStateRequest has its own file.
@file:Suppress("UNCHECKED_CAST")

package com.google.android.gms.identitycredentials

import android.app.PendingIntent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.ResultReceiver
import parcel.creators.ParcelCreator

/**
 * These stubs are plain values with no CREATOR or parcel writing, while the play-services types
 * are SafeParcelable.
 */
class CallingAppInfoParcelable(val packageName: String, val origin: String?, val signatures: List<ByteArray>)

class ClearCreationOptionsResponse(val pending: Boolean)

class ClearCredentialStateResponse

class ClearExportRequest(val credentialIdsToDelete: List<String>?, val onDeviceRequest: Boolean)

class ClearExportResponse(val success: Boolean)

class ClearRegistryResponse(val success: Boolean)

class CreateCredentialHandle(val pendingIntent: PendingIntent?, val response: CreateCredentialResponse?)

class CreateCredentialRequest(
    val type: String?,
    val credentialData: Bundle?,
    val candidateQueryData: Bundle?,
    val origin: String?,
    val requestJson: String?,
    val resultReceiver: ResultReceiver?,
)

class CreateCredentialResponse(val data: Bundle?, val type: String?) {
    companion object {
        @JvmField
        val CREATOR = ParcelCreator(14) as Parcelable.Creator<CreateCredentialResponse>
    }
}

class Credential(val data: Bundle?, val type: String?) {
    companion object {
        @JvmField
        val CREATOR = ParcelCreator(15) as Parcelable.Creator<Credential>
    }
}

class CredentialOption(
    val type: String?,
    val credentialRetrievalData: Bundle?,
    val candidateQueryData: Bundle?,
    val requestMatcher: String?,
    val requestType: String?,
    val protocolType: String?,
) {
    companion object {
        @JvmField
        val CREATOR = ParcelCreator(16) as Parcelable.Creator<CredentialOption>
    }
}

class CredentialTransferCapabilities(val data: Bundle?)

class ExportCredentialsToDeviceSetupRequest(val uri: Uri?, val requestData: Bundle?)

class ExportCredentialsToDeviceSetupResponse(val data: Bundle?)

class GetCredentialRequest(
    val credentialOptions: List<CredentialOption>?,
    val data: Bundle?,
    val origin: String?,
    val resultReceiver: ResultReceiver?,
)

class GetCredentialResponse(val credential: Credential?)

class GetCredentialTransferCapabilitiesRequest(val data: Bundle?)

class ImportCredentialsForDeviceSetupRequest(val requestJson: String?, val uri: Uri?, val requestData: Bundle?)

class ImportCredentialsForDeviceSetupResponse(val data: Bundle?)

class ImportCredentialsRequest(val requestJson: String?, val uri: Uri?)

class ImportCredentialsResponse(val requestId4: String?)

class PendingGetCredentialHandle(val pendingIntent: PendingIntent?)

class PendingImportCredentialsHandle(val pendingIntent: PendingIntent?)

class RegisterCreationOptionsRequest(
    val createOptions: ByteArray?,
    val matcher: ByteArray?,
    val type: String?,
    val id: String?,
    val fulfillmentActionName: String?,
)
