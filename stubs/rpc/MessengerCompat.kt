// Stand-in for Play services' MessengerCompat (not served): the remote messenger's binder.
package rpc

import android.os.IBinder

class MessengerCompat(val binder: IBinder)
