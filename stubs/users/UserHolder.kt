// Stand-in for Firebase Auth's sign-in result that carries the signed-in user (not served).
package users

import com.google.firebase.auth.FirebaseUser

class UserHolder(@JvmField val user: FirebaseUser)
