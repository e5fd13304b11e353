// Stand-in for FIDO's credential client (not served).
package credentialclient

open class CredentialClient
