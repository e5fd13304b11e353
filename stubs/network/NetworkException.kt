// Stand-in for Firebase's FirebaseNetworkException (not served).
package network

class NetworkException(message: String?) : Exception(message)
