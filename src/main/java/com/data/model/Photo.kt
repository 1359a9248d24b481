/*
 * Makes a Photo parcelable so it can travel in Intents and Bundles. writeToParcel writes the seven
 * fields in constructor order, and CREATOR.createFromParcel must read them back in exactly that
 * order, or every later field is read wrong.
 */
package com.data.model

import android.os.Parcel
import android.os.Parcelable

/** Pages taken or chosen for a feature: their paths, the feature's name, a title, the card type and when. */
class Photo(
    var paths: MutableList<String>?,
    val type: String?,
    val name: String?,
    val cardType: String,
    val number: Int,
    val createTime: Long?,
    var qrText: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(paths)
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(cardType)
        dest.writeInt(number)
        // Uses writeValue rather than writeLong so that a null createTime survives the trip;
        // readValue restores it as Long?.
        dest.writeValue(createTime)
        dest.writeString(qrText)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        /**
         * The ?: "" only satisfies the non-null cardType; writeToParcel never writes null there.
         */
        override fun createFromParcel(source: Parcel) = Photo(
            source.createStringArrayList(), source.readString(), source.readString(), source.readString() ?: "",
            source.readInt(), source.readValue(Long::class.java.classLoader) as Long?, source.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }
}
