// Stand-in for recyclerview-selection's selection (see SelectionTracker in this folder): the
// selected keys in the order they were selected.
package androidx.recyclerview.selection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {
    final Set<K> keys = new LinkedHashSet<>();

    public boolean contains(K key) {
        return keys.contains(key);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    @Override
    public Iterator<K> iterator() {
        return new ArrayList<>(keys).iterator();
    }
}
