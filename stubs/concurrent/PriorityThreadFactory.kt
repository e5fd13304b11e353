// Stand-in for Firebase's CustomThreadFactory (renamed): the priority and StrictMode policy of its threads.
package concurrent

import android.os.StrictMode

class PriorityThreadFactory(val priority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
