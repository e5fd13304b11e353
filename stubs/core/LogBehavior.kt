// Stand-in for Facebook SDK's LoggingBehavior (renamed).
package core

enum class LogBehavior { APP_EVENTS }
