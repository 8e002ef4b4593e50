// Stand-in for the plugin's native engine (libstudy_pdf_android, reached through NativeCore): a
// Robolectric shadow of NativeCore's external functions, doing their work in plain Kotlin
// (PDFBox for the PDF, org.json for annotations). Documents.kt holds the state, Ink.kt the edits.
//
// Formats (units: x/y are page fractions 0..1 of the unrotated page; widths, radii and
// tolerances are page units, i.e. PDF points, the units of metadata width/height; colours are
// [r,g,b] 0..1; every JSON is a String; a handle not from create throws IllegalStateException):
// create(pdf, snapshot, preview): pdf null -> one blank 595x842 page (source -1); unreadable pdf -> IllegalStateException("Cannot open PDF"); snapshot (bytes from encode) -> its pages/annotations/bookmarks, unreadable -> IllegalStateException("Cannot open snapshot"); preview true -> starts read-only.
// status -> {"pageCount":N,"canUndo":b,"canRedo":b,"readOnly":b,"revision":N} (revision grows on every state change, undo/redo included).
// metadata -> {"pages":[{"width","height" (unrotated, points),"rotation" (quarter turns 0..3),"source" (PDF page index, -1 blank),"bookmarked","paper":null|{"kind","spacing","margin","weight","background" (ARGB Int),"line" (ARGB Int)}}]} = PageInfo/PaperInfo.
// access(h, suspended): suspended = read-only: every editing call changes nothing and returns false/null; suspending drops the active stroke.
// dispose(h): frees a document (and its captures) or a single capture; unknown handles are ignored.
// history(h, redo) -> whether anything changed. Every state change is one step: commit, one whole erase gesture (up to finish), one selection drag (up to finish), style, action, tape, sticky, page insert, bookmark. Clears the selection and the active stroke.
// capture(h) -> a capture handle (the state at that moment; valid until disposed, or its document is); encode(capture) -> UTF-8 JSON {"format":"engine-stand-in/1","pages":[{metadata page keys…,"annotations":[…]}]}, null for an unknown capture.
// render(h, source, w, h) -> w*h ARGB (opaque) of PDF page `source`, unrotated page content only, on white; source -1 -> all white; unknown source or size <= 0 -> null.
// renderTile(h, source, fullW, fullH, left, top, w, h) -> the w*h region at (left, top) of render(h, source, fullW, fullH).
// drawData(h, page) -> JSON array of the page's annotations (painter format, below); null for a bad page.
// Annotation (painter format, CompatHelper.drawAnnotation): {"tool","points":[[x,y],…],"color":[r,g,b],"width","opacity"} plus per tool: "pattern" (1 dash, 2 dots, only when != 0) and "phase" 0; 2/3 "fill":[r,g,b] (style[5..7]); 11 "revealed"; 13 "pencil":{"version","seed","scale","baseOpacity","grainOpacity","frame":[6],"edges":[[widthScale,alpha]…]}; pressure-pen strokes (tool 1) "pressures":[p…] plus derived "disks":[[x,y,r]…] and "bridges":[[[x,y]×4]…] in page units; 12 sticky note {"points":[[x,y]],"width" (size),"text":""}; optional "locked":true.
// Tools: 1 pen, 2 rectangle, 3 ellipse, 4 line, 5 arrow, 6 marker, 11 tape, 12 sticky, 13 pencil (others are stored as free-hand). Shapes 2..5 keep two points [anchor, current].
// begin(h, tool, page, style, x, y, pattern): style = [r, g, b, width, opacity] (+ optional [fillR, fillG, fillB], negative = none); width/opacity stored as given (the editor applies marker x5 / 0.35 itself); replaces any active stroke.
// extend(h, x, y): adds a point (free-hand; repeated points skipped) or moves the shape's second point.
// beginPressurePen(h, page, style, x, y, seconds, pressure) / extendPressurePen(h, x, y, seconds, pressure): tool 1 with pressures; pressure 0..1, -1 = none (full width); disk radius = width/2 * (0.25 + 0.75 p).
// commit(h) -> true when an annotation was added (needs a point; shapes need two distinct points). cancel(h): drops the active stroke and reverts an unfinished erase gesture or selection drag.
// erase(h, page, x0, y0, x1, y1, radius, partial, finish): eraser segment; an annotation is touched within radius + width/2. Whole mode removes touched annotations (not paper 17); partial mode cuts touched points/segments out of free-hand strokes (1, 6, 11, 13), keeping pieces of >= 2 points, and removes other touched annotations. Returns whether this call changed anything; with finish = true, whether the whole gesture did (then one undo step).
// toggleTape(h, page, x, y, tolerance) -> flips "revealed" of the topmost tape touched at (x, y). tapeReveal(h, revealed, page) -> sets it on every tape of the page (page < 0: all pages); true when anything changed.
// straighten(h) -> the active stroke replaced by a shape, as an annotation JSON plus "page" (null when there is no stroke of >= 2 points): pen/pencil -> rectangle (2) or ellipse (3) when closed, else line (4); marker/tape stay their tool with [first, last]. Later extend calls move its second point.
// shapePoint(tool, [x0, y0, x1, y1, pageW, pageH]) -> [x, y]: rectangle/ellipse become square/circle when the sides differ by < 15%; line/arrow snap to a multiple of 45° when within 8°; clamped to 0..1.
// deferInk(h) -> a token (> 0) holding the active stroke as a draft (0 when none); acceptDeferredInk(h, token, samples) commits the draft, its points replaced first by samples = [x, y, seconds, pressure] × n when given; true when added.
// activeInkData(h) -> the active stroke as an annotation JSON plus "page", or null.
// activeInkUpdate(h, cursor) -> [nextCursor, committedCount, committed…, overlay…] for the active pressure stroke (page units): the cursor counts samples; sample i is (i > 0: quad `1` + 4 points bridging i-1 to i) then circle `0 x y r`; samples cursor..n-2 are committed, n-1 is the overlay; nextCursor = max(cursor, n-1). No pressure stroke -> [cursor, 0]. The caller starts every stroke at cursor 0.
// appendedMark(h, page, previousCount) -> JSON array of the page's annotations from index previousCount on; null for a bad page or previousCount > count.
// select(h, page, polygon, tolerance): polygon = [x, y, …]; one point (2 values) -> the topmost annotation touched within tolerance; >= 3 points -> every annotation with all its points inside the polygon. Returns selectionState, or null (selection cleared) when nothing was hit. Paper (17) is never selected.
// selectionState -> {"page","count","locked" (read-only or any selected "locked"),"bounds":[l,t,r,b] (fractions, stroke width included),"indices":[…],"tools":[…],"color","width","opacity" (of the first)}; nothing selected -> {"page":-1,"count":0,"locked":false}.
// selectionTransform(h, values, resize, finish): move values = [dx, dy] from the drag start; resize values = [l, t, r, b] new bounds for the drag-start bounds; each call applies to the drag-start geometry; finish ends the drag (one undo step). Returns whether this call (finish: the drag) changed anything.
// selectionStyle(h, [r, g, b, width, opacity]) (negative or missing = keep) -> changed. selectionAction(h, action): 0 delete, 1 duplicate (offset 0.02, copies selected), 2 bring to front, 3 send to back, 4 lock, 5 unlock, 6 deselect -> changed.
// insertPage(h, after, [width, height] or [width, height, kind, spacing, margin, weight, backgroundARGB, lineARGB]): blank page (source -1) at index after + 1 (after -1: first); width/height <= 0 -> the size of page `after` (else 595x842).
// sticky(h, page, x, y, [r, g, b, size]): adds tool 12 (defaults: yellow, 18). bookmark(h, page, enabled) -> changed.
// pencilTexture([version, seed, scale, baseOpacity, grainOpacity]) -> 12,291 values [side 64, baseAlpha, grainAlpha, 4096 × (x, y, r)], seeded by version/seed.
// pencilTransform(frame [a, b, c, d, e, f], pageW, pageH) -> [a, b, c, d, e*pageW, f*pageH] (linear part in page units per texture unit, origin given as page fractions); non-finite or non-positive page -> IllegalArgumentException.
// Text marks (TextMarks.kt): annotations tool 0 (box), 8 (flow, page-wide) or 15 (rotated box, 4 points) with "bounds":[l,t,r,b], "points":[[l,t]], "color", "width":0, "opacity", "id", "fontSize" (18), "textColor":[r,g,b,a], "text", optional "spans" (runs spelling out "text": bold/italic/underline/strike, fontSize, fontFamily, color [r,g,b,a]), "fontFamily", "alignment" (1 centre, 2 end).
// One text session per document (not state: drawData shows only stored marks; the editor shows the live text). Offsets are UTF-8 bytes, moved back to a character start, clamped.
// textStart(h, page, x, y, existing) / textFlowStart(h, page, y) / textRead(h) -> {"mark":{…},"page","mode":"mark"|"page" (tool 8),"existing","offset","length"}: the topmost unlocked mark at (x, y) when existing, else a new tool 0 box 0.4 page wide and one line high at the point; textFlowStart a new tool 8 mark [0, y, 1, y+line]. Read-only, a bad page or no session -> IllegalStateException.
// textReplace(h, start, removed, replacement, offset, length): replaces bytes [start, start+removed), then selects (offset, length); new text takes the neighbouring style. textRange(h, offset, length) selects.
// textFormat(h, kind, values, family): on the selection, or the whole mark when it is empty. Kinds: 0 font size, 1 colour [r,g,b(,a)], 2 bold, 3 italic, 4 underline, 5 strike (toggles), 6 alignment 0|1|2, 7 font family. Unknown kind -> IllegalArgumentException.
// textStyle(h) -> {"color":[r,g,b,a],"fontSize","fontFamily","bold","italic","underline","strike","alignment"} at the selection.
// textFinish(h, accept, continuationCount) -> changed: accept with text adds or replaces the mark (one undo step); accept with empty text removes an edited mark; otherwise nothing changes. continuationCount is ignored.
// Source text (SourceText.kt; PDFBox PDFTextStripper, one glyph box per character, cached per PDF page): a bad page -> IllegalArgumentException; a blank page has no characters.
// searchPage(h, page, query, limit) -> {"truncated":b,"matches":[{"page","index","start","length","text","bounds":[[l,t,r,b]…] (one box per line)}]}: query trimmed, case-insensitive; at most limit matches, truncated when there are more; empty query -> none.
// pageText(h, page) -> {"page","width","height","words":[{"text","bounds":[l,t,r,b]}]} plus "id":"page-N" for a text layer of a page not rendered from the PDF.
// sourceTextPage(h, page) -> {"page","epoch","characters":[[code, omitted, glyph [l,t,r,b] or null]…]} (<= 200,000; omitted = an inserted line break).
// sourceTextHit(h, epoch, page, [x, y, zoom]) -> index of the glyph nearest (x, y) (page fractions) within 4/zoom points, else -1.
// sourceTextRange(h, epoch, page, first, count) -> {"token","length","hasText","boxes":[[l,t,r,b]…]}; stale epoch -> IllegalStateException. sourceTextSelected(h, token) -> the text.
// sourceTextHighlight(h, token, [r,g,b,opacity]) -> adds tool 7 (points = corner pairs per box; "anchor":true while sourceTextAnchors is on); sourceTextComment(h, token, text) -> adds a sticky note with the text; one undo step each. cancelSourceText(h) forgets the tokens.
// annotationQuery(h, query, kind, page, limit) -> {"token","count","results":[{"page","index","tool","text","bounds"}]} over text marks, sticky notes and highlights' covered text; annotationTarget(h, token, index, resolveSource) -> {"page","index","tool","bounds"(,"source")}, pending; acceptAnnotationTarget selects it; cancelAnnotationNavigation / clearAnnotationQuery drop the target / the query.
// Annotation objects (AnnotationObjects.kt): prepareAnnotationObjects -> session handle > 0; objects are files in `directory`: "<kind>-<size>-<hash>.obj", root "head.sealed", journal "journal.sealed", retained list "recoveries.sealed", each sealed in chunks through cipher.seal(chunk, context) (null cipher: plain); envelopes that require rewrap are resealed on read.
// Reference (kind, size, hash = SHA-256 hex), JSON {"kind","size","hash"}; kind 3 = checkpoint, 4 = retained legacy archive. import checks size and hash; batch = "SAOB", 1, count, then per object kind, size, hex hash, bytes; read -> bytes or null; contains -> exists.
// annotationInfo -> {"root": reference | null, "objects"}. validate(3, …): the checkpoint opens with the session's PDF; pin = validate and make it the root. encodeAnnotationObjects(session, capture) -> checkpoint bytes, stored and made the root.
// openAnnotationObjects -> a document from the referenced checkpoint | local (requireLocal) | root | local | baseline | the PDF; additions = prepared legacy ink. restrictAnnotationPreview(session, h): that document becomes read-only.
// reconcileAnnotationCandidates -> {"outcome":"local"|"remote"|"merged","root"}; retainLegacyRecovery / retainRecoveriesFrom -> {"reference","recoveries"}; write/readObjectSyncJournal: the journal bytes; retireAnnotationObjects forgets the session.
// image(h, page, w, h, rgba) (LegacyInk.kt): adds tool 14 {"id","imageWidth","imageHeight","crop","imageBlendMode","points" TL,TR,BR,BL} centred, at most half the page, selected, one undo step. imagePixels(h, id) -> its RGBA (unknown -> IllegalArgumentException).
// prepareLegacyInk(pdf, packet) -> UTF-8 JSON {"format","annotations":[… + "page","legacyId"],"images":{…}} from LegacyMarkEncoder's packet (points in PDF user space, y up); bad packet -> IllegalStateException. augmentLegacy(h, prepared) -> true when anything was added (one undo step; a legacyId already on its page is skipped).
// InkMotionStabilizer (ShadowInkMotionStabilizer): transform(handle, [x, y]×n view px, endStroke) -> same layout, one-euro filter at a nominal 120 samples/s: cutoff = cutoffHz + betaPerHz × speed (px per sample); endStroke = true (last event) ends on the raw last sample and restarts the filter.
package engine

