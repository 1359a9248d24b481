/*
 * Puts a config reply into configResult. The repository call runs on Dispatchers.IO, and the
 * result is set back on the main thread, where launchRequest runs. An Error leaves configResult
 * unchanged, so observers see no new value.
 */
package com.quanorel.eeel

import androidx.lifecycle.MutableLiveData
import app.data.repository.ConfigRepository
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.ConfigRequest
import com.mmll.ddddee.ConfigResult
import com.quanorel.eeel.sssee.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The settings screen's view model: asks the config repository for a config value. */
class ConfigViewModel(private val configRepository: ConfigRepository) : BaseViewModel() {
    val configResult = MutableLiveData<ConfigResult>()

    fun requestConfig(request: ConfigRequest) = launchRequest {
        when (val result = withContext(Dispatchers.IO) { configRepository.getUpdate(request) }) {
            is ApiResult.Success -> configResult.value = result.data
            is ApiResult.Error -> {}
        }
    }
}
