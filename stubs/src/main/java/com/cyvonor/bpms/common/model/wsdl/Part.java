/* Stand-in for the platform's WSDL message part: a name and a type (or element), and the repository object it stands for. */
package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.repository.RepositoryObject;

public class Part {

    private String name;
    private String type;
    private String element;
    private RepositoryObject metadata;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getElement() { return element; }
    public void setElement(String element) { this.element = element; }
    public RepositoryObject getMetadataRepositoryObject() { return metadata; }
    public void setMetadataRepositoryObject(RepositoryObject object) { this.metadata = object; }
}
