// Stand-in for Facebook SDK's InstallReferrerUtil.Callback (renamed; no member is called).
package referrer

interface ReferrerCallback
