/*
 * One grid cell's path and type; the one-argument form leaves the path empty.
 */
package com.dalnotra.uilla.hhsnna.cccam

/** A cell of a picture grid: a picture's path (type 1) or another kind of tile such as the camera (type 4). */
class ImageItem(val url: String, val type: Int) {
    constructor(type: Int) : this("", type)
}
