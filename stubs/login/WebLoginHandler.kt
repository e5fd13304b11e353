// Stand-in for Facebook SDK's WebLoginMethodHandler (renamed): keeps the outcome of each request.
package login

import android.os.Bundle
import sdk.SdkException

open class WebLoginHandler {
    val results = HashMap<LoginRequest, Bundle?>()
    val errors = HashMap<LoginRequest, SdkException?>()

    open fun onComplete(request: LoginRequest, bundle: Bundle?, error: SdkException?) {
        results[request] = bundle
        errors[request] = error
    }
}