import dev.quanolor.flutter.AndroidAnnotationCipher
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "dev.quanolor.flutter.NativeCore")
class ShadowNativeCore {
    private inline fun <T> doc(handle: Long, block: Document.() -> T): T {
        val document = Documents.document(handle)
        return synchronized(document) { document.block() }
    }

    @Implementation
    fun create(pdf: ByteArray?, snapshot: ByteArray?, preview: Boolean): Long =
        Documents.add(Document.open(pdf, snapshot, preview))

    @Implementation fun status(handle: Long): String = doc(handle) { status() }
    @Implementation fun metadata(handle: Long): String = doc(handle) { metadata() }
    @Implementation fun access(handle: Long, suspended: Boolean) = doc(handle) { setAccess(suspended) }
    @Implementation fun dispose(handle: Long) = Documents.remove(handle)
    @Implementation fun history(handle: Long, redo: Boolean): Boolean = doc(handle) { history(redo) }
    @Implementation fun capture(handle: Long): Long = Documents.add(Captured(handle, doc(handle) { state() }))
    @Implementation fun encode(snapshot: Long): ByteArray? = Documents.captured(snapshot)?.state?.toByteArray(Charsets.UTF_8)

    @Implementation
    fun render(handle: Long, source: Int, width: Int, height: Int): IntArray? =
        Documents.document(handle).render(source, width, height, 0, 0, width, height)

