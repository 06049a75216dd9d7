/*
 * Wraps an HTTP status and response body in an exception whose message joins both, e.g. "HTTP 404:
 * missing".
 */
package app.pace.data

class ApiError(val status: Int, val body: String) : Exception("HTTP $status: $body")
