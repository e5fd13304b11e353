// Stand-in for Google Sign-In's GoogleSignInAccount (not served): the account's id token.
package com.google.android.gms.auth.api.signin

import android.os.Parcel
import android.os.Parcelable

class GoogleSignInAccount(val idToken: String?) : Parcelable {
    override fun describeContents() = 0

    /**
     * Only the id token is parcelled; the real account parcels more fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(idToken)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GoogleSignInAccount> {
            override fun createFromParcel(source: Parcel) = GoogleSignInAccount(source.readString())
            override fun newArray(size: Int) = arrayOfNulls<GoogleSignInAccount>(size)
        }
    }
}
