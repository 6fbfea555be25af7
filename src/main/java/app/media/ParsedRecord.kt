package app.media

data class ParsedRecord(val dataType: Int, val data: Any, val mimeType: String?) {
    // The mime type and the last argument are ignored
    constructor(dataType: Int, data: String, nada: String?, foo: Int) : this(dataType, data, null)
}
