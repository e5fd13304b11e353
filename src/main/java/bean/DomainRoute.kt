/*
 * Holds the route entries parsed from the domain-route API response.
 */
package bean

class DomainRoute(val domainList: List<DomainBean>)
