package app.latest

import java.util.HashMap

import org.json.JSONObject

import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import com.android.volley.Request
import com.android.volley.Response

/**
 * Paged fetch sent as a POST with the params, same as InitialVideosRequest.
 */
class PagedVideosRequest(
    private val url: String,
    private val params: HashMap<String, String>,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : ApiRequest(
    Request.Method.POST,
    url,
    params,
    listener,
    errorListener
)
