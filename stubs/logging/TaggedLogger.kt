// Stand-in for Firebase Auth's tagged logger (renamed).
package logging

class TaggedLogger(val tag: String)
