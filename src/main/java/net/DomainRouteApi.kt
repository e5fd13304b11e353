/*
 * Retrofit GET of the domain route list for a device type and an agent name.
 */
package net

import bean.BaseResponse
import bean.DomainRoute
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface DomainRouteApi {
    @GET("api/app/domainRoute")
    fun getDomainRoute(@Query("device") device: Int, @Query("agentName") agentName: String?): Call<BaseResponse<DomainRoute>>
}
