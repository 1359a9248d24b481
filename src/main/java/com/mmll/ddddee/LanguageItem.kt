package com.mmll.ddddee

/** A language of the pickers: [content] is the name the wheel shows, [lable] the code sent. */
class LanguageItem(val content: String, val lable: String)
