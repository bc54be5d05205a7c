package com.cyvonor.sqlserver.codegen;

import java.util.HashMap;

public class JDBCDataTypeUtil {

	/**
	 * Keys are the exact lowercase primitive names, so lookups are case-sensitive. byte and short
	 * map to "Integer", not to their own wrappers.
	 */
	private static HashMap primitiveToJDBCObjectTypeMap = null;
	
	static {
		primitiveToJDBCObjectTypeMap = new HashMap();
		primitiveToJDBCObjectTypeMap.put("boolean","Boolean");
		primitiveToJDBCObjectTypeMap.put("byte","Integer");
		primitiveToJDBCObjectTypeMap.put("double","Double");
		primitiveToJDBCObjectTypeMap.put("float","Float");
		primitiveToJDBCObjectTypeMap.put("int","Integer");
		primitiveToJDBCObjectTypeMap.put("long","Long");
		primitiveToJDBCObjectTypeMap.put("short","Integer");
	}
	
 /**
  * returns true if it's in the map. 
  * @param primitiveJavaType
  * @return
  */
 public static boolean isPrimitiveType(String primitiveJavaType){
     // Also false for null or any non-primitive name such as "String".
     return primitiveToJDBCObjectTypeMap.containsKey(primitiveJavaType);
 }
 
 /**
  * returns the mapping if it is a primitive type in the map above. 
  * @param primitiveJavaType
  * @return
  */
 public static String getJDBCObjectTypeName(String primitiveJavaType){
     // Returns null for any name that is not a key, so check isPrimitiveType first when null is
     // not wanted.
     return (String)primitiveToJDBCObjectTypeMap.get(primitiveJavaType);
 }     
}
