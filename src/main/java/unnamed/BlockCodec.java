package unnamed;

/**
 * Superclass for block based binary-to-text encoding schemes.
 * <p/>
 * A block of binary bytes can be transposed into a block of characters in a different alphabet.  The size of
 * the binary block and character block are dictated by the definition of the Codec; there are no restrictions on
 * the size of the blocks in the Codec.
 * <p/>
 */

public abstract class BlockCodec {

    /**
     * byte array holding buffered output bytes
     */
    protected byte buffer[];

    /**
     * write position in the buffer; position where the next byte should be placed
     */
    protected int writePos;

    /**
     * True if this encoder/decoder has encountered EOF
     */
    protected boolean eof;

    /**
     * modulus position in a block
     */
    protected int modPos;

    /**
     * Total bytes read (or encoded) while encoding or decoding
     */
    protected int totalRead;

    /**
     * read position in the buffer; position where the next byte should be read from
     */
    private int readPos;

    /**
     * The padding byte
     */
    protected final byte padByte = '=';
    /**
     * The number of bytes in the unencoded block
     */
    private final int unencodedBlockSize;
    /**
     * The number of bytes in the encoded block
     */
    private final int encodedBlockSize;
    /**
     * The length of the output lines; 0 for no force lines
     */
    protected final int lineLength;
    /**
     * The length of the separator written between lines
     */
    private final int chunkSeparatorLength;

    /**
     * Constructor allows setting of fields to create a Codec
     *
     * @param unencodedBlockSize number of octets in the unencoded block
     * @param encodedBlockSize   number of symbols in the encoded string
     * @param lineLength         number of symbols on the line
     * @param chunkSeparatorLength number of bytes in the separator between lines
     */
    protected BlockCodec(final int unencodedBlockSize, final int encodedBlockSize,
                         final int lineLength, final int chunkSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Lines are cut only on block boundaries, so the length is rounded down to a whole number
        // of encoded blocks. For example, 76 or 77 with 4-symbol blocks gives 76. It is 0, meaning
        // no line splitting, unless both the line length and the separator length are positive.
        final int ll = lineLength > 0 && chunkSeparatorLength > 0 ? (lineLength /
                encodedBlockSize) * encodedBlockSize : 0;

        this.lineLength = ll;
        this.chunkSeparatorLength = chunkSeparatorLength;
    }

    /**
     * Returns the number of bytes available to be read from the encoder/decoder.
     *
     * @return The number of bytes available to be read.
     */
    int available() { // package protected for access from I/O streams
        // A null buffer means nothing is held, because readBuffered drops the buffer once it is
        // drained.
        return buffer != null ? writePos - readPos : 0;
    }

    /**
     * @return The initial buffer size.
     */
    protected int defaultBufferSize() {
        return 1024 * 8;
    }