    @Implementation
    fun renderTile(handle: Long, source: Int, fullWidth: Int, fullHeight: Int, left: Int, top: Int,
            width: Int, height: Int): IntArray? =
        Documents.document(handle).render(source, fullWidth, fullHeight, left, top, width, height)

    @Implementation fun drawData(handle: Long, page: Int): String? = doc(handle) { drawData(page) }

    @Implementation
    fun begin(handle: Long, tool: Int, page: Int, style: DoubleArray, x: Double, y: Double, pattern: Int) =
        doc(handle) { beginStroke(tool, page, style, x, y, pattern, null) }

    @Implementation
    fun beginPressurePen(handle: Long, page: Int, style: DoubleArray, x: Double, y: Double, seconds: Double,
            pressure: Double) = doc(handle) { beginStroke(1, page, style, x, y, 0, pressure) }

    @Implementation fun extend(handle: Long, x: Double, y: Double) = doc(handle) { extendStroke(x, y, null) }

    @Implementation
    fun extendPressurePen(handle: Long, x: Double, y: Double, seconds: Double, pressure: Double) =
        doc(handle) { extendStroke(x, y, pressure) }

    @Implementation fun commit(handle: Long): Boolean = doc(handle) { commitStroke() }
    @Implementation fun cancel(handle: Long) = doc(handle) { cancelInput() }

