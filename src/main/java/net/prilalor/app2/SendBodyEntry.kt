package net.prilalor.app2

import java.net.URLEncoder

/** Encodes one form field as `key=value` for a POST body. */
internal val sendBodyEntry: (Map.Entry<String, String>) -> CharSequence = {
    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
}
