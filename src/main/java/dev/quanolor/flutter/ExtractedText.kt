/*
 * Bundles an epoch, a boundary lookup and an optional anchor; SourceSelection.requestRange makes
 * no request without an anchor.
 */
package dev.quanolor.flutter

data class Extracted(
    val epoch: String,
    val boundaries: RangeLookup,
    val anchor: IntRange?,
)
