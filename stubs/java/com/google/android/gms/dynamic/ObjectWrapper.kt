// Stand-in for Play services' ObjectWrapper: an object handed to the remote SDK.
package com.google.android.gms.dynamic

/**
 * This stub is a plain holder, while Play services' ObjectWrapper is a binder stub with wrap and
 * unwrap helpers.
 */
class ObjectWrapper(@JvmField val wrapped: Any)
