package common

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's event bus: an event posted from any thread reaches the current listeners of its class.
 */
object RxBus {
    private val events = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = events.onNext(event)

    fun <T : Any> listen(type: Class<T>): Observable<T> = events.ofType(type)
}
