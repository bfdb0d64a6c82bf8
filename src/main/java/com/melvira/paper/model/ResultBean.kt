/*
 * Represents an outcome as either Success, holding non-null data, or Error, holding an exception.
 */
package com.melvira.paper.model

sealed class ResultBean<out T : Any> {

    /**
     * An Error shows only its message, so it prints "null" when the exception has no message.
     */
    override fun toString(): String {
        return when(this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "${exception.message}"
        }
    }

    data class Success<out T : Any>(val data: T): ResultBean<T>()
    data class Error(val exception: java.lang.Exception) : ResultBean<Nothing>()
}
