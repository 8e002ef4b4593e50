/*
 * Rebuilds FIDO U2F and identity-credential value objects from parcel data and allocates typed
 * arrays for them. The integer given at construction picks the target class for one creator
 * instance. createFromParcel and newArray both switch on that integer. Both map 0 through 28 to
 * the same classes and every other value to RegisterCreationOptionsRequest, so the two tables must
 * change together. Apart from case 5, each branch reads a framed record: ParcelReader.readHeader
 * yields an end position, a loop reads one header int per field and dispatches on its low 16 bits,
 * and ParcelReader.finishHeader is called with that end after the loop. Fields may arrive in any
 * order; absent ones keep their starting values, and the class constructor then receives whatever
 * was collected.
 */
package parcel.creators

import android.app.PendingIntent
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver

import com.google.android.gms.fido.u2f.api.common.ChannelIdValue
import com.google.android.gms.fido.u2f.api.common.KeyHandle
import com.google.android.gms.fido.u2f.api.common.RegisterRequest
import com.google.android.gms.fido.u2f.api.common.RegisterRequestParams
import com.google.android.gms.fido.u2f.api.common.RegisterResponseData
import com.google.android.gms.fido.u2f.api.common.RegisteredKey
import com.google.android.gms.fido.u2f.api.common.SignRequestParams
import com.google.android.gms.fido.u2f.api.common.SignResponseData
import com.google.android.gms.identitycredentials.CallingAppInfoParcelable
import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse
import com.google.android.gms.identitycredentials.ClearCredentialStateRequest
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse
import com.google.android.gms.identitycredentials.ClearExportRequest
import com.google.android.gms.identitycredentials.ClearExportResponse
import com.google.android.gms.identitycredentials.ClearRegistryResponse
import com.google.android.gms.identitycredentials.CreateCredentialHandle
import com.google.android.gms.identitycredentials.CreateCredentialRequest
import com.google.android.gms.identitycredentials.CreateCredentialResponse
import com.google.android.gms.identitycredentials.Credential
import com.google.android.gms.identitycredentials.CredentialOption
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupRequest
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse
import com.google.android.gms.identitycredentials.GetCredentialRequest
import com.google.android.gms.identitycredentials.GetCredentialResponse
import com.google.android.gms.identitycredentials.GetCredentialTransferCapabilitiesRequest
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupRequest
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse
import com.google.android.gms.identitycredentials.ImportCredentialsRequest
import com.google.android.gms.identitycredentials.ImportCredentialsResponse
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle
import com.google.android.gms.identitycredentials.RegisterCreationOptionsRequest

import parcel.ParcelReader

/**
 * One creator for several parcelable types; [type] selects which one is read or allocated.
 */
