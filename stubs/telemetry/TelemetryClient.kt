// Stand-in for play-services-base's telemetry client (not served).
package telemetry

class TelemetryClient(@JvmField val service: Any?)