    @Implementation
    fun erase(handle: Long, page: Int, x0: Double, y0: Double, x1: Double, y1: Double, radius: Double,
            partial: Boolean, finish: Boolean): Boolean =
        doc(handle) { erase(page, x0, y0, x1, y1, radius, partial, finish) }

    @Implementation
    fun toggleTape(handle: Long, page: Int, x: Double, y: Double, tolerance: Double): Boolean =
        doc(handle) { toggleTape(page, x, y, tolerance) }

    @Implementation
    fun tapeReveal(handle: Long, revealed: Boolean, page: Int): Boolean = doc(handle) { tapeReveal(revealed, page) }

    @Implementation fun straighten(handle: Long): String? = doc(handle) { straighten() }
    @Implementation fun shapePoint(tool: Int, geometry: DoubleArray): DoubleArray = Ink.shapePoint(tool, geometry)
    @Implementation fun deferInk(handle: Long): Long = doc(handle) { deferInk() }

    @Implementation
    fun acceptDeferredInk(handle: Long, token: Long, samples: DoubleArray?): Boolean =
        doc(handle) { acceptDeferredInk(token, samples) }

    @Implementation fun activeInkData(handle: Long): String? = doc(handle) { activeInkData() }
    @Implementation fun activeInkUpdate(handle: Long, firstCurve: Int): DoubleArray = doc(handle) { activeInkUpdate(firstCurve) }

