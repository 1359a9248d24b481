/*
 * Runs an SMS login in two calls: getSMS requests a code, then login submits the phone and code.
 * Each runs the repository call on the IO dispatcher inside launchRequest, then sets the success
 * LiveData back on the calling context, while failures from either call go to the shared
 * errorMessage.
 */
package com.quanorel.eeel

import androidx.lifecycle.MutableLiveData
import app.data.repository.AuthRepository
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.LoginResult
import com.quanorel.eeel.sssee.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SmsLoginViewModel(private val repository: AuthRepository) : BaseViewModel() {

    /**
     * Typed Any because getSMS stores the success payload exactly as the repository returns it.
     */
    val smsData = MutableLiveData<Any>()
    val loginResult = MutableLiveData<LoginResult>()
    val errorMessage = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any>, phone: String, from: String) = launchRequest {
        when (val result = withContext(Dispatchers.IO) { repository.getSMS(headers, phone, from) }) {
            is ApiResult.Success -> smsData.value = result.data
            is ApiResult.Error -> errorMessage.value = result.exception.message
        }
    }

    fun login(headers: Map<String, Any>, phone: String, code: String) = launchRequest {
        when (val result = withContext(Dispatchers.IO) { repository.login(headers, phone, code) }) {
            is ApiResult.Success -> loginResult.value = result.data
            is ApiResult.Error   -> errorMessage.value = result.exception.message
        }
    }
}
