package com.mmll.ddddee

/** An item of the images tab: its name and picture. */
data class PetData(val name: String = "", val pic: String = "")
