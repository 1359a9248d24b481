package com.quanorel.eeel

import androidx.lifecycle.MutableLiveData

import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.FeedbackRequest
import com.quanorel.eeel.sssee.BaseViewModel

import app.data.repository.FeedbackRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ViewModel for managing feedback-related operations and data.
 *
 * @property feedbackRepository The repository used to fetch feedback data.
 */
class FeedbackViewModel( private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    /**
     * LiveData object that holds the feedback data as a string.
     * This can be observed for changes in feedback data.
     */
    val feedbackData = MutableLiveData<String?>()

    /**
     * Fetches feedback data using the provided FeedbackRequest object.
     * The repository call runs on the IO dispatcher.
     * Updates [feedbackData] with the result if successful.
     *
     * @param request The FeedbackRequest object passed to the repository.
     */
    fun getFeedback(request: FeedbackRequest) = launchRequest {
        // Only the fetch runs on IO. The assignment happens after withContext returns to the
        // launching context, because LiveData's value setter must run on the main thread.
        // Non-Success results are dropped, leaving feedbackData unchanged.
        when (val result = withContext(Dispatchers.IO) { feedbackRepository.feedback(request) }) {
            is ApiResult.Success -> feedbackData.value = result.data
            else -> {}
        }
    }
}
