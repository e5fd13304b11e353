// Stand-in for androidx ResourcesCompat.FontCallback (renamed).
package fonts

import android.graphics.Typeface

interface FontCallback {
    fun onFontRetrieved(typeface: Typeface)
    fun onFontRetrievalFailed(reason: Int)
}
