package app.latest

import java.util.HashMap

import org.json.JSONObject

import com.calvolia.samrajya.armystatus.utilsfile.ApiRequest
import d.b.a.p

/**
 * First-page fetch sent as method 1, same as PagedVideosRequest.
 */
class InitialVideosRequest(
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
