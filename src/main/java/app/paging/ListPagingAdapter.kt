/*
 * Lets a PagedListAdapter show a plain in-memory list by wrapping it in a one-page PagedList.
 * submitItems builds that list from ListDataSource and passes it to submitList, which diffs it
 * with the given callback.
 */
package app.paging

import android.os.Handler
import android.os.Looper
import android.os.AsyncTask
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Executor

abstract class ListPagingAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffUtil: DiffUtil.ItemCallback<T>) :
    PagedListAdapter<T, VH>(diffUtil) {

    fun submitItems(items: List<T>) {
        val config = PagedList.Config.Builder()
            .setPageSize(if (items.isNotEmpty()) items.size else 1)
            .build()
        val pagedList = PagedList.Builder(ListDataSource(items), config)
            .setNotifyExecutor(MainThreadExecutor())
            .setFetchExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            .build()
        submitList(pagedList)
    }

    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // Posting to the main looper delivers the list's change notifications on the UI
            // thread.
            handler.post(command)
        }
    }

    // Serves the whole list as one initial page; no further pages are loaded.
    inner class ListDataSource<T : Any>(private val items: List<T>) : PageKeyedDataSource<Int, T>() {
        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
            // This overload gives no position or total count, so the PagedList has no
            // placeholders.
            callback.onResult(items, 0, 2)
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        }
    }

}
