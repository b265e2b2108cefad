/*
 * Encodes Java object graphs into a byte array through a MsgPackWriter that writes, via
 * OutputBuffer and DataOutputStream, into an in-memory byte stream. writeValue picks an encoding
 * by runtime class and recurses into elements. Decodable objects go through writeObject, which
 * uses the MetaCache field list to write a map from each field's FieldIndex number to its value.
 * toBytes returns what the byte stream holds at the time of the call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class MsgPackEncoder {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	DataOutputStream dataOut = new DataOutputStream(buffer);
	OutputBuffer output = new OutputBuffer(dataOut);

	MsgPackWriter packer = new MsgPackWriter(output);
	
	public byte[] toBytes() {
		return buffer.toByteArray();
	}
	
	/**
	 * clazz chooses the metadata, and each field value is read reflectively from object; Field.get
	 * works because FieldFilter admits only public fields.
	 */
	public void writeObject(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
		MetaCache.ClassMeta meta = MetaCache.getMeta(clazz);
		List<FieldInfo> fields = meta.fields;
		
		if (fields == null || fields.size() == 0) {
			// no marshal fields: written as an empty array
			packer.writeArrayBegin(0);
			packer.writeArrayEnd();
		} else {		
			packer.writeMapBegin((short) fields.size());
			for(FieldInfo field : fields) {		
				packer.writeShort((short)field.index);
				writeValue(field.field.get(object));
			}
			packer.writeMapEnd();
		} 
	}
	
	public void writeValue(Object object) throws IOException, IllegalAccessException {
		if (object == null) {
			packer.writeNil();
		} else {
			// The Decodable test runs first, so a Decodable that is also a Map or List is still
			// written field by field.
			boolean hasMarshal = Decodable.class.isAssignableFrom(object.getClass()); 
			Class<?> clazz = object.getClass();
			if (hasMarshal) {
				writeObject(clazz, object);
			} else if (object instanceof Map) {
				writeMap((Map)object);
			} else if (object instanceof List) {
				// A List is copied to Object[] and written like an array, so the decoder reads it
				// back as Object[] rather than a List.
				Object[] args = ((List)object).toArray(); 
				writeArray(args.getClass(), args);
			} else if (clazz.isArray()) {
				writeArray(clazz, object);
			} else if (clazz == String.class) {
				packer.writeString((String)object);
			} else if (clazz == Integer.class) {
				packer.writeNullableInt((Integer)object);
			} else if (clazz == Short.class) {
				packer.writeNullableShort((Short)object);
			} else if (clazz == java.util.Date.class) {
				// With Settings.useDateType off, a Date is written as a plain long of epoch
				// milliseconds, which reads back as a number, not a Date.
				if (Settings.useDateType) {
					packer.writeDate((java.util.Date)object);
				} else {
					packer.writeLong(((java.util.Date)object).getTime());
				}
			} else if (clazz == Long.class) {
				packer.writeNullableLong((Long)object);
			} else if (clazz == Boolean.class) {
				packer.writeNullableBoolean((Boolean)object);
			} else if (clazz == Float.class) {
				packer.writeNullableFloat((Float)object);
			} else if (clazz == Double.class) {
				packer.writeNullableDouble((Double)object);
			} else if (clazz == Byte.class) {
				packer.writeNullableByte((Byte)object);
			} else if (clazz.isEnum()){
				/* JAVA ENUM TO INTEGER */
				packer.writeInt(((CodedEnum)object).getCode());
			} else {
				throw new com.selrovel.idl.msgpacklite.MessageException("unknown objectype:" + clazz.getName());
			}
		}
	}
	
	private void writeArray(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
		Class<?> rawType = clazz.getComponentType();
		// Only byte[] is written as a raw blob; other arrays, including primitive ones, go element
		// by element with each item boxed by Array.get.
		if (rawType != byte.class) {
			int len = Array.getLength(object);
		
			packer.writeArrayBegin(len);
		
			for(int i = 0; i < len; i++) {
				Object arrayItem = Array.get(object, i);
				writeValue(arrayItem);
			}
			packer.writeArrayEnd();
		} else {
			packer.writeBytes((byte[])object);
		}

		
	}
	
	private void writeMap(Map map) throws IOException, IllegalAccessException {
		packer.writeMapBegin(map.size());
		for(Object entry : map.entrySet()) {
			Map.Entry e = (Map.Entry)entry;
			writeValue(e.getKey());
			writeValue(e.getValue());
		}	
		packer.writeMapEnd();
	}
	
	public void close() {
		try {
			output.close();
			dataOut.close();
		} catch(Exception e) {
			
		}
	}
	
	
}
