/*
 * Request and reply bodies for the backend. The two request classes are filled through property
 * setters, as DataLayerTest does with apply; the reply classes are read-only holders.
 */
package com.mmll.ddddee

/** The backend's reply: code 200 is success, [message] its text, [data] the payload. */
class BaseResponse<T>(val code: Int, val message: String?, val data: T)

class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    /**
     * Unlike the other fields, an unset feedbackType is 0, not null.
     */
    var feedbackType: Int = 0
}

class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

/** A config value: [configValue] is JSON text; status 1 means there is one. */
class ConfigResult(val status: Int, val configValue: String?)

class LoginResult(val token: String?)
