/*
 * Carries one A/B test page from the backend and lets it pass between screens as a Parcelable.
 */
package com.ixdemex.mobiscore.data.models

import android.os.Parcel
import android.os.Parcelable

/** An A/B test page from the backend: its title in each language, icon and page address. */
data class AbTests(
    val id: Int = 0,
    val titleEn: String = "",
    val titleAr: String = "",
    val titleFr: String = "",
    val icon: String? = null,
    val urlEn: String = "",
    val visible: Boolean = false
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A null string becomes "",
     * except icon, which may stay null. visible comes back true only from the int 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
        parcel.readString(), parcel.readString() ?: "", parcel.readInt() == 1
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(titleEn)
        dest.writeString(titleAr)
        dest.writeString(titleFr)
        dest.writeString(icon)
        dest.writeString(urlEn)
        dest.writeInt(if (visible) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AbTests> {
        override fun createFromParcel(parcel: Parcel) = AbTests(parcel)
        override fun newArray(size: Int) = arrayOfNulls<AbTests>(size)
    }
}
