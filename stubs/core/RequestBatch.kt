// Stand-in for Facebook SDK's GraphRequestBatch (renamed): the batch callbacks run once its requests complete.
package core

class RequestBatch {
    val callbacks = ArrayList<Any?>()
}
