// Stand-in for androidx.fragment's strictmode Violation (not in fragment 1.3.6).
package strict

import androidx.fragment.app.Fragment

open class FragmentViolation(val fragment: Fragment?, message: String?) : RuntimeException(message)
