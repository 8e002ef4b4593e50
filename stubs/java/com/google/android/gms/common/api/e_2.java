// Stand-in for Google Play services' API options marker (R8-named com.google.android.gms.common.api.e_2).
package com.google.android.gms.common.api;

public interface e_2 {
}
