/*
 * Identifies a camera by a non-empty list of ids plus an optional compat id. Equality and hashing
 * use both values, so identifiers built from the same ids and compat id compare equal.
 */
package app.camera

import check.Checks as Preconditions

import app.support.CompatId

class CameraIdentifier(
    @JvmField val cameraIds: ArrayList<String>,
    @JvmField val compatId: CompatId?
) {
    init {
        // This is checked only at construction, so each new instance starts with at least one id.
        Preconditions.checkArgument(!cameraIds.isEmpty(), "Camera ID set cannot be empty.")
    }

    fun getInternalId(): String {
        // With two or more ids this check fails instead of picking one.
        Preconditions.checkState(
            cameraIds.size == 1,
            "getInternalId() is only available for single-camera identifiers."
        )

        return cameraIds.single()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other is CameraIdentifier) {
            // List equality depends on order, so the same ids in a different order are unequal.
            return cameraIds == other.cameraIds && compatId == other.compatId
        }

        return false
    }

    override fun hashCode(): Int {
        // A null compatId contributes 0, which matches equals treating two null compat ids as
        // equal.
        return cameraIds.hashCode() * 31 + (compatId?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val compatIdSuffix =
            if (compatId == null) {
                ""
            } else {
                ", compatId=$compatId"
            }

        return "CameraIdentifier{" +
            "cameraIds=${cameraIds.joinToString(",")}" +
            compatIdSuffix +
            "}"
    }
}
