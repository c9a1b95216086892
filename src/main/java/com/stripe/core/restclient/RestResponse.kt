/*
 * Copies OkHttp response headers into a map whose key lookups ignore letter case.
 */
package com.stripe.core.restclient

import java.util.TreeMap
import okhttp3.Headers

/**
 * With CASE_INSENSITIVE_ORDER, get("content-type") finds a "Content-Type" entry.
 */
internal fun Headers.toCaseInsensitive() = TreeMap<String, String>(
    String.CASE_INSENSITIVE_ORDER
).also { it.putAll(this.toMap()) }
