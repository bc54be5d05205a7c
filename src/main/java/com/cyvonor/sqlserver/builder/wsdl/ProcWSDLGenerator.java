/*
 * Builds the WSDL pieces for a stored-procedure object: one operation named after the procedure's
 * java name plus "Execute", with request, response and fault messages, and the schema complex
 * types those messages point to. populateWsdlOperations creates the operation and its messages,
 * recording each request and response message name with its type name in the complexTypes map it
 * is given. populateSchema later turns such an entry into a complexType whose sequence lists the
 * procedure's IN parameters, its OUT and RETURN parameters, or a single fault string. The
 * procedure name is carried inside the message name, so schema building recovers it by stripping
 * the suffix and searching the object model. Type checks and node creation go through
 * WSDLGenerator's helpers and its builtInTypes table.
 */
package com.cyvonor.sqlserver.builder.wsdl;

import com.cyvonor.bpms.common.model.wsdl.Operation;
import com.cyvonor.bpms.common.model.wsdl.OperationFault;
import com.cyvonor.bpms.common.model.wsdl.OperationInput;
import com.cyvonor.bpms.common.model.wsdl.OperationOutput;
import com.cyvonor.bpms.common.model.wsdl.Part;
import com.cyvonor.bpms.common.model.wsdl.PortType;
import com.cyvonor.bpms.common.model.wsdl.WSDLDefinitions;
import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.model.wsdl.WSDLMessage;
import com.cyvonor.bpms.common.model.wsdl.extensions.ExtensibilityElement;
import com.cyvonor.sqlserver.builder.dbmodel.DBObject;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectImpl;
import com.cyvonor.sqlserver.builder.dbmodel.DBObjectModelImpl;
import com.cyvonor.sqlserver.builder.dbmodel.DBProcObject;
import com.cyvonor.sqlserver.builder.dbmodel.ParameterDescriptor;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ProcWSDLGenerator {
	/**
	 * Suffixes appended to the operation name to form message names; the schema side also searches
	 * for them to tell request from response.
	 */
	public static final String PROC_REQUEST = "ProcRequest";
	public static final String PROC_RESPONSE = "ProcResponse";
	
	/**
	 * For a procedure whose java name is "GetOrders" this adds operation "GetOrdersExecute" to the
	 * port type, then builds messages "GetOrdersExecuteProcRequest",
	 * "GetOrdersExecuteProcResponse" and "DBWebServiceException".
	 */
	static void populateWsdlOperations(WSDLDocument wsdlDoc, PortType portType, DBProcObject objDesc,
			String operationType, HashMap complexTypes, WSDLDefinitions wsdlDefinitions) throws Exception {
		
		String objectName = objDesc.getJavaName();
		
		String operationName = objectName + "Execute";
		
		Operation operation = wsdlDoc.createOperation();
		operation.setName(operationName);
		portType.addOperation(operation);
		
		populateWsdlOperationInputOut(wsdlDoc, objDesc, operation, 
				complexTypes, wsdlDefinitions);
	
	}
	
	private static void populateWsdlOperationInputOut(WSDLDocument wsdlDoc, DBObjectImpl objDesc,
			Operation operation, HashMap complexTypes, 
			WSDLDefinitions wsdlDefinitions) throws Exception {
		
		OperationInput opInput = wsdlDoc.createOperationInput();
		OperationOutput opOutput = wsdlDoc.createOperationOutput();
		OperationFault opFault = wsdlDoc.createOperationFault();
		
		String opName = operation.getName();
		
		String objName = objDesc.getJavaName();
		
		String opInputMsg = null;
		String opOutputMsg = null;
		String opFaultMsg = null;
		
		// Create WSDL input.
		if (objDesc instanceof DBProcObject) {
			// The request name is the operation name plus the suffix, and the message is
			// referenced with the "tns:" prefix.
			opInputMsg = opName + PROC_REQUEST;
		}
		
		opInput.setName(opInputMsg);
		opInput.setMessage("tns:" + opInputMsg);
		operation.setInput(opInput);
		
		// populate WSDL Message
		populateWsdlMessage(wsdlDoc, objName, 
				opInputMsg, opName, complexTypes, wsdlDefinitions);
		
		// Create WSDL output.
		if (objDesc instanceof DBProcObject) {
			opOutputMsg = opName + PROC_RESPONSE;
		}
		
		opOutput.setName(opOutputMsg);
		opOutput.setMessage("tns:" + opOutputMsg);
		operation.setOutput(opOutput);
		
		// populate WSDL Message
		populateWsdlMessage(wsdlDoc, objName, 
				opOutputMsg, opName, complexTypes, wsdlDefinitions);
		
		// Create WSDL fault.
		opFaultMsg = "DBWebServiceException";
		// Every operation's fault uses this one fixed message name, and populateWsdlMessage gives
		// it a string part rather than a complex type.
		opFault.setName(opFaultMsg);
		opFault.setMessage("tns:" + opFaultMsg);
		operation.addFault(opFault);
		
		// populate WSDL Message
		populateWsdlMessage(wsdlDoc, objName, 
				opFaultMsg, opName, complexTypes, wsdlDefinitions);
		
	}//private static void populateWsdlOperationInputOut(WSDLDocument wsdlDoc, DBObjectImpl objDesc,
	
	private static void populateWsdlMessage(WSDLDocument wsdlDoc, String objName,
			String messageName, String opName, HashMap complexTypes, WSDLDefinitions wsdlDefinitions) throws Exception {
		
		WSDLMessage message = wsdlDoc.createWSDLMessage();
		message.setName(messageName);
		Part part = wsdlDoc.createPart();
		
		String partType = null;
		
		// The test is "> 0", not ">= 0", so the suffix counts only when a name comes before it;
		// the fault name is matched anywhere with ">= 0".
		if (messageName.indexOf(ProcWSDLGenerator.PROC_REQUEST) > 0) {
			part.setName("input");
			// For "GetOrdersExecuteProcRequest" the part type becomes
			// "GetOrdersExecuteProcRequestType", which populateSchema must later define.
			partType = messageName + "Type";
			
		} else if (messageName.indexOf(ProcWSDLGenerator.PROC_RESPONSE) > 0) {
			part.setName("output");
			partType = messageName + "Type";
			
		} else if (messageName.indexOf("DBWebServiceException") >= 0) {
			part.setName("message");
			partType = "xsd:string";
		}
		
		// If no suffix matched, partType stays null and the message is still added, but with no
		// part.
		if (partType != null) {
			// Built-in "xsd:" types are used as they are; any other type gets the "tns:" prefix
			// and is queued so that a schema complexType is generated for it.
			if (partType.startsWith("xsd:")) {
				part.setType(partType);
			
			} else {
				part.setType("tns:" + partType);
				// The name is queued in the given map only if WSDLGenerator's static complexTypes
				// map does not already hold that message name.
				if (!(WSDLGenerator.complexTypes.containsKey(messageName))) {
					complexTypes.put(messageName, partType);
				}
			}
			
			message.addPart(part);
		}
		
		wsdlDefinitions.addMessage(message);
		
	}//private static void populateWsdlMessage(WSDLDocument wsdlDoc, String objName,
	
	/**
	 * Returns a complexType node named xsdType that has one sequence child, which the request,
	 * fault or response branch below fills with elements.
	 */
	static ExtensibilityElement populateSchema(WSDLDocument wsdlDoc, DBObjectModelImpl dbModel,
			String messageName, String xsdType) throws Exception {
		
		HashMap attrMap = new HashMap();
		attrMap.put("name", xsdType);
		
		ExtensibilityElement typeNode = WSDLGenerator.populateExtensibilityElement(wsdlDoc, 
				"complexType", attrMap);
		
		ExtensibilityElement seqNode = WSDLGenerator.populateExtensibilityElement(wsdlDoc, 
				"sequence", null);
		
		WSDLGenerator.appendChildNode(typeNode, seqNode);
		
		// Request and fault types both go to populateRequestSchema, which tells them apart again
		// by the message name.
		if ( (messageName.indexOf(ProcWSDLGenerator.PROC_REQUEST) > 0) 
				|| (xsdType.indexOf("DBWebServiceException") >= 0) ) {
			
			populateRequestSchema(wsdlDoc, dbModel,
					messageName, xsdType, seqNode);
		
		} 
		
		if (messageName.indexOf(ProcWSDLGenerator.PROC_RESPONSE) > 0) {
			
			populateResponseSchema(wsdlDoc, dbModel,
					messageName, xsdType, seqNode);
		}
		
		return typeNode;
	
	}
	
	private static void populateRequestSchema(WSDLDocument wsdlDoc, DBObjectModelImpl dbModel,
			String messageName, String xsdType, ExtensibilityElement seqNode) throws Exception {
		
		DBProcObject procDesc = null;
		HashMap attrMap = null;
		
		if (messageName.indexOf(ProcWSDLGenerator.PROC_REQUEST) > 0) {
			String procName = retrieveProcName(messageName);
			
			procDesc = locateProcDescriptor(dbModel, procName);
			
			// When no procedure matches, an empty list is used, so the complexType gets an empty
			// sequence instead of failing.
			List params = (procDesc != null) ? procDesc.getParameters() : Collections.EMPTY_LIST;
			for (int paramCount=0; paramCount < params.size(); paramCount++) {
				ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(paramCount);
				// Any parameter type that begins with "IN" is included, so a type such as "INOUT"
				// appears in both the request and the response.
				if ( (paramDesc != null) && paramDesc.getParamType().startsWith("IN") ) {
					String paramName = paramDesc.getJavaName();
					String paramType = paramDesc.getJavaType();
					
					// One parameter whose Java type has no schema mapping stops the whole
					// generation, with a localized message followed by the key in brackets.
					if (!WSDLGenerator.isBuiltInType(paramType)) {
						ResourceBundle cMessages = ResourceBundle.getBundle("com/cyvonor/sqlserver/builder/wsdl/Bundle", Locale.getDefault());
						throw new Exception (
								MessageFormat.format(cMessages.getString("ERROR_INVAILD_TYPE"), 
										new Object[] { paramName, paramType }) + "(ERROR_INVAILD_TYPE)");
					}
					attrMap = new HashMap();
					attrMap.put("name", paramName);
					// builtInTypes maps the parameter's Java type to its schema type name.
					attrMap.put("type", WSDLGenerator.builtInTypes.get(paramType));
					
					ExtensibilityElement paramNode = WSDLGenerator.populateExtensibilityElement(wsdlDoc, "element", attrMap);
					WSDLGenerator.appendChildNode(seqNode, paramNode);
				}
			}
			
		} else {
			// The fault type holds a single string element named "message", matching the part set
			// in populateWsdlMessage.
			if (xsdType.indexOf("DBWebServiceException") >= 0) {
				attrMap = new HashMap();
				attrMap.put("name", "message");
				attrMap.put("type", "xsd:string");
				
				ExtensibilityElement faultNode = WSDLGenerator.populateExtensibilityElement(wsdlDoc, "element", attrMap);
				WSDLGenerator.appendChildNode(seqNode, faultNode);
			}
		}
	}
	
	private static void populateResponseSchema(WSDLDocument wsdlDoc, DBObjectModelImpl dbModel, 
			String messageName, String xsdType, 
			ExtensibilityElement seqNode) throws Exception {
		
		HashMap attrMap = null;
		DBProcObject procDesc = null;
		
		if (messageName.indexOf(ProcWSDLGenerator.PROC_RESPONSE) > 0) {
			
			String procName = retrieveProcName(messageName);
			
			procDesc = locateProcDescriptor(dbModel, procName);
			
			List params = (procDesc != null) ? procDesc.getParameters() : Collections.EMPTY_LIST;
			for (int paramCount=0; paramCount < params.size(); paramCount++) {
				ParameterDescriptor paramDesc = (ParameterDescriptor) params.get(paramCount);
				if ( (paramDesc != null) 
						&& (paramDesc.getParamType().endsWith("OUT") || paramDesc.getParamType().endsWith("RETURN"))) {
					String paramName = paramDesc.getJavaName();
					String paramType = paramDesc.getJavaType();
					
					if (!WSDLGenerator.isBuiltInType(paramType)) {
						ResourceBundle cMessages = ResourceBundle.getBundle("com/cyvonor/sqlserver/builder/wsdl/Bundle", Locale.getDefault());
						throw new Exception (
								MessageFormat.format(cMessages.getString("ERROR_INVAILD_TYPE"), 
										new Object[] { paramName, paramType }) + "(ERROR_INVAILD_TYPE)");
					}
					
					attrMap = new HashMap();
					attrMap.put("name", paramName);
					attrMap.put("type", WSDLGenerator.builtInTypes.get(paramType));
					
					ExtensibilityElement paramNode = WSDLGenerator.populateExtensibilityElement(wsdlDoc, "element", attrMap);
					WSDLGenerator.appendChildNode(seqNode, paramNode);
				}
			}
		}
	}
	
	// Strips the "Execute" + request/response suffix to get the procedure's java name.
	private static String retrieveProcName(String messageName) {
		String procName = null;
		// For "GetOrdersExecuteProcRequest" the cut starts where "ExecuteProcRequest" begins,
		// which leaves "GetOrders"; a name with neither ending returns null.
		if (messageName.endsWith("Execute" + ProcWSDLGenerator.PROC_REQUEST )) {
			procName = messageName.substring(0, messageName.indexOf("Execute" + ProcWSDLGenerator.PROC_REQUEST));
		} else if (messageName.endsWith("Execute" + ProcWSDLGenerator.PROC_RESPONSE) ) {
			procName = messageName.substring(0, messageName.indexOf("Execute" + ProcWSDLGenerator.PROC_RESPONSE));
		}
		return procName;
	}
	
	private static DBProcObject locateProcDescriptor(DBObjectModelImpl dbModel, String objectName) {
		// Scans the model's objects in order and returns the first one whose java name equals
		// objectName, or null when none does or objectName is null.
		List procList = dbModel.getObjects();
		Iterator iter = procList.iterator();
		DBProcObject objImpl = null;
		
		while (iter.hasNext()) {
			DBObject iObject = (DBObject) iter.next();
			
			// Objects that are not already DBProcObject are wrapped through its constructor before
			// the name comparison.
			objImpl = (iObject instanceof DBProcObject) ? (DBProcObject) iObject : new DBProcObject(iObject);
			
			if (objectName != null && objectName.equals(objImpl.getJavaName())) {
				break;
			} else {
				// Resetting the variable after each failed comparison ensures that a search with
				// no match returns null, not the last object checked.
				objImpl = null;
			}
		}
		return objImpl;
	}
}//public class ProcWSDLGenerator
