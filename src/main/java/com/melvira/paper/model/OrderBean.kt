/*
 * Carries an order's payment parameters, decoded from JSON by Moshi and passed between Android
 * components as a Parcelable. writeToParcel writes the twelve strings in constructor order, and
 * Creator.createFromParcel reads them back in that same order, so the two must change together.
 * The framework rebuilds instances through the static CREATOR field.
 */
package com.melvira.paper.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderBean(
        /**
         * 微信
         */
        val appid: String?,
        val nonceStr: String?,
        val wxPackage: String?,
        val signType: String?,
        val paySign: String?,
        val payOrderid: String?,
        val prePayId: String?,
        val parterId: String?,
        /**
         * 支付宝
         */
        val channel: String?,
        val payInfoStr: String?,
        val productid: String?,
        val timeStamp: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so null fields survive the round trip; flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.appid)
        parcel.writeString(this.nonceStr)
        parcel.writeString(this.wxPackage)
        parcel.writeString(this.signType)
        parcel.writeString(this.paySign)
        parcel.writeString(this.payOrderid)
        parcel.writeString(this.prePayId)
        parcel.writeString(this.parterId)
        parcel.writeString(this.channel)
        parcel.writeString(this.payInfoStr)
        parcel.writeString(this.productid)
        parcel.writeString(this.timeStamp)
    }

    class Creator : Parcelable.Creator<OrderBean> {
        override fun createFromParcel(source: Parcel): OrderBean {
            // Reads are positional, so adding, removing or reordering a field here without the
            // same change in writeToParcel shifts every later value.
            return OrderBean(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<OrderBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
