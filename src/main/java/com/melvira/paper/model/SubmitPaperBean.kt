/*
 * Carries a submitted paper's order details, which Moshi reads from JSON, where the paid flag
 * arrives under the key "payed". Android can pass the object between components as a Parcelable. A
 * Parcel stores values by position, not by name. So the parcel constructor and writeToParcel must
 * handle the nine fields in one fixed order.
 */
package com.melvira.paper.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmitPaperBean(
        @Json(name = "payed")
        val paid: Boolean?,
        val author: String?,
        val title: String?,
        val orderId: String?,
        val orderDesc: String?,
        val payAmount: String?,
        val costAmount: String?,
        val type: String?,
        val unit: String?): Parcelable {

    /**
     * readValue is used for the flag so that a null Boolean written by writeValue comes back as
     * null, and readString likewise returns null for strings written as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    /**
     * This order must match the constructor's read order exactly, so a new field has to go in the
     * same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(paid)
        parcel.writeString(author)
        parcel.writeString(title)
        parcel.writeString(orderId)
        parcel.writeString(orderDesc)
        parcel.writeString(payAmount)
        parcel.writeString(costAmount)
        parcel.writeString(type)
        parcel.writeString(unit)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it as the static creator; newArray
     * returns an array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<SubmitPaperBean> {
        override fun createFromParcel(parcel: Parcel): SubmitPaperBean {
            return SubmitPaperBean(parcel)
        }

        override fun newArray(size: Int): Array<SubmitPaperBean?> {
            return arrayOfNulls(size)
        }
    }
}
