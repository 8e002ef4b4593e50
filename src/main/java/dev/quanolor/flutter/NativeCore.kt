/*
 * Declares the native library's entry points as external functions and loads that library once,
 * when the object is first initialised. Most calls take a Long handle as their first argument. The
 * annotation-object calls take a Long session instead, the type returned by
 * prepareAnnotationObjects and openAnnotationObjects. Data crosses the boundary only as Strings,
 * primitive arrays, byte arrays, Booleans and Longs. If loading failed, available is false and
 * each external call throws UnsatisfiedLinkError when invoked.
 */
package dev.quanolor.flutter

/** JNI bridge to the native study_pdf_android library. */
internal object NativeCore {
    /** Whether the native library could be loaded. */
    val available: Boolean = try {
        // Loading in the initialiser records a failure once, here, instead of letting it surface
        // at the first native call.
        System.loadLibrary("study_pdf_android")
        true
    } catch (e: UnsatisfiedLinkError) {
        false
    }

    /**
     * Both pdf and snapshot may be null; elsewhere in the editor a handle of 0 is treated as no
     * open document.
     */
    external fun create(pdf: ByteArray?, snapshot: ByteArray?,
            preview: Boolean): Long

    external fun status(handle: Long): String
    external fun metadata(handle: Long): String
    external fun annotationQuery(handle: Long, query: String, kind: Int, page: Int,
            limit: Int): String
    external fun clearAnnotationQuery(handle: Long)
    external fun annotationTarget(handle: Long, token: String, index: Int, resolveSource: Boolean): String
    external fun acceptAnnotationTarget(handle: Long, token: String)
    external fun cancelAnnotationNavigation(handle: Long)
    external fun searchPage(handle: Long, page: Int, query: String, limit: Int): String
    external fun pageText(handle: Long, page: Int): String
    external fun sourceTextPage(handle: Long, page: Int): String
    external fun sourceTextAnchors(handle: Long, enabled: Boolean)
    external fun sourceTextRange(handle: Long, epoch: String, page: Int, first: Int, count: Int): String
    /**
     * Range and hit both take the epoch string together with the page; hit reports an Int rather
     * than a String.
     */
    external fun sourceTextHit(handle: Long, epoch: String, page: Int, geometry: DoubleArray): Int
    /**
     * Highlight, comment and selected address text by a token string, and highlight and comment
     * report success as a Boolean.
     */
    external fun sourceTextHighlight(handle: Long, token: String, style: DoubleArray): Boolean
    external fun sourceTextComment(handle: Long, token: String, text: String): Boolean
    external fun sourceTextSelected(handle: Long, token: String): String
    external fun cancelSourceText(handle: Long)
    external fun annotationInfo(session: Long): String
    external fun prepareLegacyInk(pdf: ByteArray, packet: ByteArray): ByteArray?
    external fun prepareAnnotationObjects(pdf: ByteArray, directory: String,
            cipher: AndroidAnnotationCipher?, document: String, source: String,
            legacy: String): Long
    /**
     * An annotation object is named by a kind, size and nullable hash triple, the same three
     * values taken by pin, validate, read, import, contains and retainRecoveriesFrom.
     */
    external fun openAnnotationObjects(session: Long, local: ByteArray?, baseline: ByteArray?,
            kind: Int, size: Int, hash: String?, requireLocal: Boolean, additions: ByteArray?): Long
    external fun pinAnnotationCandidate(session: Long, kind: Int, size: Int, hash: String?)
    external fun validateAnnotationCandidate(session: Long, kind: Int, size: Int, hash: String?)
    external fun readAnnotationObject(session: Long, kind: Int, size: Int, hash: String?): ByteArray?
    external fun importAnnotationObject(session: Long, kind: Int, size: Int, hash: String?,
            bytes: ByteArray)
    external fun importAnnotationObjectBatch(session: Long, bytes: ByteArray)
    external fun augmentLegacy(handle: Long, prepared: ByteArray): Boolean
    external fun encodeAnnotationObjects(session: Long, captured: Long): ByteArray
    external fun encode(snapshot: Long): ByteArray?
    external fun containsAnnotationObject(session: Long, kind: Int, size: Int,
            hash: String?): Boolean
    /**
     * Takes three such triples, for the local, remote and ancestor candidates, plus optional
     * legacy bytes, and returns its outcome as a String.
     */
    external fun reconcileAnnotationCandidates(session: Long,
            localKind: Int, localSize: Int, localHash: String?,
            remoteKind: Int, remoteSize: Int, remoteHash: String?,
            ancestorKind: Int, ancestorSize: Int, ancestorHash: String?,
            legacy: ByteArray?): String
    external fun retireAnnotationObjects(session: Long)
    external fun retainLegacyRecovery(session: Long, archive: ByteArray): String
    external fun retainRecoveriesFrom(session: Long, kind: Int, size: Int, hash: String?): String
    external fun writeObjectSyncJournal(session: Long, bytes: ByteArray)
    external fun readObjectSyncJournal(session: Long): ByteArray?
    external fun renderTile(handle: Long, source: Int, fullWidth: Int, fullHeight: Int,
            left: Int, top: Int, width: Int, height: Int): IntArray?
    external fun restrictAnnotationPreview(session: Long, model: Long)

