// Stand-in for the Places SDK (com.google.android.libraries.places:places). The served package
// needs an API key and Google's Places service, and newer AndroidX than this build uses. This
// client asks the replacement server's place directory instead ({baseUrl}maps/places), with the
// app's basic credential.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient.ServerPlacesClient();
    }
}
