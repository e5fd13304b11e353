// Stand-in for Facebook SDK's LoginClient.Request (renamed).
package login

class LoginRequest(val applicationId: String?)
