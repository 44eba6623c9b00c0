// Stand-in for the Places SDK's prediction (see com.google.android.libraries.places.api.Places):
// one Geocoder address. The place id is its "latitude,longitude"; the primary text is its first
// address line and the secondary text the lines after it.
package com.google.android.libraries.places.api.model;

import android.location.Address;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    public AutocompletePrediction(Address address) {
        placeId = address.getLatitude() + "," + address.getLongitude();
        String first = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
        primaryText = first == null ? "" : first;
        StringBuilder rest = new StringBuilder();
        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++) {
            if (rest.length() > 0) rest.append(", ");
            rest.append(address.getAddressLine(i));
        }
        secondaryText = rest.toString();
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style != null) spannable.setSpan(style, 0, text.length(), 0);
        return spannable;
    }
}
