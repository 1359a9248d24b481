// Stand-in for the OCR SDK's error (com.baidu.ocr.sdk, not served here).
package com.baidu.ocr.sdk.exception

class OCRError(val errorCode: Int, message: String) : Exception(message)
