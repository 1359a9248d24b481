/*
 * Sends one feedback request through the remote data source and hands back its result as it came.
 */
package app.data.repository

import app.data.repository.remote.RemoteDataSource
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.FeedbackRequest

class FeedbackRepository(private val feedbackDataSource: RemoteDataSource) {
    suspend fun feedback(request: FeedbackRequest) : ApiResult<String> {
        val result = feedbackDataSource.feedback(request)
        if(result is ApiResult.Success){

        }
        // Both success and failure reach the caller unchanged.
        return result
    }
}
