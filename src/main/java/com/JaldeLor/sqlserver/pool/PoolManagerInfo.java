package com.JaldeLor.sqlserver.pool;

import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Clase auxiliar usada para leer información del manifiesto del JAR del pool.
 *
 */
class PoolManagerInfo
{
	static int DUMP = 0;
	static int RECORD = 1;
	private static String  vendor=null;
	private static String  title=null;
	private static String  version=null;

	/**
	 * Punto de entrada de prueba: muestra el manifiesto.
	 * @param args
	 */
	public static void main(String[] args) {
		queryManifest(DUMP);
	}
	
	/**
	 * The manifest is read only while a value is still null. If an attribute is missing, the
	 * manifest is read again on every call, and the name contains the text "null".
	 */
	public static String getPoolManagerName() {
		if (vendor == null || title == null) queryManifest(RECORD);
		StringBuffer name = new StringBuffer();
		name.append(vendor);
		name.append(" ");
		name.append(title);
		return name.toString();
	}
	
	public static String getPoolManagerVersion() {
		if (version == null) queryManifest(RECORD);
		return version;
	}
	
	/**
	 * Lee archivos de MANIFEST.MF
	 * @param mode
	 */
	private static void queryManifest(int mode) {
		JarFile jarfile = null;
		try {
			String jarname=null;
			String s=System.getProperty("java.class.path");
		    // Class path entries are split on the system's path separator. Every entry ending in
		    // "pool.jar", ignoring case, is opened, and a later match overwrites the values read from
		    // an earlier one, whose jar is closed first.
		    StringTokenizer st=new StringTokenizer(s,java.io.File.pathSeparator);
		    while (st.hasMoreTokens()) {
		    	jarname=st.nextToken();
		    	if( jarname.toLowerCase().endsWith("pool.jar")) {
		  			if (jarfile != null) jarfile.close();
		  			jarfile = new JarFile(jarname);
		  			Manifest manifest = jarfile.getManifest();
		  			if (mode == DUMP)
		  				{
		  				System.out.println();
		  				manifest.write(System.out);
		  				}
		  			else // save..
		  				{
		  				Attributes attr = manifest.getMainAttributes();
		  				vendor=attr.getValue("Implementation-Vendor");
		  				title=attr.getValue("Implementation-Title");
		  			    version=attr.getValue("Implementation-Version");
		  			    }
		    	}
		    }
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (jarfile != null)
				try { jarfile.close(); } catch (Exception e) {}
		}
	}
}
