// Stand-in for Facebook SDK's AppEventsLoggerUtility.getJSONObjectForGraphAPICall (renamed).
package payload

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import platform.AttributionIds

object GraphPayload {
    @Throws(JSONException::class)
    fun build(type: ActivityType, ids: AttributionIds?, anonymousId: String, limitEventUsage: Boolean, context: Context): JSONObject {
        val json = JSONObject().put("event", type.eventName).put("anon_id", anonymousId)
            .put("application_tracking_enabled", !limitEventUsage).put("application_package_name", context.packageName)
        // Unlike the Facebook SDK, no advertiser_tracking_enabled goes beside advertiser_id.
        if (ids?.advertiserId != null) json.put("advertiser_id", ids.advertiserId)
        return json
    }
}
