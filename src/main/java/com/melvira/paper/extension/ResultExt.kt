/*
 * Passes a Success's data to success, or an Error's exception message, which may be null, to
 * error.
 */
package com.melvira.paper.extension

import com.melvira.paper.model.ResultBean

fun <T : Any> checkResult(
    result: ResultBean<T>,
    success: (T) -> Unit,
    error: (String?) -> Unit
) {
    if (result is ResultBean.Success) {
        success(result.data)
    } else if (result is ResultBean.Error) {
        error(result.exception.message)
    }
}
