// Stand-in for play-services' safe-parcelable reader (SafeParcelReader, renamed parcel.ParcelReader): only the
// members this project calls. The framing: an object is a header int (id OBJECT_ID, size) followed by its
// fields; each field is a header int whose low 16 bits are the field id and high 16 bits its size in bytes,
// 0xFFFF meaning the size follows as an int; then the field's data.
package parcel

import android.os.BadParcelableException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

object ParcelReader {
    /** The id of an object's own header. */
    const val OBJECT_ID = 0x4F45

    /** Reads an object's header and gives the position where its fields end. */
    @JvmStatic
    fun readHeader(parcel: Parcel): Int {
        val header = parcel.readInt()
        if (header and 0xFFFF != OBJECT_ID) {
            throw BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header))
        }
        val size = fieldSize(header, parcel)
        val start = parcel.dataPosition()
        val end = start + size
        if (end < start || end > parcel.dataSize()) {
            throw BadParcelableException("Size read is invalid start=$start end=$end")
        }
        return end
    }

    /** Closes an object: its fields must have ended exactly at [end]. */
    @JvmStatic
    fun finishHeader(end: Int, parcel: Parcel) {
        if (parcel.dataPosition() != end) {
            throw BadParcelableException("Overread allowed size end=$end")
        }
    }

    @JvmStatic
    fun skipUnknownField(header: Int, parcel: Parcel) {
        val size = fieldSize(header, parcel)
        parcel.setDataPosition(parcel.dataPosition() + size)
    }

    @JvmStatic
    fun readInteger(header: Int, parcel: Parcel): Int? =
        if (fixedSize(header, parcel, 4)) parcel.readInt() else null

    @JvmStatic
    fun readDouble(header: Int, parcel: Parcel): Double? =
        if (fixedSize(header, parcel, 8)) parcel.readDouble() else null

    @JvmStatic
    fun readBoolean(header: Int, parcel: Parcel): Boolean {
        if (!fixedSize(header, parcel, 4)) throw BadParcelableException("Boolean field has no value")
        return parcel.readInt() != 0
    }

    @JvmStatic
    fun readString(header: Int, parcel: Parcel): String? = readField(header, parcel) { parcel.readString() }

    @JvmStatic
    fun readByteArray(header: Int, parcel: Parcel): ByteArray? = readField(header, parcel) { parcel.createByteArray() }

    @JvmStatic
    fun readStringList(header: Int, parcel: Parcel): ArrayList<String>? =
        readField(header, parcel) { parcel.createStringArrayList() }

    @JvmStatic
    fun readBundle(header: Int, parcel: Parcel): Bundle? = readField(header, parcel) { parcel.readBundle() }

    @JvmStatic
    fun <T> readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): T? =
        readField(header, parcel) { creator.createFromParcel(parcel) }

    @JvmStatic
    fun <T> readTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? =
        readField(header, parcel) { parcel.createTypedArrayList(creator) }

    private fun fieldSize(header: Int, parcel: Parcel): Int =
        if (header and -0x10000 != -0x10000) header ushr 16 else parcel.readInt()

    /** Whether the field holds a value of [expected] bytes; a size of 0 is an absent (null) value. */
    private fun fixedSize(header: Int, parcel: Parcel, expected: Int): Boolean {
        val size = fieldSize(header, parcel)
        if (size == 0) return false
        if (size != expected) {
            throw BadParcelableException("Expected size $expected got $size (0x" + Integer.toHexString(size) + ")")
        }
        return true
    }

    /** Reads a variable-size field; a size of 0 is null. The position ends after the field whatever [read] took. */
    private inline fun <T> readField(header: Int, parcel: Parcel, read: () -> T): T? {
        val size = fieldSize(header, parcel)
        if (size == 0) return null
        val start = parcel.dataPosition()
        val value = read()
        parcel.setDataPosition(start + size)
        return value
    }
}