    /**
     * Grows the buffer capacity.
     */
    private void growBuffer() {
        // The first allocation starts at defaultBufferSize with both positions at 0. Later growth
        // doubles the array once and copies it whole, so readPos and writePos stay valid.
        if (buffer == null) {
            buffer = new byte[defaultBufferSize()];
            writePos = 0;
            readPos = 0;
        } else {
            final byte[] b = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, b, 0, buffer.length);
            buffer = b;
        }
    }

    /**
     * Ensure that the buffer has room for <code>size</code> bytes
     *
     * @param size minimum spare space required
     */
    protected void ensureBufferSize(final int size) {
        // One call grows the buffer at most once.
        if (buffer == null || buffer.length < writePos + size) {
            growBuffer();
        }
    }

    /**
     * Reads bytes from the buffer into the given array.
     *
     * @param c      The array that should have bytes stuffed into it
     * @param offset The offset within the array to start at
     * @param len    The maximum number of bytes to read
     * @return The number of bytes read
     */
    int readBuffered(final byte[] c, final int offset, final int len) {
        // With no buffer this returns -1 only after eof was seen, and 0 otherwise. It never
        // returns -1 while buffered bytes remain.
        int i = -1;
        if (buffer != null) {
            i = Math.min(available(), len);
            System.arraycopy(buffer, readPos, c, offset, i);
            readPos += i;
            // Once fully drained the buffer is released, so the next write allocates a fresh one
            // from position 0.
            if (readPos >= writePos) {
                buffer = null;
            }
        } else {
            // Check the eof flag; do not read twice after eof was seen...
            i = eof ? -1 : 0;
        }
        return i;
    }

    /**
     * Resets this Codec.
     */
    private void reset() {
        buffer = null;
        writePos = readPos = 0;
        totalRead = 0;
        modPos = 0;
        eof = false;
    }

    /**
     * Encode a String of 8bit characters to a String of characters
     *
     * @param pArray contains a String of symbols to be encoded
     * @return a String of the encoding of the string argument
     */
    public byte[] encodeString(final String pArray) {
        return encode(StringBytes.toBytes(pArray));
    }

    /**
     * Encode a block to a block of data.
     *
     * @param pArray contains an array of bytes to be encoded
     * @return an array of bytes which is the encoding of the block
     */
    public byte[] encode(final byte[] pArray) {
        // All state lives in fields and is cleared here, so calls on one instance must not
        // overlap.
        reset();
        byte result[];
        if (pArray != null && pArray.length != 0) {
            encodeChunk(pArray, 0, pArray.length);
            // An inAvail of -1 marks end of input, letting the subclass flush its last partial
            // block and any padding.
            encodeChunk(pArray, 0, -1);
            result = new byte[writePos];
            readBuffered(result, 0, result.length);
        } else {
            // Null and empty input come back as the same reference, not a new array.
            result = pArray;
        }
        return result;
    }

    /**
     * Decode a block of symbols to a block of bytes
     *
     * @param pArray contains a block of bytes to be decoded
     * @return a block of bytes decoded from the argument
     */
    public byte[] decode(final byte[] pArray) {
        reset();
        byte results[];
        if (pArray != null && pArray.length != 0) {
            decodeChunk(pArray, 0, pArray.length);
            decodeChunk(pArray, 0, -1);
            results = new byte[writePos - readPos];
            readBuffered(results, 0, results.length);
        } else {
            results = pArray;
        }
        return results;
    }

    /**
     * Returns whether or not the <code>octet</code> is in the specific alphabet of the Codec supported.
     *
     * @param octet The value to test
     * @return <code>true</code> if the value is defined in the Alphabet
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Tests a given byte array to see if it contains any pad byte or character of the alphabet.
     *
     * @param arrayOctet   byte array to test
     * @return <code>true</code> if any byte is the pad byte or a character in the alphabet;
     * <code>false</code>, otherwise or if the array is null
     */
    protected boolean containsAlphabetOrPad(final byte arrayOctet[]) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            // The pad byte counts as a match even though isInAlphabet is never asked about it.
            if (padByte == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates length of a block of bytes once encoded. Calls to this method do
     * not affect the state for encoding; however at present the function is not
     * thread safe against the encode() methods
     *
     * @param pArray the input array of binary octets
     * @return the number of bytes in the result of encoding the input array
     */
    public long getEncodedLength(final byte[] pArray) {
        long len;
        // Each started input block yields a full encoded block. For example, 10 bytes with 3-byte
        // and 4-symbol blocks gives 4 blocks, so 16. A null array throws NullPointerException.
        len = ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize) *
                encodedBlockSize;
        if (lineLength > 0) {
            // One separator is added per started line, including the last. For example, 16
            // symbols, line length 8 and separator length 2 gives 16 + 2*2 = 20.
            len += ((len + lineLength - 1) / lineLength) * chunkSeparatorLength;
        }
        return len;
    }

    /**
     * Encodes  binary data into an alphabet of characters. Characters can be defined in an alphabet,
     * which maps each character to an integer value.  Refer to derived classes for implementation details.
     * This method uses the "Template Method" pattern.  The class defines the skeletal algorithm, but
     * the derived class defines the actual implementation of the encode procedure.
     *
     * @param in     contains an array of bytes to be read and encoded
     * @param inPos  index to the location in the array for reading
     * @param inAvail how much to read from the array
     */
    abstract void encodeChunk(final byte[] in, final int inPos, final int inAvail);

    /**
     * This method uses the "Template Method" pattern.  The class defines the skeletal algorithm, but
     * the derived class defines the actual decode implementation
     *
     * @param in     the source of bytes to be decoded
     * @param inPos  the starting position in the source array
     * @param inAvail how many bytes should be available in the source array
     */
    abstract void decodeChunk(final byte[] in, final int inPos, final int inAvail);
}
