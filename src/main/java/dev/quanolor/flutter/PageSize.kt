/*
 * Implementers supply both dimensions in the same page units.
 */
package dev.quanolor.flutter

/** A page's extent in page units; the annotation painter scales 0..1 page fractions by it. */
interface PageSize {
    val width: Double
    val height: Double
}
