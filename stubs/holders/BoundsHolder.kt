// Stand-in for an outside holder of the view whose bounds are captured (renamed).
package holders

import android.view.View

class BoundsHolder(@JvmField val view: View)
