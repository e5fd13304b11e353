// Stand-in for Firebase Measurement's EventInterceptor (not served); implementations take
// interceptEvent(origin, name, params, timestamp) as their own member.
package measurement

interface EventInterceptor