    @Implementation
    fun appendedMark(handle: Long, page: Int, previousCount: Int): String? = doc(handle) { appendedMark(page, previousCount) }

    @Implementation
    fun select(handle: Long, page: Int, polygon: DoubleArray, tolerance: Double): String? =
        doc(handle) { select(page, polygon, tolerance) }

    @Implementation fun selectionState(handle: Long): String? = doc(handle) { selectionState() }

    @Implementation
    fun selectionTransform(handle: Long, values: DoubleArray, resize: Boolean, finish: Boolean): Boolean =
        doc(handle) { selectionTransform(values, resize, finish) }

    @Implementation fun selectionStyle(handle: Long, values: DoubleArray): Boolean = doc(handle) { selectionStyle(values) }
    @Implementation fun selectionAction(handle: Long, action: Int): Boolean = doc(handle) { selectionAction(action) }
    @Implementation fun insertPage(handle: Long, after: Int, values: DoubleArray) = doc(handle) { insertPage(after, values) }

    @Implementation
    fun sticky(handle: Long, page: Int, x: Double, y: Double, values: DoubleArray) =
        doc(handle) { sticky(page, x, y, values) }

    @Implementation fun bookmark(handle: Long, page: Int, enabled: Boolean): Boolean = doc(handle) { bookmark(page, enabled) }
    @Implementation fun pencilTexture(settings: DoubleArray): DoubleArray = Ink.pencilTexture(settings)

