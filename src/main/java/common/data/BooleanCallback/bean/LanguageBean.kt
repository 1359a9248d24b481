package common.data.BooleanCallback.bean

/** A language row of LanguageAdapter: its flag picture and whether it is checked. */
class LanguageBean(val img: String, var isChecked: Boolean = false)
