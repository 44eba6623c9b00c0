package survey

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.location.ImageStorage
import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.response.PerkResponse
import viewmodel.PerkDetailViewModel
import java.io.File

/**
 * The survey's work: its questions from the shared perk, the pictures its answers upload, and
 * the submit of its answers.
 */
class ImageUploader(val detailViewModel: PerkDetailViewModel) {

    private val storage = ImageStorage()

    val questions: LiveData<List<PerkResponse.SurveyQuestion>> = detailViewModel.perk.map { it?.questions.orEmpty() }

    /** The question that a camera, gallery, scanner or picker result answers. */
    var pendingQuestion: PerkResponse.SurveyQuestion? = null
    var capturedFile: File? = null

    val uploadState: LiveData<ImageStorage.LoadState> get() = storage.loadStates()

    fun saveBitmap(context: Context, bitmap: Bitmap, path: String?) = storage.saveBitmap(context, bitmap, path)

    fun startUpload(context: Context, file: File) = storage.retainFile(context, file)

    fun submitAnswers(answers: List<OrderPerkRequest.SurveyAnswers>) = detailViewModel.submitSurveyAnswers(*answers.toTypedArray())
}
