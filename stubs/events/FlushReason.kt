// Stand-in for Facebook SDK's FlushReason (renamed).
package events

enum class FlushReason { TIMER, EVENT_THRESHOLD }
