/*
 * Six states of a paged list load, separating first-page and next-page errors.
 */
package com.melvira.paper

enum class LoadStatus {
    REFRESH,
    LOAD_MORE,
    COMPLETE,
    ERROR,
    ERROR_MORE,
    EMPTY
}
