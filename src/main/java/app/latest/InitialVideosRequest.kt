package app.latest

import java.util.HashMap

import org.json.JSONObject

import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import com.android.volley.Response

/**
 * First-page fetch sent as method 1, same as PagedVideosRequest.
 */
class InitialVideosRequest(
    private val Url: String,
    private val params: HashMap<String, String>,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : ApiRequest(
    1,
    Url,
    params,
    listener,
    errorListener
)
