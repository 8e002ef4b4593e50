package dev.quanolor.flutter

/** Where a save keeps the encoded state on the device: the document's sealed store, or nowhere. */
class CacheState(@JvmField val store: SealedAnnotationStore?)
