// Stand-in for the Places SDK's client (see com.google.android.libraries.places.api.Places).
package com.google.android.libraries.places.api.net;

import com.eldarel.wallet.common.NativeHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Both calls run one at a time on a shared single thread, each a GET whose JSON reply becomes the
 * SDK's response type.
 */
public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    final class ServerPlacesClient implements PlacesClient {
        private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            return Tasks.call(EXECUTOR, () -> {
                JSONArray rows = new JSONArray(get("maps/places/autocomplete?input="
                        + URLEncoder.encode(request.getQuery(), "UTF-8")));
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    predictions.add(new AutocompletePrediction(row.getString("placeId"),
                            row.getString("primaryText"), row.getString("secondaryText")));
                }
                return new FindAutocompletePredictionsResponse(predictions);
            });
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            return Tasks.call(EXECUTOR, () -> {
                JSONObject row = new JSONObject(get("maps/places/" + URLEncoder.encode(request.getPlaceId(), "UTF-8")));
                return new FetchPlaceResponse(new Place(row.getString("placeId"), row.getString("name"),
                        row.getString("address"), new LatLng(row.getDouble("latitude"), row.getDouble("longitude"))));
            });
        }

        private static String get(String path) throws IOException, JSONException {
            HttpURLConnection connection = (HttpURLConnection) new URL(NativeHandler.getBaseUrl() + path).openConnection();
            connection.setRequestProperty("Authorization", NativeHandler.getBasic());
            try {
                // A status outside 200-299 fails the task with an IOException holding the JSON
                // body's message (else the body), whereas the Places SDK fails with an
                // ApiException.
                boolean ok = connection.getResponseCode() / 100 == 2;
                try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    if (!ok) throw new IOException(new JSONObject(body).optString("message", body));
                    return body;
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
