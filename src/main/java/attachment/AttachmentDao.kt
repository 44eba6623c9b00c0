package attachment

import androidx.room.Dao

/**
 * CacheDatabase's attachmentDao(); its schema has no attachment table, so it declares no queries.
 */
@Dao
interface AttachmentDao
