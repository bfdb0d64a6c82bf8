/*
 * Holds a user's account fields; registerTime is read from the registrationtime JSON key.
 */
package com.melvira.paper.model

import com.squareup.moshi.Json

data class User(var authType: Int?,

                var gender: Int?,

                var id: Long?,

                @Json(name = "registrationtime")
                var registerTime: String?)
