package bean

/** The domain-route API's envelope; only [data] is read. */
class BaseResponse<T>(val data: T)
