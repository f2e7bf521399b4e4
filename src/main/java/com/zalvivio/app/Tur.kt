/*
 * Defines three constants that have no fields or behaviour of their own.
 */
package com.zalvivio.app

enum class Tur {
    VIDEO,
    PLAYLIST,
    KANAL
}
