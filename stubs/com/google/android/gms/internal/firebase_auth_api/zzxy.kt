// Stand-in for Firebase Auth's JSON parse exception (not served).
package com.google.android.gms.internal.firebase_auth_api

class zzxy(cause: Throwable?) : Exception(cause)
