package app.pace.data

/** Base58 decoding helpers (Bitcoin alphabet). */
object Base58 {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    /** Number of bytes [input] decodes to, or null if it isn't valid Base58. */
    fun decodedSize(input: String): Int? {
        if (input.isEmpty()) return null
        var bytes = IntArray(0)
        for (ch in input) {
            val digit = ALPHABET.indexOf(ch)
            if (digit < 0) return null
            var carry = digit
            // bytes holds the value little-endian, one byte per slot; each step computes value *
            // 58 + digit.
            for (i in bytes.indices) {
                carry += bytes[i] * 58
                bytes[i] = carry and 0xff
                carry = carry shr 8
            }
            // Leftover carry means the value outgrew the array, so new high bytes are appended.
            while (carry > 0) {
                bytes += carry and 0xff
                carry = carry shr 8
            }
        }
        // Each leading '1' stands for a zero byte that the numeric value drops, so they are added
        // back; "11" gives 0 + 2 = 2.
        return bytes.size + input.takeWhile { it == '1' }.length
    }

    /** True if [input] is 32..44 characters long and decodes to 32 bytes, like a Solana address. */
    fun isSolanaAddress(input: String): Boolean =
        input.length in 32..44 && decodedSize(input) == 32
}
