package com.qs.camera.shaoguang.model.bean

/** The text recognised on a page; the user may edit it. */
class WordsResultBean(var words: String)
