/*
 * Four states for a single, non-paged load, starting at DEFAULT.
 */
package com.melvira.paper

enum class SimpleLoadStatus {
    DEFAULT,
    LOADING,
    COMPLETE,
    ERROR
}
