/* Stand-in for the platform's WSDL operation output: a name and a message ("tns:Message"). */
package com.cyvonor.bpms.common.model.wsdl;

public class OperationOutput {

    private String name;
    private String message;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
