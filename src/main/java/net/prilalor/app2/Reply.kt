package net.prilalor.app2

import org.json.JSONObject

/** One HTTP answer of the portal: status code and the body as a JSON object. */
data class Reply(val code: Int, val body: JSONObject)
