package com.eldarel.wallet.data.service.attachment

import com.eldarel.wallet.datasource.db.app.AppDatabase
import entity.User

/**
 * Whose attachments the uploads are: the signed-in user, whose id starts their file names.
 */
class AttachmentService(private val appDatabase: AppDatabase) {
    suspend fun loadAttachment(): User? = appDatabase.userDao().fetchUser()
}
