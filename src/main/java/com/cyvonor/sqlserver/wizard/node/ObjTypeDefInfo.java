/*
 * Value key pairing an object type definition with an OTD tree id, with equals and hashCode both
 * based on the two parts.
 */
package com.cyvonor.sqlserver.wizard.node;

import com.cyvonor.model.common.ObjectTypeDefinition;

/**
 *	Key combining an object type definition and an OTD tree id.
 */

public class ObjTypeDefInfo {
    private ObjectTypeDefinition mObjectTypeDefinition;
    private String mOtdTreeId;

    public ObjTypeDefInfo (ObjectTypeDefinition objectTypeDefinition, String otdTreeId){
        mObjectTypeDefinition = objectTypeDefinition;
        mOtdTreeId = otdTreeId;
    }

    public ObjectTypeDefinition getObjectTypeDefinition(){
        return mObjectTypeDefinition;
    }

    public boolean equals(Object obj){
        if (obj == null || !(obj instanceof ObjTypeDefInfo)){
            return false;
        }
        else if (obj == this){
            return true;
        }
        ObjTypeDefInfo subObj = (ObjTypeDefInfo) obj;
        // Both parts must match, each compared with its own equals.
        if (subObj.getObjectTypeDefinition().equals(mObjectTypeDefinition) &&
            subObj.getOtdTreeId().equals(mOtdTreeId)){
            return true;
        }
        return false;

    }

    public int hashCode(){
        // If either part is null, the identity hash is used, so such a key only hashes equal to
        // itself.
        if (mObjectTypeDefinition == null || mOtdTreeId == null){
           return super.hashCode();
        }
        // XOR of the two part hashes keeps equal keys hashing alike, because equals compares
        // exactly these two parts.
        return mObjectTypeDefinition.hashCode() ^ mOtdTreeId.hashCode();

    }

    String getOtdTreeId(){
        return mOtdTreeId;
    }

}
