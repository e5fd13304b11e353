// Stand-in for Facebook SDK's codeless EventBinding (renamed): the event a bound view logs.
package codeless

class EventBinding(@JvmField val eventName: String)
