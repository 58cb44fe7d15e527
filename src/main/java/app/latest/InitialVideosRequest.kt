package app.latest

import java.util.HashMap

import org.json.JSONObject

import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import com.android.volley.Request
import com.android.volley.Response

/**
 * First-page fetch sent as a POST, same as PagedVideosRequest.
 */
class InitialVideosRequest(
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
