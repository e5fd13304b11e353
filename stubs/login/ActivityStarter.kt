// Stand-in for Facebook SDK's StartActivityDelegate (renamed).
package login

import android.app.Activity
import android.content.Intent

interface ActivityStarter {
    fun getActivityContext(): Activity?
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
