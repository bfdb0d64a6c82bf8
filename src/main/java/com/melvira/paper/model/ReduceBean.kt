/*
 * Moshi-decodable model that also implements Parcelable by hand. The Parcel constructor reads six
 * strings, a presence flag and an optional SubmitPaperBean in exactly the order writeToParcel
 * writes them. CREATOR rebuilds instances through that constructor.
 */
package com.melvira.paper.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReduceBean(
        val title: String?,
        val author: String?,
        val paperId: String?,
        val wordCount: String?,
        val price: String?,
        val orderId: String?,
        val orderInfo: SubmitPaperBean?
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            // a leading int flag marks whether orderInfo is present
            if (parcel.readInt() != 0) SubmitPaperBean.CREATOR.createFromParcel(parcel) else null) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(paperId)
        parcel.writeString(wordCount)
        parcel.writeString(price)
        parcel.writeString(orderId)
        // Copying the property into a local lets Kotlin smart-cast it to non-null for the call
        // below.
        val orderInfo = this.orderInfo
        if (orderInfo != null) {
            // Flag 1 tells the Parcel constructor to read a nested SubmitPaperBean next; 0 means
            // orderInfo is null and nothing follows.
            parcel.writeInt(1)
            orderInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReduceBean> {
        override fun createFromParcel(parcel: Parcel): ReduceBean {
            return ReduceBean(parcel)
        }

        override fun newArray(size: Int): Array<ReduceBean?> {
            return arrayOfNulls(size)
        }
    }
}
