/*
 * Turns one loosely typed JSON list item, as Moshi hands it over, into a MainListBean. fromJson
 * reads the type string first, then builds only the matching sub-bean from the nested data object.
 * Every field goes through getMapData, so absent or non-string values become empty strings instead
 * of failing.
 */
package com.melvira.paper.model.parser

import com.melvira.paper.model.MainListAdBean
import com.melvira.paper.model.MainListBean
import com.melvira.paper.model.MainListCheckBean
import com.melvira.paper.model.MainListOrderBean
import com.melvira.paper.model.MainListTitleBean
import com.squareup.moshi.FromJson

/**
 * Moshi 需求
 * 先取出type, 然后根据type解析data对象
 */
internal class MainBeanAdapter {

    /**
     * Moshi passes the raw decoded value, so anything other than a JSON object returns a bean on
     * which nothing is assigned.
     */
    @FromJson
    fun fromJson(listData: Any): MainListBean {
        var bean = MainListBean()

        if (listData is Map<*, *>) {
            // The data entry must be a JSON object, because the cast to Map throws on anything
            // else and decoding fails.
            listData.let { map ->
                bean.type = getMapData(map, "type")

                // 以下都是按照type分别处理data

                val data = map?.get("data") as Map<*, *>
                // An unlisted type, including the empty string from a missing type key, leaves
                // only type assigned.
                when (bean.type) {
                    "main_declare" -> {
                        bean.mainListAdBean = MainListAdBean(
                                getMapData(data, "imageUrl"),
                                getMapData(data, "jump")
                        )
                    }
                    "main_ad" -> {
                        // Declare and ad items both fill mainListAdBean from the same two keys.
                        bean.mainListAdBean = MainListAdBean(
                                getMapData(data, "imageUrl"),
                                getMapData(data, "jump")
                        )
                    }
                    "main_check" -> {
                        bean.mainListCheckBean = MainListCheckBean(
                                getMapData(data, "jump")
                        )
                    }
                    "main_order" -> {
                        // Arguments are positional, so their order must match MainListOrderBean's
                        // constructor; a numeric status such as 1 arrives as a Double and becomes
                        // "".
                        bean.mainListOrderBean = MainListOrderBean(
                                getMapData(data, "type"),
                                getMapData(data, "status"),
                                getMapData(data, "orderId"),
                                getMapData(data, "title"),
                                getMapData(data, "author"),
                                getMapData(data, "createTime"),
                                getMapData(data, "jump")
                        )
                    }
                    "main_title" -> {
                        bean.mainListTitleBean = MainListTitleBean(
                                getMapData(data, "title"),
                                getMapData(data, "jump")
                        )
                    }
                }

            }


        }

        return bean
    }

    /**
     * Returns the value only when it is a String; a missing key, a null value or a number all
     * yield "".
     */
    private fun getMapData(map: Map<*, *>, key: String): String {
        map.let {
            if (map.containsKey(key)) {
                if (map.get(key) is String) {
                    return map.get(key) as String
                }
            }
        }

        return ""
    }
}
