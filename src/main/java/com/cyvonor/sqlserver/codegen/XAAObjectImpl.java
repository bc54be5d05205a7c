package com.cyvonor.sqlserver.codegen;

import com.cyvonor.codegen.framework.model.XAAObject;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingNode;

/**
 * Holds the values given and checks none of them.
 */
public class XAAObjectImpl implements XAAObject {

	private ProcessingNode targetPN;
	private Deployable deployableXAAObj;
	private int transactionType;
	/**
	 * No range is enforced. It is read and written through getProbabiltyIndexForCommitToFail and
	 * setProbabilityIndexForCommitToFail.
	 */
	private int probabilityToFail; 

	/**
	 * The node and deployable stay null and both ints stay 0 until the setters are called.
	 */
	public XAAObjectImpl() {
		super();
	}

	/**
	 * @param pn.
	 * @param dep.
	 * @param transType.
	 * @param probabilityToFail.
	 */
	public XAAObjectImpl(ProcessingNode pn, Deployable dep, int transType, int probabilityToFail) {
		super();
		this.targetPN = pn;
		this.deployableXAAObj = dep;
		this.transactionType = transType;
		// All four values are stored as passed, with no null or range check.
		this.probabilityToFail = probabilityToFail;
	}

   /**
    * sets the processing node into which XAA is to deployed.
    * 
    * @param targetPN - processing node into which XAA is to be deployed
    */
   
   public void setProcessingNode(ProcessingNode targetPN) {
   	this.targetPN = targetPN;
   }

   /**
    * @return location(PN) into which XAA is to be deployed.
    */
   public ProcessingNode getProcessingNode() {
      return targetPN;
   }

   /**
    * sets the OTD for which to be deployed
    * into where is determined by getProcessingNode();
    * 
    * @param dep - the xaa deployable object, new OTD
    */
   
   public void setDeployable(Deployable dep) {
   	deployableXAAObj = dep;
   }

   /**
    * @return xaa deployable object.
    */
   public Deployable getDeployable() {
   	return deployableXAAObj;
   }

   /**
    * sets the transaction type.
    * 
    * @param type - transaction type
    */
   
   public void setTransactionType(int type) {
      transactionType = type;
   }

   /**
    * gets transaction type.
    * @return - transaction type for XAA.
    */
   public int getTransactionType() {
      return transactionType;
   }

   /**
    * returns the probability index for the commit to fail. 
    * @return fault index. 
    */
   public int getProbabiltyIndexForCommitToFail() {
      return probabilityToFail;
    }

   /**
    * Sets the probability index for the commit to fail. 
    * @param val fault index
    */
   public void setProbabilityIndexForCommitToFail(int val) {
      probabilityToFail = val;
   }

}
