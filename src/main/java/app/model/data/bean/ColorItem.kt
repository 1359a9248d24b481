package app.model.data.bean

/** A colour choice of the editors: its colour ("#RRGGBB") and whether it is the chosen one. */
class ColorItem(var selected: Boolean?, val color: String)
