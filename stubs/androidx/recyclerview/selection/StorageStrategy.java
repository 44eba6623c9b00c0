// Stand-in for recyclerview-selection's storage strategy (see SelectionTracker in this folder).
// The stand-in does not save the selection across state restores, so a strategy only names the
// key type.
package androidx.recyclerview.selection;

import android.os.Parcelable;

public final class StorageStrategy<K> {
    private StorageStrategy() {
    }

    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<>();
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>();
    }

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(Class<K> type) {
        return new StorageStrategy<>();
    }
}