    external fun history(handle: Long, redo: Boolean): Boolean
    external fun access(handle: Long, suspended: Boolean)
    external fun render(handle: Long, source: Int, width: Int, height: Int): IntArray?

    external fun textRead(handle: Long): String
    /**
     * textStart and textFlowStart return a String, while textFinish takes an accept flag and a
     * continuation count and returns a Boolean.
     */
    external fun textStart(handle: Long, page: Int, x: Double, y: Double,
            existing: Boolean): String
    external fun textFlowStart(handle: Long, page: Int, y: Double): String
    external fun textReplace(handle: Long, start: Int, removed: Int, replacement: String,
            offset: Int, length: Int)
    external fun textRange(handle: Long, offset: Int, length: Int)
    external fun textFormat(handle: Long, kind: Int, values: DoubleArray, family: String)
    external fun textFinish(handle: Long, accept: Boolean, continuationCount: Int): Boolean
    external fun textStyle(handle: Long): String

    /**
     * These three take no handle, so they can be called with no document open, and each returns a
     * DoubleArray.
     */
    external fun pencilTexture(settings: DoubleArray): DoubleArray
    external fun shapePoint(tool: Int, geometry: DoubleArray): DoubleArray
    external fun pencilTransform(frame: DoubleArray, width: Double, height: Double): DoubleArray
    /**
     * PixelBitmapLoader requires this array to hold exactly width * height * 4 bytes in RGBA
     * order.
     */
    external fun imagePixels(handle: Long, identity: String): ByteArray
    external fun image(handle: Long, page: Int, width: Int, height: Int, rgba: ByteArray)

    external fun begin(handle: Long, tool: Int, page: Int, style: DoubleArray, x: Double,
            y: Double, pattern: Int)
    /**
     * The pressure variant carries a time in seconds and a pressure with each point, and
     * extendPressurePen continues it as extend continues begin.
     */
    external fun beginPressurePen(handle: Long, page: Int, style: DoubleArray, x: Double,
            y: Double, seconds: Double, pressure: Double)
    external fun extend(handle: Long, x: Double, y: Double)
    external fun extendPressurePen(handle: Long, x: Double, y: Double, seconds: Double, pressure: Double)
    /**
     * Erases along the segment from (x0, y0) to (x1, y1) with the given radius, passing partial
     * and finish through as flags.
     */
    external fun erase(handle: Long, page: Int, x0: Double, y0: Double, x1: Double,
            y1: Double, radius: Double, partial: Boolean, finish: Boolean): Boolean
    external fun drawData(handle: Long, page: Int): String?
    external fun activeInkData(handle: Long): String?
    external fun activeInkUpdate(handle: Long, firstCurve: Int): DoubleArray
    external fun appendedMark(handle: Long, page: Int, previousCount: Int): String?
    external fun straighten(handle: Long): String?
    external fun deferInk(handle: Long): Long
    /**
     * samples may be null; DeferredInkAdapter logs samples.size / 4 inputs, so 40 doubles count as
     * 10 finished inputs.
     */
    external fun acceptDeferredInk(handle: Long, token: Long, samples: DoubleArray?): Boolean
    external fun capture(handle: Long): Long
    external fun commit(handle: Long): Boolean
    external fun cancel(handle: Long)
    external fun dispose(handle: Long)
    external fun toggleTape(handle: Long, page: Int, x: Double, y: Double,
            tolerance: Double): Boolean
    external fun tapeReveal(handle: Long, revealed: Boolean, page: Int): Boolean
    external fun insertPage(handle: Long, after: Int, values: DoubleArray)
    external fun sticky(handle: Long, page: Int, x: Double, y: Double, values: DoubleArray)
    /**
     * Takes a polygon as doubles plus a hit tolerance; the selection calls below take the handle
     * and values but no page.
     */
    external fun select(handle: Long, page: Int, polygon: DoubleArray, tolerance: Double): String?
    external fun selectionState(handle: Long): String?
    external fun selectionTransform(handle: Long, values: DoubleArray, resize: Boolean,
            finish: Boolean): Boolean
    external fun selectionStyle(handle: Long, values: DoubleArray): Boolean
    external fun selectionAction(handle: Long, action: Int): Boolean
    external fun bookmark(handle: Long, page: Int, enabled: Boolean): Boolean
}
