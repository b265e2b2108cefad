/*
 * Reads MessagePack-style values from an InputBuffer into plain Java objects. readValue takes one
 * head byte, classifies it with typeOf, and hands it to a per-kind reader that pulls any length or
 * payload bytes that follow. Arrays and maps call readValue again for each element, so nesting is
 * decoded recursively. Results are Boolean, Number, Date, byte[], Object[] or HashMap, with nil
 * and an exhausted input both yielding null.
 */
package unnamed;

import com.selrovel.idl.msgpacklite.ValueType;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgPackDecoder {
	private final InputBuffer input;
	public MsgPackDecoder(InputBuffer input) {
		this.input = input;
	}

	/**
	 * Only 0xC2 and 0xC3 map to FALSE and TRUE; masking with 0xFF makes a sign-extended head
	 * compare the same, and any other head gives null.
	 */
	protected Boolean readBoolean(int code) {
		return (code & 0xFF) == 0xC2 ? Boolean.FALSE : (code & 0xFF) == 0xC3 ? Boolean.TRUE : null;
	}

	public boolean hasNext() {
		return input.hasRemaining();
	}
	
	public Object readValue() throws IOException {
		Object result = null;;
		if (hasNext()) {
			int head = input.readByte();
			ValueType type = typeOf(head);
			// NIL has no case and falls through to default, so a nil head leaves result null
			// without reading further bytes.
			switch (type) {
			case BOOLEAN:
				result = readBoolean(head);
				break;
			case DATE:
				result = readDate(head);
				break;
			case INTEGER:
				result = readIntegerNumber(head);
				break;
			case FLOAT:
				result = readFloatNumber(head);
				break;
			case RAW:
				result = readBinary(head);
				break;
			case ARRAY:
				result = readArray(head);
				break;
			case MAP:
				result = readMap(head);
				break;
			default:
				;
			}
		}
		
		return result;
	}
	
	/**
	 * Reinterprets the signed 16-bit read as unsigned: a stored 0xFFFF reads as -1 and 1 << 16 is
	 * added, giving 65535.
	 */
	private int readUint16() throws IOException {
        int count = (int)readShort();
        if(count < 0) {
            count += 1 << 16;
        }
        return count;
    }

    private int readUint32() throws IOException {
        // TODO overflow check
        return readInt();
    }
    
	private Object readBinary(int header) throws IOException {
		int count;
        // FixRaw keeps the length in the low five bits, e.g. head 0xA5 means five payload bytes;
        // the 16 and 32 forms read the length after the head.
        if ((header & 0xE0) == 0xA0) { // FixRaw
            count = header & 0x1F;
        } else if ((header & 0xFF) == 0xDA) { // raw 16
            count = readUint16();
        } else if ((header & 0xFF) == 0xDB) { // raw 32
            count = readUint32();
        } else {
            throw new IOException("Invalid Array count: "+header);
        }
        
        byte[] buff;
        if (count == 0) {
            buff = new byte[0];
        } else {
            buff = new byte[count];
            input.read(buff, 0, count);
        }
		
		return buff;
	}
	
	private byte readByte() throws IOException {
		byte value = input.readByte();
		input.advance();
		return value;
	}
	
	private short readShort() throws IOException {
		short value = input.getShort();
		input.advance();
		return value;
	}

	private int readInt() throws IOException {
		int value = input.getInt();
		input.advance();
		return value;
	}

	private long readLong() throws IOException {
		long value = input.getLong();
		input.advance();
		return value;
	}
	
	private float readFloat() throws IOException {
		float value = input.getFloat();
		input.advance();
		return value;
	}
	
	private double readDouble() throws IOException {
		double value = input.getDouble();
		input.advance();
		return value;
	}
	
	private Object readMap(int header) throws IOException {
		int count;
        // FixMap holds up to 15 pairs in the low nibble, e.g. 0x82 is two pairs; each pair is read
        // key first, then value.
        if ((header & 0xF0) == 0x80) { // FixMap
            count = header & 0x0F;
        } else if ((header & 0xFF) == 0xDE) { // map 16
            count = readUint16();
        } else if ((header & 0xFF) == 0xDF) { // map 32
            count = readUint32();
        } else {
            throw new IOException("Invalid Array count: "+header);
        }
        
        Map objects = new HashMap();
        for(int i = 0; i < count; ++i) {
            Object key = readValue();
            Object value = readValue();
            // A repeated key overwrites the earlier value, and HashMap does not keep the wire
            // order.
            objects.put(key, value);
        }
		
		return objects;
	}
	
	private Object readArray(int header) throws IOException {
		int count;
        // Same length scheme as maps, with FixArray heads 0x90 to 0x9F; elements land in an
        // Object[] in wire order.
        if ((header & 0xF0) == 0x90) { // FixArray
            count = header & 0x0F;
        } else if ((header & 0xFF) == 0xDC) { // array 16
            count = readUint16();
        } else if ((header & 0xFF) == 0xDD) { // array 32
            count = readUint32();
        } else {
            throw new IOException("Invalid Array count: "+header);
        }
        
        Object[] objects = new Object[count];
        for(int i = 0; i < count; ++i) {
            objects[i] = readValue();
        }
		
		return objects;
	}
	
	private Object readFloatNumber(int header) throws IOException {
        Number number = null;
        switch(header & 0xFF) {
        case 0xCA: // float 32
            number = readFloat();
            break;
        case 0xCB: // float 64
            number = readDouble();
            break;
        default:
            throw new IOException("Invalid Float: "+header);
        }
		return number;
	}
	
	private Object readIntegerNumber(int header) throws IOException {
	    Number number = null;
        // A positive FixInt is its own value, e.g. head 0x05 yields 5; the negative FixInt branch
        // also returns the head as read.
        if ((header & 0x80) == 0) { // Positive FixedNum
            number = header;
        } else if ((header & 0xE0) == 0xE0) { // Neg FixedNum
            number = header;
        }else{
            // For the unsigned forms 0xCC, 0xCD and 0xCE the result type widens only when the
            // signed read is negative: byte 0xFF reads as -1 and becomes Integer 255, while 0x7F
            // stays Byte 127; int -1 becomes Long 4294967295.
            switch(header & 0xFF) {
            case 0xCC:
                byte bv = readByte();
                number = bv < 0 ? (Number) Integer.valueOf(bv + 256) : Byte.valueOf(bv);
                break;
            case 0xCD:
                short sv = readShort();
                number = sv < 0 ? (Number) Integer.valueOf(sv + 65536) : Short.valueOf(sv);
                break;
            case 0xCE:
                int iv = readInt();
                number = iv < 0 ? (Number) Long.valueOf(iv + 4294967296L) : Integer.valueOf(iv);
                break;
            case 0xCF:
            case 0xD3:
                number = readLong();
                break;
            // 0xD0, 0xD1 and 0xD2 are signed reads returned as Byte, Short and Integer.
            case 0xD0:
                number = readByte();
                break;
            case 0xD1:
                number = readShort();
                break;
            case 0xD2:
                number = readInt();
                break;
                
            default:
                throw new IOException("Invalid byte: "+header);
            }
        }
        return number;
	}

	/**
	 * Builds the Date from the eight bytes that follow the head, read as milliseconds since the
	 * epoch.
	 */
	private Object readDate(int header) throws IOException {
		long millis = readLong();
		Date d = new Date(millis);
		return d;
	}
	
	public ValueType typeOf(int code) throws IOException {  		
        ValueType type;
        // The fixed-format ranges are tested first by mask, e.g. 0x93 masks with 0xF0 to 0x90 and
        // is a three-element array; only the remaining heads go through the switch, and an unknown
        // head throws IOException.
        if ((code & 0x80) == 0) { // Positive FixInt
            type = ValueType.INTEGER;
        } else if ((code & 0xE0) == 0xE0) { // Negative FixInt
            type = ValueType.INTEGER;
        } else if ((code & 0xE0) == 0xA0) { // FixRaw
            type = ValueType.RAW;
        } else if ((code & 0xF0) == 0x90) {  // FixArray
            type = ValueType.ARRAY;
        } else if ((code & 0xF0) == 0x80) { // FixMap
            type = ValueType.MAP;
        } else {
            switch(code & 0xFF) {
            case MsgPackFormat.NIL:
                type = ValueType.NIL;
                break;
            case 0xC2:
            case 0xC3:
                type = ValueType.BOOLEAN;
                break;
            case 0xCA:
            case 0xCB:
                type = ValueType.FLOAT;
                break;
            case 0xCC:
            case 0xCD:
            case 0xCE:
            case 0xCF:
            case 0xD0:
            case 0xD1:
            case 0xD2:
            case 0xD3:
                type = ValueType.INTEGER;
                break;
            case 0xDA:
            case 0xDB:
                type = ValueType.RAW;
                break;
            case 0xDC:
            case 0xDD:
                type = ValueType.ARRAY;
                break;
            case 0xDE:
            case 0xDF:
                type = ValueType.MAP;
                break;
            case MsgPackFormat.DATE:
            	type = ValueType.DATE;
            	break;
            default:
                throw new IOException("Invalid byte: "+code);
            }
        }
        return type;
    }
	
}
