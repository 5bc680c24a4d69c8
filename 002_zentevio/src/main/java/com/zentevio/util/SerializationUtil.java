package com.zentevio.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;

/**
 * <p>Assists in serializing and deserializing {@link java.io.Serializable} objects to 
 * and from <code>byte</code> arrays.</p>
 * <p/>
 * <p>The class is a wrapping of {@link org.apache.commons.lang.SerializationUtils}  
 * with classloader safe methods.</p>
 *
 * @see  org.apache.commons.lang.SerializationUtils
 */
public class SerializationUtil {
    private static ClassLoader classLoader = SerializationUtil.class.getClassLoader();


    
    public static byte [] javaSerialize(Serializable obj) throws Exception {
    	return SerializationUtils.serialize(obj);
    }
    
    public static <T> T javaDeserialize(byte [] data) throws Exception{
    	if (data == null){
			throw new IllegalArgumentException("The byte[] must not be null");
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		return (T) deserialize(bais);    
    }
    
    
    /**
	 * <p>Deserializes an <code>Object</code> from the specified stream.</p>
	 *
	 * <p>The stream will be closed once the object is read. This
	 * avoids the need for a finally clause, and maybe also exception
	 * handling, in the application code.</p>
	 * <b>This version was modified to allow classloader safe deserialization. </b>
	 * 
	 * @param inputStream  the serialized object input stream, must not be null
	 * @return the deserialized object
	 * @throws IllegalArgumentException if <code>inputStream</code> is <code>null</code>
	 * @throws SerializationException (runtime) if the serialization fails
	 */
	public static Object deserialize(InputStream inputStream) {
		if (inputStream == null) {
			throw new IllegalArgumentException("The InputStream must not be null");
		}
		ObjectInputStream in = null;
		try {
			in = new ClassLoaderObjectInputStream(inputStream);
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new SerializationException(e);
		} catch (IOException e) {
			throw new SerializationException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					// ignore close exception
				}
			}
		}
	}

        
     /**
 	 * Resolves classes through this utility's class loader first and falls back
 	 * to the default lookup when the class is not found there.
 	 */
 	static class ClassLoaderObjectInputStream extends ObjectInputStream {
 		public ClassLoaderObjectInputStream(InputStream in) throws IOException {
 			super(in);
 		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				String name = desc.getName();
				return  Class.forName(name,false,classLoader);
			} catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}

		}				 		
 	}
        
        
}
