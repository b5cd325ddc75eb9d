/*
 * Maps a PLATFORM_TYPE to a new IYYPlatform implementation, and every call returns a fresh
 * instance.
 */
package com.solretra.os;

public class YYPlatformFactory {

	static public IYYPlatform creator(PLATFORM_TYPE type) {
		IYYPlatform platform = null;
		// A null type throws NullPointerException at the switch. GENERALLY has no case of its own,
		// so it falls to the default branch.
		switch(type)
		{
		case MOTO_553:
			platform = new YYPlatform_MOTO553();
			break;
		case MOTO_882:
			platform = new YYPlatform_MOTO882();
			break;
		case MOTO_883:
			platform = new YYPlatform_MOTO883();
			break;			
		case MOTO_928:
			platform = new YYPlatform_MOTO928();
			break;
		case SAMSUNG:
			platform = new YYPlatform_Samsung();
			break;
		default:
			platform = new YYPlatform_Generally();
			break;
		}
		
		return platform;
	}
	
	static public enum PLATFORM_TYPE {
		GENERALLY,
		SAMSUNG,
		MOTO_883,
		MOTO_882,
		MOTO_928,
		MOTO_553
	}

}
