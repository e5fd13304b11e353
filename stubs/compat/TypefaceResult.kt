// Stand-in for androidx FontsContractCompat's TypefaceResult (renamed): result 0 = success.
package compat

import android.graphics.Typeface

class TypefaceResult(val typeface: Typeface?, val result: Int)
