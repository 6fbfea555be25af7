package app.media

/*
 * Maps biometric error and status codes to our own status codes
 */
internal object FingerprintErrorMapper : (Int) -> Int {
    override fun invoke(errorCode: Int): Int {
        return when(errorCode){
            0 -> 5000
            1 -> 5006
            3 -> 5010
            5 -> 5004
            7 -> 5009
            9 -> 5011
            10 -> 5002
            11, 14 -> 5005
            12 -> 5008
            13 -> 5003
            else -> errorCode
        }
    }
}
