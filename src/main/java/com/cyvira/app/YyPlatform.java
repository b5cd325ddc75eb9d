/*
 * Holds build-time constants (platform type pf, release type net) and answers device and
 * distribution questions for the rest of the app. Storage and model queries go to an IYYPlatform
 * that YYPlatformFactory builds from pf on first use. Channel answers read CHANNEL, which
 * initConfig can fill from the c: line of the raw yyconfig resource. Network answers switch on
 * net, and canKeepService combines both.
 */
package com.cyvira.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvira.utils.SettingHelper;
import com.solretra.R;
import com.solretra.os.IYYPlatform;
import com.solretra.os.YYPlatformFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class YyPlatform
{

	public enum RELEASE_TYPE
	{
		HASNET,	//有网
		NOTNET,	//本地
		CAN2NET	//本地，但支持网络
	}

	public static final YYPlatformFactory.PLATFORM_TYPE pf=YYPlatformFactory.PLATFORM_TYPE.MOTO_928;
	/**
	 * Fixed at compile time. With NOTNET, hasNet returns false without reading settings, and so
	 * does canKeepService.
	 */
	public static final YyPlatform.RELEASE_TYPE net=YyPlatform.RELEASE_TYPE.NOTNET;
	public static final boolean HASCALENDAR=true;
	public static final String OS="1";
	
	public static String getMyVersionName(Context context) 
	{  
	   
	    PackageManager pm = context.getPackageManager();  
	    
	    try 
	    {  
	      PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);  
	      if (info != null) 
	      {
	        
	        return info.versionName;  
	      }  
	    } 
	    catch ( PackageManager.NameNotFoundException e) 
	    {  
	      e.printStackTrace();  
	    }  
	    
	    // Fallback when the package lookup throws or returns no info.
	    return "2.0";  
	  }
	
	public static String getVersionBuilder(Context context) 
	{  
	   
	    PackageManager pm = context.getPackageManager();  
	    
	    try 
	    {  
	      PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);  
	      if (info != null) 
	      {
	        
	        // versionCode is returned as a decimal string, with "0" as the fallback.
	        return String.valueOf(info.versionCode);  
	      }  
	    } 
	    catch ( PackageManager.NameNotFoundException e) 
	    {  
	      e.printStackTrace();  
	    }  
	    
	    return "0";  
	  }
	
	
	public static IYYPlatform platform;
	
	public static IYYPlatform getPlatform()
	{
		// Built once and cached in the public static field, so every later call returns the same
		// instance for pf.
		if (platform == null)
		{
			platform = YYPlatformFactory.creator(pf);
		}
		return platform;
	}
	
	/**
     * SD卡路径
     */
	public static String getSdcardPath()
	{
		return getPlatform().getSdcardPath();
	}
	
	public static String getExSdcardPath()
	{
		return getPlatform().getExSdcardPath();
	}
	
	public static String getSdcardState()
	{
		return getPlatform().getSdcardState();
	}
	
	public static String getexSdcardState()
	{
		return getPlatform().getexSdcardState();
	}
	
	public static boolean haveExSdcard()
	{
		return getPlatform().haveExSdcard();
	}
	
	public static boolean sdcardExist()
	{
		return getPlatform().sdcardExist();
	}
	
	@Deprecated
	public static boolean sdcardExExist()
	{
		return getPlatform().sdcardExExist();
	}
	
	public static boolean hasNet(Context context)
	{
	
		boolean hasNet=true;
		switch(net)
		{
		case HASNET:	//有网
			break;
		case NOTNET:	//本地
			hasNet=false;
			break;
		case CAN2NET:	//本地，但支持网络
			// Only CAN2NET consults the stored setting, passing false as the second argument.
			hasNet=SettingHelper.HasNet(context,false);
			break;
		}
		return hasNet;
	}

	public static boolean can2Net()
	{
		return net.equals(YyPlatform.RELEASE_TYPE.CAN2NET);
	}
	
	public static boolean isMotoGroup()
	{
		return getPlatform().isMotoGroup();
	}
	
	public static boolean isMoto882Local()
	{
		// True whenever the platform reports any calendar account array, even an empty one.
		return getPlatform().getCalendarLocalAcc() != null;
	}
	
	public static String[] getCalendarLocal()
	{
		return getPlatform().getCalendarLocalAcc();
	}
	
	public static boolean hasMotoExsd()
	{
		return getPlatform().hasMotoExsd();
	}
	
	public static boolean isMoto2Sim()
	{
		return getPlatform().isMoto2Sim();
	}
	
	public static boolean isSamSung2Sime()
	{
		boolean dualSim=false;
		if(Build.MODEL!=null)
		{
			// Lowercasing makes the model match case-insensitive; the two models are checked only
			// on SAMSUNG builds.
			String model=Build.MODEL.toLowerCase();
			if(pf==YYPlatformFactory.PLATFORM_TYPE.SAMSUNG)
			{
				if(model.equals("sch-i929")
					||	model.equals("sch-w999"))
				{
					dualSim=true;
				}
			}
		}
		return dualSim;
	}
	
	public static boolean isSamSungAPI()
	{
		return pf==YYPlatformFactory.PLATFORM_TYPE.SAMSUNG;
	}
	
	private static String CHANNEL="7";
	public static boolean hasCalendar(Context context)
	{
		if(CHANNEL==null) initConfig(context);
		
		// Only channels "10" and "8" turn the calendar off; every other value turns it on.
		if(CHANNEL.equals("10")
				||CHANNEL.equals("8"))
		{
			return false;
		}else
		{
			return true;
		}
	}
	
	public static boolean haveCoolPadFormat(Context context)
	{
		return true;
	}
	public static boolean isMotoLocal()
	{
		// MOTO_882, 883 and 928 count as local whenever net is NOTNET; GENERALLY also needs the
		// untrimmed CHANNEL to equal "7".
		return net.equals(RELEASE_TYPE.NOTNET)
		&&(pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_882
			||pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_883
			||pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_928
			||(
					( 
						pf==YYPlatformFactory.PLATFORM_TYPE.GENERALLY
						&&CHANNEL.equals("7")	
					)
					));
	}
	
	//是否官方渠道
	public static boolean isOpChanel(Context context)
	{
		if(CHANNEL==null) initConfig(context);
		// 105 is kept when CHANNEL does not parse, so a malformed channel counts as official.
		int channel=105;
		
		try
		{
			channel=Integer.parseInt(CHANNEL.trim());
		}catch(Exception ex){ex.printStackTrace();}
		
		// Examples: "105" and "20" give true, "125" gives false, and "7" or "99" give false.
		if(channel>99||channel==20)
		{
			if(channel==125)
			{
				return false;
			}else
			{
				return true;
			}
		}else
		{
			return false;
		}
	}
	
	public static boolean canKeepService(Context context)
	{
		
		if(hasNet(context))
		{
			if(CHANNEL==null) initConfig(context);
			
			int channel=105;
			
			try
			{
				channel=Integer.parseInt(CHANNEL.trim());
			}catch(Exception ex){ex.printStackTrace();}

			// Same threshold as isOpChanel but without the 125 exception, so channel "125" may
			// keep the service even though it is not official.
			if(channel>99||channel==20)
			{
				return true;
			}else
			{
				return false;
			}
		}else
		{
			return false;
		}
	}

	
	public static String getCHANNEL(Context context)
	{
		if(CHANNEL==null) initConfig(context);
		
		// Trimmed because substring(2) keeps any spaces that follow "c:" in the config line.
		return CHANNEL.trim();
	}
	
	public static String getCHANNEL()
	{		
		// Needs CHANNEL to be non-null already, because without a Context it cannot load the
		// config.
		return CHANNEL.trim();
	}
	
	// reads the channel from the "c:" line of the raw config, defaulting to "105"
	private static void initConfig(Context context)
	{
		if(CHANNEL==null)
		{
			InputStream is=context.getResources().openRawResource(R.raw.yyconfig);
			BufferedReader reader=new BufferedReader(new InputStreamReader(is));
			try
			{
				String line="";
				
				// Every line is read, so when several start with "c:" the last one wins.
				while((line=reader.readLine())!=null)
				{

					if(line.startsWith("c:"))
					{
						CHANNEL=line.substring(2);
					}
				}

			}catch(Exception ex){ex.printStackTrace();}finally{
				// Runs even when reading threw, so CHANNEL is never null after this method.
				if(CHANNEL==null)
				{
					CHANNEL="105";
				}
			}
		}
		
		
	}
	
	public static  int getUpdBrch(Context context)
	{
		int i=1;
		
		
		// Defaults to 1 for GENERALLY with calendar and network. GENERALLY gives 3 without
		// calendar and 7 offline, and SAMSUNG always gives 2. Each MOTO type maps offline/online
		// to a pair: 882 gives 4/8, 883 gives 5/9, 928 gives 6/10, 553 gives 11/12. With the
		// current MOTO_928 and NOTNET this returns 6.
		switch(pf)
		{
			case GENERALLY:
				if(!hasCalendar(context))
				{
					i=3;
				}else
				{
					if(!hasNet(context))
					{
						i=7;
					}
				}
				break;
			case SAMSUNG:
				i=2;
				break;
			case MOTO_882:
				if(!hasNet(context))
				{
					i=4;
				}else
				{
					i=8;
				}
				break;
			case MOTO_883:
				if(!hasNet(context))
				{
					i=5;
				}else
				{
					i=9;
				}
				break;
			case MOTO_928:
				if(!hasNet(context))
				{
					i=6;
				}else
				{
					i=10;
				}
				break;
			case MOTO_553:
				if(!hasNet(context))
				{
					i=11;
				}else
				{
					i=12;
				}
				
				
		}
		
		return i;
	}

	public static boolean hasUpdate(Context context)
	{
		// Only channel "118" reports no update; every other channel reports one.
		return !getCHANNEL(context).equals("118");
	}
}
