/*
 * Gives the MessagePacker write API a fixed shape on top of per-type emit hooks that a subclass
 * supplies. Each public write method forwards to the matching protected emit method and returns
 * this, so calls can be chained, e.g. writeInt(1).writeString("a"). The nullable and reference
 * forms first test for null and write a nil marker through writeNil instead of calling the hook.
 * Byte arrays are funnelled into the single ranged emitBytes hook, and the no-argument beginArray
 * and beginMap delegate to their boolean overloads with true.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;

public abstract class AbstractMessagePacker implements MessagePacker {

    @Override
    public MessagePacker writeBoolean(boolean b)  throws IOException{
    	emitBoolean(b);
    	return this;
    }

    @Override
    public MessagePacker writeByte(byte v)  throws IOException{
    	emitByte(v);
    	return this;
    }

    @Override
    public MessagePacker writeShort(short v)  throws IOException{
    	emitShort(v);
    	return this;
    }

    @Override
    public MessagePacker writeInt(int v)  throws IOException{
    	emitInt(v);
    	return this;
    }

    @Override
    public MessagePacker writeLong(long v)  throws IOException{
    	emitLong(v);
    	return this;
    }

    @Override
    public MessagePacker writeFloat(float v)  throws IOException{
    	emitFloat(v);
    	return this;
    }

    @Override
    public MessagePacker writeDouble(double v)  throws IOException{   	
        emitDouble(v);
        return this;
    }

    @Override
    public MessagePacker writeNullableBoolean(Boolean v)  throws IOException{
        // The null test must come first because passing v to the hook auto-unboxes it, which
        // throws NullPointerException for null.
        if (v == null) {
        	writeNil();
        } else {
            emitBoolean(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeNullableByte(Byte v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitByte(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeNullableShort(Short v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitShort(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeNullableInt(Integer v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitInt(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeNullableLong(Long v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitLong(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeBigInteger(BigInteger v)  throws IOException{
    	// Unlike the other reference forms this name lacks the Nullable prefix, yet it maps null
    	// to nil the same way.
    	if (v == null) {
    		writeNil();
    	} else {
    		emitBigInteger(v);
    	}
    	return this;
    }

    @Override
    public MessagePacker writeNullableFloat(Float v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitFloat(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeNullableDouble(Double v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitDouble(v);
        }
        return this;
    }

    @Override
    public MessagePacker writeBytes(byte[] v)  throws IOException{
        if (v == null) {
        	writeNil();
        } else {
            emitBytesFully(v);
        }    	
    	return this;
    }

    @Override
    public MessagePacker writeBytesRange(byte[] v, int off, int len)  throws IOException{
    	// off and len reach emitBytes unchanged; no bounds check is made here.
    	if (v == null) {
    		writeNil();
    	} else {
    		emitBytes(v, off, len);
    	}    	

    	return this;
    }

    @Override
    public MessagePacker writeByteBuffer(ByteBuffer v)  throws IOException{
    	if (v == null) {
    		writeNil();
    	} else {
    		emitByteBuffer(v);
    	}

    	return this;
    }
    
    @Override
    public MessagePacker writeString(String s)  throws IOException{
        if (s == null) {
        	writeNil();
        } else {
            emitString(s);
        }
        return this;
    }

    @Override
    public MessagePacker writeDate(Date date)  throws IOException{
        if (date == null) {
        	writeNil();
        } else {
        	emitDate(date);
        }
        return this;
    }

    @Override
    public MessagePacker beginArray() throws IOException {
    	// Delegates to the boolean overload with true; what the flag selects is decided by that
    	// overload.
    	beginArray(true);
        return this;
    }

    @Override
    public MessagePacker beginMap() throws IOException {
    	beginMap(true);
    	return this;
    }

    /**
     * Covers the whole array by calling the ranged hook with offset 0 and bytes.length, e.g. a
     * 4-byte array becomes emitBytes(bytes, 0, 4).
     */
    protected void emitBytesFully(byte[] bytes) throws IOException {
    	emitBytes(bytes, 0, bytes.length);
    }
    
    /**
     * Hooks a subclass implements to encode one value of each kind; the write methods above never
     * pass null to the reference-typed ones.
     */
    protected abstract void emitByte(byte b) throws IOException;
    
	protected abstract void emitDouble(double v) throws IOException;
	protected abstract void emitFloat(float v) throws IOException;
	protected abstract void emitInt(int v) throws IOException;
	protected abstract void emitLong(long v) throws IOException;
	protected abstract void emitString(String s) throws IOException;
	protected abstract void emitBigInteger(BigInteger v) throws IOException;
	protected abstract void emitByteBuffer(ByteBuffer v)  throws IOException;
	protected abstract void emitDate(Date d) throws IOException;
	
	protected abstract void emitShort(short v) throws IOException;
	protected abstract void emitBoolean(boolean b) throws IOException;
	protected abstract void emitBytes(byte[] v, int off, int len) throws IOException;
}