    @Implementation
    fun pencilTransform(frame: DoubleArray, width: Double, height: Double): DoubleArray =
        Ink.pencilTransform(frame, width, height)

    @Implementation
    fun textStart(handle: Long, page: Int, x: Double, y: Double, existing: Boolean): String =
        doc(handle) { textStart(page, x, y, existing) }

    @Implementation fun textFlowStart(handle: Long, page: Int, y: Double): String = doc(handle) { textFlowStart(page, y) }
    @Implementation fun textRead(handle: Long): String = doc(handle) { textRead() }

    @Implementation
    fun textReplace(handle: Long, start: Int, removed: Int, replacement: String, offset: Int, length: Int) =
        doc(handle) { textReplace(start, removed, replacement, offset, length) }

    @Implementation fun textRange(handle: Long, offset: Int, length: Int) = doc(handle) { textRange(offset, length) }

    @Implementation
    fun textFormat(handle: Long, kind: Int, values: DoubleArray, family: String) =
        doc(handle) { textFormat(kind, values, family) }

    @Implementation
    fun textFinish(handle: Long, accept: Boolean, continuationCount: Int): Boolean =
        doc(handle) { textFinish(accept, continuationCount) }

    @Implementation fun textStyle(handle: Long): String = doc(handle) { textStyle() }

    @Implementation fun searchPage(handle: Long, page: Int, query: String, limit: Int): String = doc(handle) { searchPage(page, query, limit) }
    @Implementation fun pageText(handle: Long, page: Int): String = doc(handle) { pageText(page) }
    @Implementation fun sourceTextPage(handle: Long, page: Int): String = doc(handle) { sourceTextPage(page) }
    @Implementation fun sourceTextAnchors(handle: Long, enabled: Boolean) = doc(handle) { sourceTextAnchors(enabled) }

    @Implementation
    fun sourceTextRange(handle: Long, epoch: String, page: Int, first: Int, count: Int): String =
        doc(handle) { sourceTextRange(epoch, page, first, count) }

    @Implementation
    fun sourceTextHit(handle: Long, epoch: String, page: Int, geometry: DoubleArray): Int =
        doc(handle) { sourceTextHit(epoch, page, geometry) }

    @Implementation
    fun sourceTextHighlight(handle: Long, token: String, style: DoubleArray): Boolean =
        doc(handle) { sourceTextHighlight(token, style) }

    @Implementation
    fun sourceTextComment(handle: Long, token: String, text: String): Boolean = doc(handle) { sourceTextComment(token, text) }

    @Implementation fun sourceTextSelected(handle: Long, token: String): String = doc(handle) { sourceTextSelected(token) }
    @Implementation fun cancelSourceText(handle: Long) = doc(handle) { cancelSourceText() }

    @Implementation
    fun annotationQuery(handle: Long, query: String, kind: Int, page: Int, limit: Int): String =
        doc(handle) { annotationQuery(query, kind, page, limit) }

    @Implementation fun clearAnnotationQuery(handle: Long) = doc(handle) { clearAnnotationQuery() }

    @Implementation
    fun annotationTarget(handle: Long, token: String, index: Int, resolveSource: Boolean): String =
        doc(handle) { annotationTarget(token, index, resolveSource) }

    @Implementation fun acceptAnnotationTarget(handle: Long, token: String) = doc(handle) { acceptAnnotationTarget(token) }
    @Implementation fun cancelAnnotationNavigation(handle: Long) = doc(handle) { cancelAnnotationNavigation() }

