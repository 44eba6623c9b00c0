// Stand-in for the Places SDK's client (see com.google.android.libraries.places.api.Places).
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    final class GeocoderPlacesClient implements PlacesClient {
        private static final int MAX_RESULTS = 5;
        private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

        private final Context context;

        public GeocoderPlacesClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            Geocoder geocoder = new Geocoder(context);
            if (Build.VERSION.SDK_INT < 33) {
                return Tasks.call(EXECUTOR, () -> response(geocoder.getFromLocationName(request.getQuery(), MAX_RESULTS)));
            }
            TaskCompletionSource<FindAutocompletePredictionsResponse> result = new TaskCompletionSource<>();
            geocoder.getFromLocationName(request.getQuery(), MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    result.setResult(response(addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    result.setException(new IOException(errorMessage));
                }
            });
            return result.getTask();
        }

        private static FindAutocompletePredictionsResponse response(List<Address> addresses) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (addresses != null) {
                for (Address address : addresses) predictions.add(new AutocompletePrediction(address));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        }
    }
}
