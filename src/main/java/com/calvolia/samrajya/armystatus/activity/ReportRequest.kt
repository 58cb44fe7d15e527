/*
 * Wraps a POST ApiRequest for submitting a video report, passing URL, form parameters and
 * callbacks to the base class and keeping private copies of URL and parameters.
 */
package com.calvolia.samrajya.armystatus.activity

import com.android.volley.Request
import com.android.volley.Response
import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest

import java.util.HashMap

import org.json.JSONObject

class ReportRequest(url: String, params: HashMap<String, String>,
                    listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener):
    ApiRequest(Request.Method.POST, url, params, listener, errorListener) {

    private val url: String = url
    private val params: HashMap<String, String> = params
}
