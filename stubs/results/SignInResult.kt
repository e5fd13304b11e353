// Stand-in for Google Sign-In's GoogleSignInResult (not served).
package results

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status

class SignInResult(@JvmField val account: GoogleSignInAccount?, @JvmField val status: Status)