    @Implementation
    fun prepareAnnotationObjects(pdf: ByteArray, directory: String, cipher: AndroidAnnotationCipher?, document: String,
            source: String, legacy: String): Long = AnnotationObjects.prepare(pdf, directory, cipher, document, source, legacy)

    @Implementation
    fun openAnnotationObjects(session: Long, local: ByteArray?, baseline: ByteArray?, kind: Int, size: Int, hash: String?,
            requireLocal: Boolean, additions: ByteArray?): Long =
        AnnotationObjects.openObjects(session, local, baseline, kind, size, hash, requireLocal, additions)

    @Implementation fun restrictAnnotationPreview(session: Long, model: Long) = AnnotationObjects.restrictPreview(session, model)
    @Implementation fun annotationInfo(session: Long): String = AnnotationObjects.info(session)
    @Implementation fun pinAnnotationCandidate(session: Long, kind: Int, size: Int, hash: String?) = AnnotationObjects.pin(session, kind, size, hash)

    @Implementation
    fun validateAnnotationCandidate(session: Long, kind: Int, size: Int, hash: String?) =
        AnnotationObjects.validate(session, kind, size, hash)

    @Implementation
    fun readAnnotationObject(session: Long, kind: Int, size: Int, hash: String?): ByteArray? =
        AnnotationObjects.read(session, kind, size, hash)

    @Implementation
    fun importAnnotationObject(session: Long, kind: Int, size: Int, hash: String?, bytes: ByteArray) =
        AnnotationObjects.import(session, kind, size, hash, bytes)

    @Implementation fun importAnnotationObjectBatch(session: Long, bytes: ByteArray) = AnnotationObjects.importBatch(session, bytes)

    @Implementation
    fun containsAnnotationObject(session: Long, kind: Int, size: Int, hash: String?): Boolean =
        AnnotationObjects.contains(session, kind, size, hash)

    @Implementation
    fun reconcileAnnotationCandidates(session: Long, localKind: Int, localSize: Int, localHash: String?, remoteKind: Int,
            remoteSize: Int, remoteHash: String?, ancestorKind: Int, ancestorSize: Int, ancestorHash: String?,
            legacy: ByteArray?): String = AnnotationObjects.reconcile(session, localKind, localSize, localHash, remoteKind,
        remoteSize, remoteHash, ancestorKind, ancestorSize, ancestorHash, legacy)

    @Implementation fun retireAnnotationObjects(session: Long) = AnnotationObjects.retire(session)
    @Implementation fun retainLegacyRecovery(session: Long, archive: ByteArray): String = AnnotationObjects.retainLegacyRecovery(session, archive)

    @Implementation
    fun retainRecoveriesFrom(session: Long, kind: Int, size: Int, hash: String?): String =
        AnnotationObjects.retainRecoveriesFrom(session, kind, size, hash)

    @Implementation fun writeObjectSyncJournal(session: Long, bytes: ByteArray) = AnnotationObjects.writeJournal(session, bytes)
    @Implementation fun readObjectSyncJournal(session: Long): ByteArray? = AnnotationObjects.readJournal(session)
    @Implementation fun encodeAnnotationObjects(session: Long, captured: Long): ByteArray = AnnotationObjects.encode(session, captured)
    @Implementation fun prepareLegacyInk(pdf: ByteArray, packet: ByteArray): ByteArray? = LegacyInk.prepare(pdf, packet)
    @Implementation fun augmentLegacy(handle: Long, prepared: ByteArray): Boolean = doc(handle) { addLegacy(prepared, true) }

    @Implementation
    fun image(handle: Long, page: Int, width: Int, height: Int, rgba: ByteArray) = doc(handle) { image(page, width, height, rgba) }

    @Implementation
    fun imagePixels(handle: Long, identity: String): ByteArray = Documents.document(handle).let { Images.rgba(identity) }
}
