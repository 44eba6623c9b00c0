/*
 * A view model on BaseViewModel that holds one private, untyped MutableLiveData field.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.eldarel.wallet.base.BaseViewModel

class LiveDataViewModel : BaseViewModel() {
    companion object {
    }

    private val liveData = MutableLiveData<Any>()
}
