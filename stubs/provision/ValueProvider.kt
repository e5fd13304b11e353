// Stand-in for an outside provider interface (renamed; no member is called).
package provision

interface ValueProvider
