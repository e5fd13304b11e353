// Stand-in for Facebook SDK's WebViewLoginMethodHandler (renamed).
package login

class WebViewLoginHandler : WebLoginHandler()
