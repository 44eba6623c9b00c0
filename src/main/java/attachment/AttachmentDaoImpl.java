package attachment;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room-shaped implementation of AttachmentDao, which has no queries.
 */
public final class AttachmentDaoImpl implements AttachmentDao {
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public AttachmentDaoImpl(final RoomDatabase database) {
    }
}
