/*
 * Room DAO for the User table: it reads the row once or as LiveData, and it writes by replacing
 * the whole table.
 */
package com.eldarel.wallet.datasource.db.app

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import entity.User

@Dao
interface UserDao {
  @Query("SELECT * FROM User LIMIT 1")
  fun getUser(): User

  @Query("DELETE FROM User")
  suspend fun clearUser()

  @Insert(onConflict = OnConflictStrategy.ABORT)
  suspend fun insertUser(user: User)

  @Update
  suspend fun updateUser(user: User)

  @Query("SELECT * FROM User")
  suspend fun fetchUser(): User

  @Query("SELECT * FROM User LIMIT 1")
  fun observeUser(): LiveData<User>

  @Transaction
  suspend fun updateData(user: User) {
    clearUser()
    insertUser(user)
  }
}
