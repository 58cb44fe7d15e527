package app.latest

import java.util.HashMap

import org.json.JSONObject

import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import d.b.a.p

/**
 * Paged fetch sent as method 1 with the params, same as InitialVideosRequest.
 */
class PagedVideosRequest(
    private val Url: String,
    private val params: HashMap<String, String>,
    listener: p.b_2<JSONObject>?,
    errorListener: p.a_2?
) : ApiRequest(
    1,
    Url,
    params,
    listener,
    errorListener
)
