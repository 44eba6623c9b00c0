package app.cache.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * Base DAO class to define default Room interactions.
 */
interface BaseDao<T> {

    /**
     * Insert an object into the database.
     * @param obj the object to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T): Int

    /**
     * Update an object from the database.
     * @param obj the object to be updated
     */
    @Update
    fun update(obj: T)

    /**
     * Delete an object from the database
     * @param obj the object to be deleted
     */
    @Delete
    fun delete(obj: T)

    /**
     * Insert an array of objects in the database.
     * @param obj the objects to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<T>)
}
