/*
 * Builds a Volley request whose body is the params form, returned by getParams, and whose reply is
 * decoded as text and parsed into a JSONObject. A good reply goes to listener. A reply that is not
 * valid JSON becomes a ParseError, which Volley hands to errorListener.
 */
package com.calvolia.samrajya.armystatus.utilsfile

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/** Sends params as a form to url and hands the JSON reply to listener. */
open class ApiRequest(
    method: Int,
    url: String,
    private val params: HashMap<String, String>,
    private val listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): MutableMap<String, String> = params

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // The charset comes from the reply's Content-Type header through HttpHeaderParser.
            val json = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers)))
            // The cache entry is built from the reply's headers, so the queue can store the reply
            // by what the server allows.
            Response.success(JSONObject(json), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        // If no listener was given, a parsed reply is simply dropped.
        listener?.onResponse(response)
    }
}
