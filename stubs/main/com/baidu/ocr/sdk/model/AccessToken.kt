// Stand-in for the OCR SDK's token (com.baidu.ocr.sdk, not served here).
package com.baidu.ocr.sdk.model

class AccessToken(val accessToken: String)
