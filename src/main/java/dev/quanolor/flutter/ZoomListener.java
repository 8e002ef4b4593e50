/*
 * Callback interface that receives a zoom level as a float.
 */
package dev.quanolor.flutter;

public interface ZoomListener { void onZoom(float zoom); }
