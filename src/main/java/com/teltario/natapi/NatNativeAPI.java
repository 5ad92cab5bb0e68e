/*
 * Loads a native library, either by bare name or by absolute file path, and declares the native
 * entry points that library must supply. A caller loads first and then calls the native methods; a
 * native call made before a successful load throws UnsatisfiedLinkError. The default name joins
 * DefaultLibName and lib_version, so System.loadLibrary looks for a platform file such as
 * libnatnl-1.7.3.0.so. Load failures are logged and swallowed, except in the branch for a name
 * without a dash.
 */
package com.teltario.natapi;

import android.util.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class NatNativeAPI {
	/**
	 * Reset to 0 by the no-argument loader; the one-argument overload leaves it unchanged.
	 */
	int obj_ref;
	protected String lib_version = "1.7.3.0";
	protected String DefaultLibName = "natnl";
	protected String CurrentLib = DefaultLibName+"-"+lib_version;

	public void LoadAndroidNatLib()
	{
		
		Log.e("JAVA", "load lib "+DefaultLibName+" ");
		try
		{
			// loadLibrary takes a bare name; the runtime adds the lib prefix and the .so suffix
			// and searches the app's library paths.
			System.loadLibrary(CurrentLib);
		}
		catch ( Exception | UnsatisfiedLinkError e )
		{
			Log.e("JAVA", "No "+CurrentLib+" found");
		}
		obj_ref = 0;
	}
	public void LoadAndroidNatLib(String libname_version)
	{
		
		Log.e("JAVA", "load lib "+DefaultLibName+" version "+libname_version);
		// An empty argument falls back to CurrentLib; a null argument throws NullPointerException
		// at this call.
		if(libname_version.isEmpty())
		{
			try
			{
				System.loadLibrary(CurrentLib);
			}
			catch ( Exception | UnsatisfiedLinkError e )
			{
				Log.e("JAVA", "No "+CurrentLib+" found");
			}
		}
		else
		{
			// A name with a dash is taken as a full name-and-version and loaded as given, e.g.
			// "natnl-2.0" looks for libnatnl-2.0.so; a name without a dash loads CurrentLib
			// instead.
			if(libname_version.indexOf("-")==-1)
			{
				Log.e("JAVA", "No version found");
				// This call has no try, so a failed load propagates UnsatisfiedLinkError to the
				// caller, and the log line below runs only after a successful load.
				System.loadLibrary(CurrentLib);
				Log.e("JAVA", "No "+CurrentLib+" found");
			}
			else
			{
				Log.e("JAVA", "LoadLibrary " + libname_version);
				try
				{
					System.loadLibrary(libname_version);
				}
				catch ( Exception | UnsatisfiedLinkError e )
				{
					Log.e("JAVA", "No lib"+DefaultLibName+"-"+libname_version+" found");
				}
			}
		}
	}

	/**
	 * Wraps the load in AccessController.doPrivileged, so under a security manager it runs with
	 * this class's own permissions rather than those of its callers. Failures go to standard
	 * output, not the Android log.
	 */
	public void LoadAppletLib(String libpath)
	{
		final String sLibPath = libpath;
		try
		{
			AccessController.doPrivileged(
				new PrivilegedAction()
					{
						public Object run()
						{
							try
							{
								// System.load needs a full path including the file name, unlike
								// loadLibrary.
								System.load(sLibPath);
							}
							catch ( Exception | UnsatisfiedLinkError e )
							{
								System.out.println("Unable to load "+sLibPath);
							}
							return null;
						}
					});
		}
		catch (Exception e)
		{
			System.out.println("Unable to load "+libpath);
		}
	}

	/**
	 * Library Launcher
	 */
	public native int NatLibInit(NatCallback callback, NatConfig config);
	/**
	 * Library destructor
	 */
	public native int NatDeinit();
	/**
	 * Library destructor
	 */
	public native int NatDeinit(int flag);
	
	/**
	 * get version string
	 */
	public native String NatGetVersion(); 

	/**
	 * Set the number of instances
	 * @param maxinstances The max number of instance
	 */
	public native int NatSetMaxInstances(int maxinstances);
	
	/**
	 * Set the config of NAT AP library
	 */
	public native int NatSetCfg(NatConfig config);
	
	/**
	 * Update the config of NAT AP library
	 */
	public native int NatUpdateCfg(NatConfig config);

	/**
	 * Update the config of NAT AP library
	 */
	public native int NatUpdateCfg(NatConfig config, int flag);
	
	/**
	 * Register this device to relay server,so all other devices can 
	 * make call to this device
	 */ 
	public native int NatRegDevice();
	
	/**
	  * Register this device to relay server,so all other devices can 
	  * make call to this device
	  */ 
	public native int NatRegDevice(int flag);
	
	/**
	  * Unregister this device from relay server
	  */ 
	public native int NatUnRegDevice();
	
	/**
	  * Unregister this device from relay server
	  */ 
	public native int NatUnRegDevice(int flag);
	
	/**
	 * These methods are only declared here and are bound to symbols exported by the loaded
	 * library, so renaming one or changing its parameters breaks the link.
	 */
	public native int NatTunnelPort(int local_addr, int local_port, int type, NatConfig natconfig);
	
	public native int NatTunnelPort(int local_addr, int local_port, int type, NatConfig natconfig, int flag);
	
	public native int NatMakeCall(String peer_id, String my_id, int mode, int media_id, SrvPort[] pNatConfig);
	
	public native int NatMakeCall(String peer_id, String my_id, int mode, int media_id, SrvPort[] pNatConfig, int flag);
	
	/**
	  * Release the resources hold in this NAT APIs
	  */
	public native int NatHangupcall(int calltype);
	
	/**
	  * Release the resources hold in this NAT APIs
	  */
	public native int NatHangupcall(int calltype, int flag);
	
	/**
	  * Add an UPnP mapping.
	  */
	public native int NatAddUpnpMapping(String eth, String local_addr, String external_port, String protocol);
	
	/**
	  * Delete an UPnP mapping.  
	  */
	public native int NatDelUpnpMapping(String external_port, String protocol);
	
	/**
	  * Dump the NAT LIB Instance information
	  */
	public native int NatPoolDump(int instances);

	/**
	  * Dump the NAT LIB Instance information
	  */
	public native int NatPoolDump(int instances, int flag);
	
	/**
	 * destroy all nat_process
	 */
	public native int NatDeinitAll();


}
