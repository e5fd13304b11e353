// Stand-in for FIDO's credential request (not served).
package credential

open class CredentialRequest
