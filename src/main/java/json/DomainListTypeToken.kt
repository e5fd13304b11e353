/*
 * Gives Gson the full generic type List<DomainBean> for parsing.
 */
package json

import bean.DomainBean
import com.google.gson.reflect.TypeToken

class DomainListTypeToken : TypeToken<List<DomainBean>>()
