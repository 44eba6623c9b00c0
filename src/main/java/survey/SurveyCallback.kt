package survey

import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.response.PerkResponse

/** What the survey's rows ask of their screen: answers that come from elsewhere, and the submit. */
interface SurveyCallback {
    /** The answers, or null while a question is unanswered. */
    fun onSubmit(surveyList: List<OrderPerkRequest.SurveyAnswers>?)
    fun onPhotoClick(question: PerkResponse.SurveyQuestion)
    fun onPlaceTypeClick(question: PerkResponse.SurveyQuestion)
    fun onPlaceNameClick(question: PerkResponse.SurveyQuestion)
    fun onScanClick(question: PerkResponse.SurveyQuestion)
    fun onMapClick(question: PerkResponse.SurveyQuestion)
    fun onVideoClick(question: PerkResponse.SurveyQuestion)
}
