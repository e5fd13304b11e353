// Stand-in for Firebase Measurement's consent types (not served).
package measurement

enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }
