/*
 * Maps the function number of an incoming packet to the IncomingMessage subclass that decodes it
 * and builds a new instance of that class. The table is filled once in a static initializer and
 * only read afterwards. recognize(byte[]) takes the number from bytes 2 and 3 of a packet, after
 * its two-byte length, and logs unknown numbers to DBLog and Log; recognize(int) looks a number up
 * directly and logs nothing. Each successful call returns a new object, so callers decode into it
 * without sharing state. Unknown numbers and classes that reflection can't build both give null.
 */
package com.mirero.ecloud.communication.net;

import android.util.Log;

import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.communication.protocol.incoming.In0022;
import com.mirero.ecloud.communication.protocol.incoming.In0025;
import com.mirero.ecloud.communication.protocol.incoming.In0028;
import com.mirero.ecloud.communication.protocol.incoming.In0030;
import com.mirero.ecloud.communication.protocol.incoming.In0038;
import com.mirero.ecloud.communication.protocol.incoming.In0039;
import com.mirero.ecloud.communication.protocol.incoming.In0042;
import com.mirero.ecloud.communication.protocol.incoming.In0044;
import com.mirero.ecloud.communication.protocol.incoming.In0046;
import com.mirero.ecloud.communication.protocol.incoming.In0048;
import com.mirero.ecloud.communication.protocol.incoming.In0049;
import com.mirero.ecloud.communication.protocol.incoming.In0052;
import com.mirero.ecloud.communication.protocol.incoming.In0053;
import com.mirero.ecloud.communication.protocol.incoming.In0056;
import com.mirero.ecloud.communication.protocol.incoming.In0058;
import com.mirero.ecloud.communication.protocol.incoming.In0059;
import com.mirero.ecloud.communication.protocol.incoming.In0062;
import com.mirero.ecloud.communication.protocol.incoming.In0063;
import com.mirero.ecloud.communication.protocol.incoming.In0066;
import com.mirero.ecloud.communication.protocol.incoming.In0070;
import com.mirero.ecloud.communication.protocol.incoming.In0071;
import com.mirero.ecloud.communication.protocol.incoming.In0074;
import com.mirero.ecloud.communication.protocol.incoming.In0075;
import com.mirero.ecloud.communication.protocol.incoming.In0082;
import com.mirero.ecloud.communication.protocol.incoming.In0084;
import com.mirero.ecloud.communication.protocol.incoming.In0086;
import com.mirero.ecloud.communication.protocol.incoming.In0088;
import com.mirero.ecloud.communication.protocol.incoming.In0090;
import com.mirero.ecloud.communication.protocol.incoming.In0091;
import com.mirero.ecloud.communication.protocol.incoming.In0095;
import com.mirero.ecloud.communication.protocol.incoming.In0098;
import com.mirero.ecloud.communication.protocol.incoming.In0099;
import com.mirero.ecloud.communication.protocol.incoming.In0101;
import com.mirero.ecloud.communication.protocol.incoming.In0103;
import com.mirero.ecloud.communication.protocol.incoming.In0104;
import com.mirero.ecloud.communication.protocol.incoming.In0106a;
import com.mirero.ecloud.communication.protocol.incoming.In0110;
import com.mirero.ecloud.communication.protocol.incoming.In0111;
import com.mirero.ecloud.communication.protocol.incoming.In0118;
import com.mirero.ecloud.communication.protocol.incoming.In0120;
import com.mirero.ecloud.communication.protocol.incoming.In0122;
import com.mirero.ecloud.communication.protocol.incoming.In0131;
import com.mirero.ecloud.communication.protocol.incoming.In0132;
import com.mirero.ecloud.communication.protocol.incoming.In0135;
import com.mirero.ecloud.communication.protocol.incoming.In0137;
import com.mirero.ecloud.communication.protocol.incoming.In0141;
import com.mirero.ecloud.communication.protocol.incoming.In0143;
import com.mirero.ecloud.communication.protocol.incoming.In0149;
import com.mirero.ecloud.communication.protocol.incoming.In0160;
import com.mirero.ecloud.communication.protocol.incoming.In0176;
import com.mirero.ecloud.communication.protocol.incoming.In0178;
import com.mirero.ecloud.communication.protocol.incoming.In0184;
import com.mirero.ecloud.communication.protocol.incoming.In0185;
import com.mirero.ecloud.communication.protocol.incoming.In0187;
import com.mirero.ecloud.communication.protocol.incoming.In0188;
import com.mirero.ecloud.communication.protocol.incoming.In0191;
import com.mirero.ecloud.communication.protocol.incoming.In0192;
import com.mirero.ecloud.communication.protocol.incoming.In0202;
import com.mirero.ecloud.communication.protocol.incoming.In0203;
import com.mirero.ecloud.communication.protocol.incoming.In0207;
import com.mirero.ecloud.communication.protocol.incoming.In0209;
import com.mirero.ecloud.communication.protocol.incoming.In0210;
import com.mirero.ecloud.communication.protocol.incoming.In0212;
import com.mirero.ecloud.utils.DBLog;

import java.util.HashMap;
import java.util.Map;

public final class MessageRecognizer {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final MessageRecognizer instance = new MessageRecognizer(); 
	
	/**
	 * Keys are function numbers; in most entries the class name carries the key in decimal, e.g.
	 * 0x0016 = 22 gives In0022.
	 */
	private static final Map<Integer, Class<? extends IncomingMessage>> normalMappingMap; 
	
	/**
	 * The table is static, so every caller shares the same lookup whatever instance it holds.
	 */
	public static final synchronized MessageRecognizer getInstance(){
		return instance;
	}
	
	private MessageRecognizer() {
		
	}
	
	static{
		// The HashMap is written only here during class initialisation, which the JVM completes
		// before other threads can use the class, so later reads from several threads see the full
		// table.
		normalMappingMap = new HashMap<Integer, Class<? extends IncomingMessage>>();
		normalMappingMap.put(0x0016, In0022.class);
		normalMappingMap.put(0x0019, In0025.class);
		normalMappingMap.put(0x001C, In0028.class);
		normalMappingMap.put(0x001E, In0030.class);
		normalMappingMap.put(0x0026, In0038.class);
		normalMappingMap.put(0x0027, In0039.class);
		normalMappingMap.put(0x002A, In0042.class);
		normalMappingMap.put(0x002C, In0044.class);
		normalMappingMap.put(0x002E, In0046.class);
		normalMappingMap.put(0x0030, In0048.class);
		normalMappingMap.put(0x0031, In0049.class);
		normalMappingMap.put(0x0034, In0052.class);
		normalMappingMap.put(0x0035, In0053.class);
		normalMappingMap.put(0x0038, In0056.class);
		normalMappingMap.put(0x003A, In0058.class);
		normalMappingMap.put(0x003B, In0059.class);
		normalMappingMap.put(0x003E, In0062.class);
		normalMappingMap.put(0x003F, In0063.class);
		normalMappingMap.put(0x0042, In0066.class);
		normalMappingMap.put(0x0046, In0070.class);
		normalMappingMap.put(0x0047, In0071.class);
		normalMappingMap.put(0x004A, In0074.class);
		normalMappingMap.put(0x004B, In0075.class);
		normalMappingMap.put(0x0052, In0082.class);
		normalMappingMap.put(0x0054, In0084.class);
		normalMappingMap.put(0x0056, In0086.class);
		normalMappingMap.put(0x0058, In0088.class);
		normalMappingMap.put(0x005A, In0090.class);
		normalMappingMap.put(0x005B, In0091.class);
		normalMappingMap.put(0x005F, In0095.class);
		normalMappingMap.put(0x0062, In0098.class);
		normalMappingMap.put(0x0063, In0099.class);
		normalMappingMap.put(0x0065, In0101.class);
		normalMappingMap.put(0x0067, In0103.class);
		normalMappingMap.put(0x0068, In0104.class);
		normalMappingMap.put(0x006B, In0106a.class);
		normalMappingMap.put(0x006E, In0110.class);
		normalMappingMap.put(0x006F, In0111.class);
		normalMappingMap.put(0x0076, In0118.class);
		normalMappingMap.put(0x0078, In0120.class);
		normalMappingMap.put(0x007A, In0122.class);
		normalMappingMap.put(0x0083, In0131.class);
		normalMappingMap.put(0x0084, In0132.class);
		normalMappingMap.put(0x0087, In0135.class);
		normalMappingMap.put(0x0089, In0137.class);
		normalMappingMap.put(0x008D, In0141.class);
		normalMappingMap.put(0x008F, In0143.class);
		normalMappingMap.put(0x0095, In0149.class);
		normalMappingMap.put(0x00A0, In0160.class);
		normalMappingMap.put(0x00B0, In0176.class);
		normalMappingMap.put(0x00B2, In0178.class);
        normalMappingMap.put(0x00B8, In0184.class);
		normalMappingMap.put(0x00B9, In0185.class);
		normalMappingMap.put(0x00BB, In0187.class);
		normalMappingMap.put(0x00BC, In0188.class);
		normalMappingMap.put(0x00BF, In0191.class);
		normalMappingMap.put(0x00C0, In0192.class);

        // Put order doesn't matter for a HashMap; keys must stay distinct, because a repeated key
        // would silently replace the earlier class.
        normalMappingMap.put(0x00CB, In0203.class);
        normalMappingMap.put(0x00CA, In0202.class);
		normalMappingMap.put(0x00CF, In0207.class);
		normalMappingMap.put(0x00D1, In0209.class);
		normalMappingMap.put(0x00D2, In0210.class);
		normalMappingMap.put(0x00D4, In0212.class);
	}
	
	/**
	 * bytes must hold at least four bytes or arraycopy throws IndexOutOfBoundsException; Session
	 * only passes packets of four bytes or more.
	 */
	public IncomingMessage recognize(byte[] bytes){
		
		byte[] functionNoBytes = new byte[2];
		// Offset 2 skips the packet's two-byte length field.
		System.arraycopy(bytes, 2, functionNoBytes, 0, functionNoBytes.length);
		// ByteBufferUtils.bytes2ToInt turns the two bytes into the int key used by the table.
		int functionNO = ByteBufferUtils.bytes2ToInt(functionNoBytes);
        // The int is boxed to an Integer, which matches the boxed keys put in the table.
        Class<? extends IncomingMessage> messageCls = normalMappingMap.get(functionNO);

        if (messageCls != null) {
			return getMessageInstance(messageCls);
		}

		// Unknown numbers are written to the DBLog lost-message log as well as to logcat, so
		// dropped packets can be traced.
		DBLog.writeLoseMesage("MessageRecognizer，未识别的功能号：" + functionNO);

        Log.i("MessageRecognizer", "未识别的功能号：" + functionNO);

        // A null result makes Session drop the packet and move on to the next one.
        return null;
	}

    /**
     * Same lookup for a number already extracted; unknown numbers return null without any logging.
     */
    public IncomingMessage recognize(int functionNO){
        Class<? extends IncomingMessage> messageCls = normalMappingMap.get(functionNO);

        if (messageCls != null) {
            return getMessageInstance(messageCls);
        }

        return null;
    }
	
	/**
	 * Needs a public no-argument constructor, since getConstructor finds only public ones; a
	 * missing constructor or one that throws returns null, indistinguishable from an unknown
	 * number.
	 */
	private IncomingMessage getMessageInstance(Class<? extends IncomingMessage> cls){
		try {
			return cls.getConstructor().newInstance();
		} catch (final Exception e) {
			return null;
		}
	}
	
}
