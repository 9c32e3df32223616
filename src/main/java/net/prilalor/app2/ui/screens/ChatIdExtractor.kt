/*
 * A function object that reads a JSON object's "id" value through str.
 */
package net.prilalor.app2.ui.screens

import net.prilalor.app2.str
import org.json.JSONObject

object ChatIdExtractor : (JSONObject) -> Any? {
    override fun invoke(m: JSONObject) = str(m, "id")
}
