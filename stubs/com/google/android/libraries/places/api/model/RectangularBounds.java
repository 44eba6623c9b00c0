// Stand-in for the Places SDK's bounds (see com.google.android.libraries.places.api.Places); the
// server-backed client does not bias by them.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {
    private RectangularBounds() {
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds();
    }
}
