// Stand-in for the Places SDK's session token (see com.google.android.libraries.places.api.Places);
// the server-backed client has no sessions to group.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