class ParcelCreator(@JvmField val type: Int) : Parcelable.Creator<Any?> {
    /**
     * Reads one object of the class chosen by type, starting at the parcel's current position. The
     * result is typed Any? because the branches build unrelated classes. Case 5 is the only branch
     * that can deliberately return null instead of an object.
     */
    override fun createFromParcel(parcel: Parcel): Any? {
        // The branch numbers here must match those in newArray. Any value outside 0 to 28,
        // negative values included, falls into the final else branch.
        return when (type) {
            0 -> {
                // Every field variable starts null, so a record that omits a field passes null for
                // it to the constructor instead of failing.
                var requestId: Int? = null
                var timeoutSeconds: Double? = null
                var appId: Uri? = null
                var registerRequests: ArrayList<RegisterRequest>? = null
                var registeredKeys: ArrayList<RegisteredKey>? = null
                var channelIdValue: ChannelIdValue? = null
                // readHeader runs before any field is read. Its result, the position where this
                // record ends, bounds the loop below and is handed back to finishHeader
                // afterwards.
                val end = ParcelReader.readHeader(parcel)
                var displayHint: String? = null
                // The loop stops once the read position reaches end. It depends on every branch,
                // the skip branch included, moving dataPosition forward; a branch that read
                // nothing would leave the loop spinning.
                while (parcel.dataPosition() < end) {
                    // Each field begins with one header int, which is passed on unchanged to the
                    // reader call for that field.
                    val header = parcel.readInt()
                    // Only the low 16 bits pick the field. For example, a header of 0x00080003
                    // masks to 3 and selects the timeoutSeconds branch, whatever the upper 16 bits
                    // hold.
                    when ((header and 0xFFFF).toChar()) {
                        '\u0002' -> {
                            // requestId is an Int?, so a record without field 2 leaves it null
                            // rather than 0, and the constructor can tell the two apart.
                            requestId = ParcelReader.readInteger(header, parcel)
                        }
                        '\u0003' -> {
                            timeoutSeconds = ParcelReader.readDouble(header, parcel)
                        }
                        '\u0004' -> {
                            // The cast to the nullable Uri? lets a null result through without an
                            // exception. A value of any other class would throw ClassCastException
                            // here.
                            appId = ParcelReader.readParcelable(parcel, header, Uri.CREATOR) as Uri?
                        }
                        '\u0005' -> {
                            // The list is built with RegisterRequest.CREATOR, so each element is
                            // decoded by that class's own creator rather than by this one.
                            registerRequests =
                                ParcelReader.readTypedList(parcel, header, RegisterRequest.CREATOR)
                        }
                        '\u0006' -> {
                            registeredKeys =
                                ParcelReader.readTypedList(parcel, header, RegisteredKey.CREATOR)
                        }
                        '\u0007' -> {
                            channelIdValue =
                                ParcelReader.readParcelable(parcel, header, ChannelIdValue.CREATOR) as ChannelIdValue?
                        }
                        '\b' -> {
                            displayHint = ParcelReader.readString(header, parcel)
                        }
                        else -> {
                            // Ids this branch does not handle, such as 1 or anything above 8, are
                            // passed to skipUnknownField. The loop relies on that call to move
                            // past them so the remaining fields can still be read.
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                // finishHeader receives the same end value that readHeader returned, and it runs
                // only after the loop has stopped, before the object is built.
                ParcelReader.finishHeader(end, parcel)
                // Arguments follow field ids 2 to 8 in order, so field 2 maps to the first
                // parameter and field 8 to the last.
                RegisterRequestParams(
                    requestId,
                    timeoutSeconds,
                    appId,
                    registerRequests,
                    registeredKeys,
                    channelIdValue,
                    displayHint
                )
            }
            // This record has three fields with ids 2 to 4: one byte array and two strings. An
            // id-1 field, if present, is skipped like any other unknown id.
            1 -> {
                var registrationData: ByteArray? = null
                val end = ParcelReader.readHeader(parcel)
                var protocolVersion: String? = null
                var clientDataString: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0002' -> {
                            registrationData = ParcelReader.readByteArray(header, parcel)
                        }
                        '\u0003' -> {
                            protocolVersion = ParcelReader.readString(header, parcel)
                        }
                        '\u0004' -> {
                            clientDataString = ParcelReader.readString(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // Arguments follow field ids 2, 3 and 4 in order, and any missing field arrives as
                // null.
                RegisterResponseData(registrationData, protocolVersion, clientDataString)
            }
            2 -> {
                // The key handle is a nested parcelable decoded by KeyHandle.CREATOR, while the
                // challenge and app id are plain strings. Here appId is a String, unlike the Uri
                // appId read in cases 0 and 3.
                var keyHandle: KeyHandle? = null
                val end = ParcelReader.readHeader(parcel)
                var challengeValue: String? = null
                var appId: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0002' -> {
                            keyHandle = ParcelReader.readParcelable(parcel, header, KeyHandle.CREATOR) as KeyHandle?
                        }
                        '\u0003' -> {
                            challengeValue = ParcelReader.readString(header, parcel)
                        }
                        '\u0004' -> {
                            appId = ParcelReader.readString(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                RegisteredKey(keyHandle, challengeValue, appId)
            }
            3 -> {
                // Field 5 (defaultSignChallenge) precedes field 6 (registeredKeys) in the parcel, and the
                // constructor call below keeps that order.
                val end = ParcelReader.readHeader(parcel)
                // The field ids match case 0 except for field 5, which here is a byte array read
                // with readByteArray instead of a list of RegisterRequest. The other ids decode
                // the same way.
                var requestId: Int? = null
                var timeoutSeconds: Double? = null
                var appId: Uri? = null
                var registeredKeys: ArrayList<RegisteredKey>? = null
                var channelIdValue: ChannelIdValue? = null
                var displayHint: String? = null
                var defaultSignChallenge: ByteArray? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0002' -> {
                            requestId = ParcelReader.readInteger(header, parcel)
                        }
                        '\u0003' -> {
                            timeoutSeconds = ParcelReader.readDouble(header, parcel)
                        }
                        '\u0004' -> {
                            appId = ParcelReader.readParcelable(parcel, header, Uri.CREATOR) as Uri?
                        }
                        '\u0005' -> {
                            defaultSignChallenge = ParcelReader.readByteArray(header, parcel)
                        }
                        '\u0006' -> {
                            registeredKeys =
                                ParcelReader.readTypedList(parcel, header, RegisteredKey.CREATOR)
                        }
                        '\u0007' -> {
                            channelIdValue =
                                ParcelReader.readParcelable(parcel, header, ChannelIdValue.CREATOR) as ChannelIdValue?
                        }
                        '\b' -> {
                            displayHint = ParcelReader.readString(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                SignRequestParams(
                    requestId,
                    timeoutSeconds,
                    appId,
                    defaultSignChallenge,
                    registeredKeys,
                    channelIdValue,
                    displayHint
                )
            }
            4 -> {
                val end = ParcelReader.readHeader(parcel)
                var keyHandle: ByteArray? = null
                var clientDataString: String? = null
                var signatureData: ByteArray? = null
                var application: ByteArray? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0002' -> {
                            // Fields 2, 4 and 5 are all byte arrays. A wrong id would therefore
                            // not show up as a type error; only the id keeps keyHandle,
                            // signatureData and application apart.
                            keyHandle = ParcelReader.readByteArray(header, parcel)
                        }
                        '\u0003' -> {
                            clientDataString = ParcelReader.readString(header, parcel)
                        }
                        '\u0004' -> {
                            signatureData = ParcelReader.readByteArray(header, parcel)
                        }
                        '\u0005' -> {
                            application = ParcelReader.readByteArray(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // The constructor order is not the field order. It is field 2, then field 4, then
                // field 3, then field 5. signatureData comes second even though it was read third.
                SignResponseData(keyHandle, signatureData, clientDataString, application)
            }
            // Unlike every other branch, this record has no header and no field ids. A string, a
            // count, that many byte arrays and a second string are read in a fixed order, so the
            // data must be laid out in exactly that order.
            5 -> {
                var readInt: Int
                var n: Int
                // This first string must be non-null for an object to be returned at the end.
                val readString = parcel.readString()
                readInt = parcel.readInt()
                // A negative count marks a null list of byte arrays
                var list: ArrayList<ByteArray>? = null
                if (readInt < 0) {
                    list = null
                } else if (readInt == 0) {
                    // A count of 0 gives an empty but non-null list, so the object can still be
                    // built from such a record.
                    list = ArrayList()
                } else {
                    // Each element needs at least its size int, so a count larger than the
                    // remaining bytes can never be satisfied. Rejecting it here also keeps a huge
                    // count from sizing the ArrayList. For example, a count of 500 with 40 bytes
                    // left throws.
                    if (readInt > parcel.dataAvail()) {
                        throw BadParcelableException("Byte array count $readInt exceeds available parcel data")
                    }
                    // The capacity is the already checked count, so the list does not have to grow
                    // during the loop.
                    list = ArrayList(readInt)
                    n = 0
                    while (n < readInt) {
                        val size: Int = parcel.readInt()
                        // The size is checked before allocation. A negative or oversized value
                        // throws BadParcelableException instead of NegativeArraySizeException or a
                        // large allocation. A size exactly equal to dataAvail is still accepted.
                        if (size < 0 || size > parcel.dataAvail()) {
                            throw BadParcelableException("Byte array size $size is out of range")
                        }
                        // A size of 0 gives an empty array, which is still added to the list and
                        // counts toward readInt.
                        val bytes = ByteArray(size)
                        parcel.readByteArray(bytes)
                        list.add(bytes)
                        ++n
                    }
                }
                // The second string is read before the null check below. The parcel position
                // therefore ends after the whole record even when null is returned. This string
                // may itself be null and is passed on unchanged.
                val readString2 = parcel.readString()
                // Null is returned when the first string or the list is missing. For example, a
                // count of -1 gives a null list and so a null result, even with a valid first
                // string.
                if (readString != null && list != null) {
                    CallingAppInfoParcelable(readString, readString2, list)
                } else {
                    null
                }
            }
            // Only field 1, a boolean, is known here. If it is absent, pending stays false rather
            // than null, because the variable is a non-null Boolean.
            6 -> {
                val readHeader = ParcelReader.readHeader(parcel)
                var pending: Boolean = false
                while (parcel.dataPosition() < readHeader) {
                    val readInt = parcel.readInt()
                    when ((readInt and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            pending = ParcelReader.readBoolean(readInt, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(readInt, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(readHeader, parcel)
                ClearCreationOptionsResponse(pending)
            }
            // This record has no known fields, so every field id goes to skipUnknownField.
            // readHeader and finishHeader still bracket the loop, so the parcel position ends at
            // the record's end.
            7 -> {
                val readHeader = ParcelReader.readHeader(parcel)
                while (parcel.dataPosition() < readHeader) {
                    ParcelReader.skipUnknownField(parcel.readInt(), parcel)
                }
                ParcelReader.finishHeader(readHeader, parcel)
                ClearCredentialStateRequest()
            }
            // Same shape as case 7: all fields are skipped and a response with no arguments is
            // built.
            8 -> {
                val readHeader = ParcelReader.readHeader(parcel)
                while (parcel.dataPosition() < readHeader) {
                    ParcelReader.skipUnknownField(parcel.readInt(), parcel)
                }
                ParcelReader.finishHeader(readHeader, parcel)
                ClearCredentialStateResponse()
            }
            9 -> {
                val readHeader = ParcelReader.readHeader(parcel)
                // onDeviceRequest is a non-null Boolean that defaults to false, while the id list
                // stays null when field 2 is absent.
                var onDeviceRequest: Boolean = false
                var credentialIdsToDelete: ArrayList<String>? = null
                while (parcel.dataPosition() < readHeader) {
                    val readInt = parcel.readInt()
                    when ((readInt and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            onDeviceRequest = ParcelReader.readBoolean(readInt, parcel)
                        }
                        '\u0002' -> {
                            credentialIdsToDelete = ParcelReader.readStringList(readInt, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(readInt, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(readHeader, parcel)
                // The constructor takes field 2 before field 1, the reverse of the field id order.
                ClearExportRequest(credentialIdsToDelete, onDeviceRequest)
            }
            10 -> {
                val readHeader = ParcelReader.readHeader(parcel)
                var success: Boolean = false
                while (parcel.dataPosition() < readHeader) {
                    val readInt = parcel.readInt()
                    when ((readInt and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            success = ParcelReader.readBoolean(readInt, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(readInt, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(readHeader, parcel)
                ClearExportResponse(success)
            }
            // Reads exactly as case 10 does, with field 1 as a boolean defaulting to false, but
            // builds a ClearRegistryResponse.
            11 -> {
                val readHeader = ParcelReader.readHeader(parcel)
                var success: Boolean = false
                while (parcel.dataPosition() < readHeader) {
                    val readInt = parcel.readInt()
                    when ((readInt and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            success = ParcelReader.readBoolean(readInt, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(readInt, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(readHeader, parcel)
                ClearRegistryResponse(success)
            }
            // Both fields are nested parcelables, each decoded by its own class's CREATOR. Either
            // may be missing and is then passed as null.
            12 -> {
                val end = ParcelReader.readHeader(parcel)
                var pendingIntent: PendingIntent? = null
                var response: CreateCredentialResponse? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            pendingIntent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR) as PendingIntent?
                        }
                        '\u0002' -> {
                            // Field 2 is decoded with CreateCredentialResponse.CREATOR, which
                            // builds the same class this creator produces for type 14. The nested
                            // value therefore does not go through this instance.
                            response = ParcelReader.readParcelable(parcel, header, CreateCredentialResponse.CREATOR) as CreateCredentialResponse?
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                CreateCredentialHandle(pendingIntent, response)
            }
            13 -> {
                val end = ParcelReader.readHeader(parcel)
                // This local String named type shadows the creator's Int property inside this
                // branch. Any use of type below, up to the constructor call, refers to the string
                // read from field 1.
                var type: String? = null
                var credentialData: Bundle? = null

                var candidateQueryData: Bundle? = null
                var origin: String? = null
                var requestJson: String? = null
                var resultReceiver: ResultReceiver? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            type = ParcelReader.readString(header, parcel)
                        }
                        '\u0002' -> {
                            // Fields 2 and 3 are both Bundles read the same way; only the id tells
                            // credentialData apart from candidateQueryData.
                            credentialData = ParcelReader.readBundle(header, parcel)
                        }
                        '\u0003' -> {
                            candidateQueryData = ParcelReader.readBundle(header, parcel)
                        }
                        '\u0004' -> {
                            origin = ParcelReader.readString(header, parcel)
                        }
                        '\u0005' -> {
                            requestJson = ParcelReader.readString(header, parcel)
                        }
                        '\u0006' -> {
                            resultReceiver =
                                ParcelReader.readParcelable(parcel, header, ResultReceiver.CREATOR) as ResultReceiver?
                        }

                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // Arguments follow field ids 1 to 6 in order.
                CreateCredentialRequest(type, credentialData, candidateQueryData, origin, requestJson, resultReceiver)
            }
            14 -> {
                val end = ParcelReader.readHeader(parcel)
                var type: String? = null
                var data: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            type = ParcelReader.readString(header, parcel)
                        }
                        '\u0002' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // The constructor takes the Bundle from field 2 first and the type string from
                // field 1 second.
                CreateCredentialResponse(data, type)
            }
            // Same fields and ids as case 14, with the same reversed argument order, but the
            // result is a Credential.
            15 -> {
                val end = ParcelReader.readHeader(parcel)
                var type: String? = null
                var data: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            type = ParcelReader.readString(header, parcel)
                        }
                        '\u0002' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                Credential(data, type)
            }
            16 -> {
                val end = ParcelReader.readHeader(parcel)
                var credentialRetrievalData: Bundle? = null
                var requestMatcher: String? = null
                var candidateQueryData: Bundle? = null
                // Unlike the Bundle and matcher fields, these three strings start as empty strings
                // rather than null. A record without fields 1, 5 or 6 therefore passes empty
                // strings for them.
                var type: String? = ""
                var protocolType: String? = ""
                var requestType: String? = ""
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            // As in case 13, this local type shadows the creator's Int property
                            // for the rest of the branch.
                            type = ParcelReader.readString(header, parcel)
                        }
                        '\u0002' -> {
                            credentialRetrievalData = ParcelReader.readBundle(header, parcel)
                        }
                        '\u0003' -> {
                            candidateQueryData = ParcelReader.readBundle(header, parcel)
                        }
                        '\u0004' -> {
                            requestMatcher = ParcelReader.readString(header, parcel)
                        }
                        '\u0005' -> {
                            requestType = ParcelReader.readString(header, parcel)
                        }
                        '\u0006' -> {
                            protocolType = ParcelReader.readString(header, parcel)
                        }

                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // The argument order follows field ids 1 to 6, which differs from the order the
                // variables are declared in.
                CredentialOption(type, credentialRetrievalData, candidateQueryData, requestMatcher, requestType, protocolType)
            }
            // Field 1 holds a single Bundle. With no such field, the object is built with null.
            17 -> {
                val end = ParcelReader.readHeader(parcel)
                var data: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                CredentialTransferCapabilities(data)
            }
            18 -> {
                val end = ParcelReader.readHeader(parcel)
                var requestData: Bundle? = null
                var uri: Uri? = null
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            // Field 1 is the Uri and field 2 the Bundle. That matches the
                            // constructor order, even though requestData is declared first.
                            uri = ParcelReader.readParcelable(parcel, header, Uri.CREATOR) as Uri?
                        }
                        '\u0002' -> {
                            requestData = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                ExportCredentialsToDeviceSetupRequest(uri, requestData)
            }
            // Uses the same single-Bundle layout as cases 17, 22 and 24; only the class built
            // differs.
            19 -> {
                val end = ParcelReader.readHeader(parcel)
                var data: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                ExportCredentialsToDeviceSetupResponse(data)
            }
            // Field 1 is a list whose elements are each decoded by CredentialOption.CREATOR. That
            // builds the same class this creator produces for type 16.
            20 -> {
                val end = ParcelReader.readHeader(parcel)
                var origin: String? = null
                var resultReceiver: ResultReceiver? = null
                var data: Bundle? = null
                var credentialOptions: ArrayList<CredentialOption>? = null
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            credentialOptions =
                                ParcelReader.readTypedList(parcel, header, CredentialOption.CREATOR)
                        }
                        '\u0002' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        '\u0003' -> {
                            origin = ParcelReader.readString(header, parcel)
                        }
                        '\u0004' -> {
                            resultReceiver = ParcelReader.readParcelable(parcel, header, ResultReceiver.CREATOR) as ResultReceiver?
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // Arguments follow field ids 1 to 4 in order.
                GetCredentialRequest(credentialOptions, data, origin, resultReceiver)
            }
            21 -> {
                val end = ParcelReader.readHeader(parcel)
                var credential: Credential? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            // The nested value is read through Credential.CREATOR, and a missing
                            // field 1 yields a response holding null.
                            credential = ParcelReader.readParcelable(parcel, header, Credential.CREATOR) as Credential?
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                GetCredentialResponse(credential)
            }
            22 -> {
                val end = ParcelReader.readHeader(parcel)
                var data: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                GetCredentialTransferCapabilitiesRequest(data)
            }
            // Field 1 is the JSON string, field 2 the Uri and field 3 the Bundle. The constructor
            // takes them in that id order, not in the order the variables are declared.
            23 -> {
                val end = ParcelReader.readHeader(parcel)
                var uri: Uri? = null
                var requestData: Bundle? = null
                var requestJson: String? = null

                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            requestJson = ParcelReader.readString(header, parcel)
                        }
                        '\u0002' -> {
                            uri = ParcelReader.readParcelable(parcel, header, Uri.CREATOR) as Uri?
                        }
                        '\u0003' -> {
                            requestData = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }

                ParcelReader.finishHeader(end, parcel)
                ImportCredentialsForDeviceSetupRequest(requestJson, uri, requestData)
            }
            24 -> {
                val end = ParcelReader.readHeader(parcel)
                var data: Bundle? = null
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            data = ParcelReader.readBundle(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                ImportCredentialsForDeviceSetupResponse(data)
            }
            // Uses the same ids 1 and 2 as case 23 for the JSON string and the Uri, without the
            // Bundle. A field 3 here is skipped.
            25 -> {
                val end = ParcelReader.readHeader(parcel)
                var uri: Uri? = null
                var requestJson: String? = null
                while (parcel.dataPosition() < end) {
                    val header: Int = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            requestJson = ParcelReader.readString(header, parcel)
                        }
                        '\u0002' -> {
                            uri = ParcelReader.readParcelable(parcel, header, Uri.CREATOR) as Uri?
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                ImportCredentialsRequest(requestJson, uri)
            }
            26 -> {
                val end = ParcelReader.readHeader(parcel)
                // Holds field 1 as a string, which is the only constructor argument. It stays null
                // when the field is absent.
                var requestId4: String? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            requestId4 = ParcelReader.readString(header, parcel)
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                ImportCredentialsResponse(requestId4)
            }
            27 -> {
                val end = ParcelReader.readHeader(parcel)
                var pendingIntent: PendingIntent? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            pendingIntent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR) as PendingIntent?
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                PendingGetCredentialHandle(pendingIntent)
            }
            // Reads the same single PendingIntent in field 1 as case 27 and differs only in the
            // class built.
            28 -> {
                val end = ParcelReader.readHeader(parcel)
                var pendingIntent: PendingIntent? = null
                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            pendingIntent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR) as PendingIntent?
                        }
                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                PendingImportCredentialsHandle(pendingIntent)
            }
            else -> {
                // This branch catches every type value not listed above, negative ones included,
                // so any unlisted number decodes as a RegisterCreationOptionsRequest.
                val end = ParcelReader.readHeader(parcel)
                // fulfillmentActionName starts as an empty string while the other four fields
                // start null. It is therefore the only argument that is non-null when its field is
                // absent.
                var fulfillmentActionName: String? = ""
                var createOptions: ByteArray? = null
                var matcher: ByteArray? = null
                var type: String? = null
                var id: String? = null

                while (parcel.dataPosition() < end) {
                    val header = parcel.readInt()
                    when ((header and 0xFFFF).toChar()) {
                        '\u0001' -> {
                            // Fields 1 and 2 are both byte arrays, told apart only by their id.
                            createOptions = ParcelReader.readByteArray(header, parcel)
                        }
                        '\u0002' -> {
                            matcher = ParcelReader.readByteArray(header, parcel)
                        }
                        '\u0003' -> {
                            type = ParcelReader.readString(header, parcel)
                        }
                        '\u0004' -> {
                            id = ParcelReader.readString(header, parcel)
                        }
                        '\u0005' -> {
                            fulfillmentActionName = ParcelReader.readString(header, parcel)
                        }

                        else -> {
                            ParcelReader.skipUnknownField(header, parcel)
                        }
                    }
                }
                ParcelReader.finishHeader(end, parcel)
                // Arguments follow the field ids 1 to 5 in order.
                RegisterCreationOptionsRequest(createOptions, matcher, type, id, fulfillmentActionName)
            }

        }
    }

    /**
     * Allocates an array of nulls typed to the class that createFromParcel builds for the same
     * type value, so the two switches must keep the same numbering. size goes straight to
     * arrayOfNulls, so a negative size throws NegativeArraySizeException and 0 gives an empty
     * array.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (type) {
            0 -> {
                arrayOfNulls<RegisterRequestParams>(size)
            }
            1 -> arrayOfNulls<RegisterResponseData>(size)
            2 -> arrayOfNulls<RegisteredKey>(size)
            3 -> arrayOfNulls<SignRequestParams>(size)
            4 -> arrayOfNulls<SignResponseData>(size)
            5 -> arrayOfNulls<CallingAppInfoParcelable>(size)
            6 -> arrayOfNulls<ClearCreationOptionsResponse>(size)
            7 -> arrayOfNulls<ClearCredentialStateRequest>(size)
            8 -> arrayOfNulls<ClearCredentialStateResponse>(size)
            9 -> arrayOfNulls<ClearExportRequest>(size)
            10 -> arrayOfNulls<ClearExportResponse>(size)
            11 -> arrayOfNulls<ClearRegistryResponse>(size)
            12 -> arrayOfNulls<CreateCredentialHandle>(size)
            13 -> arrayOfNulls<CreateCredentialRequest>(size)
            14 -> arrayOfNulls<CreateCredentialResponse>(size)
            15 -> arrayOfNulls<Credential>(size)
            16 -> arrayOfNulls<CredentialOption>(size)
            17 -> arrayOfNulls<CredentialTransferCapabilities>(size)
            18 -> arrayOfNulls<ExportCredentialsToDeviceSetupRequest>(size)
            19 -> arrayOfNulls<ExportCredentialsToDeviceSetupResponse>(size)
            20 -> arrayOfNulls<GetCredentialRequest>(size)
            21 -> arrayOfNulls<GetCredentialResponse>(size)
            22 -> arrayOfNulls<GetCredentialTransferCapabilitiesRequest>(size)
            23 -> arrayOfNulls<ImportCredentialsForDeviceSetupRequest>(size)
            24 -> arrayOfNulls<ImportCredentialsForDeviceSetupResponse>(size)
            25 -> arrayOfNulls<ImportCredentialsRequest>(size)
            26 -> arrayOfNulls<ImportCredentialsResponse>(size)
            27 -> arrayOfNulls<PendingGetCredentialHandle>(size)
            28 -> arrayOfNulls<PendingImportCredentialsHandle>(size)
            else -> arrayOfNulls<RegisterCreationOptionsRequest>(size)
        }
    }
}
