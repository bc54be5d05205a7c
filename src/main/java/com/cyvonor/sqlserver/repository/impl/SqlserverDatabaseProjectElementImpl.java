package com.cyvonor.sqlserver.repository.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base for project elements. The owning project is kept both as the "Owner" reference property and
 * as the owner OID.
 */
public abstract class SqlserverDatabaseProjectElementImpl extends SqlserverDatabaseObjectImpl
implements ProjectElement {

	static final String RCS_ID =
	"$Id" +
	"";

	private static final String OWNER = "Owner";
 
	public SqlserverDatabaseProjectElementImpl() {}
	
	public SqlserverDatabaseProjectElementImpl(String name) throws RepositoryException {
		initializeOID();
		setName(name);
	}
 
	public abstract String getProjectElementType() throws RepositoryException;
	
	/**
	 * get the parent project of a given project element.
	 * 
	 * @return com.cyvonor.model.common.Project the parent of the this project
	 *             element.
	 */
	public Project getParentProject() throws RepositoryException {
		return (Project) getReferenceProperty(OWNER);
	}

	/**
	 * Sets the parent project of a given project element.
	 * 
	 * @param project
	 *                parent of the project element.
	 */
	public void setParentProject(Project project) throws RepositoryException {
		changeOwner(project);
	}

	/***************************************************************************
	 * PRIVATE METHODS
	 **************************************************************************/

	private void changeOwner(Project newOwner) throws RepositoryException {
		if (newOwner == null) {
			ResourceBundle cMessages = ResourceBundle.getBundle("com/cyvonor/sqlserver/repository/impl/Bundle", Locale.getDefault());
			throw new IllegalArgumentException(cMessages.getString("ERROR_OWNER_NULL") + "(ERROR_OWNER_NULL)");
		}

		Project oldOwner = getParentProject();

		// This is an identity comparison. Passing the current owner instance again changes
		// nothing.
		if (newOwner == oldOwner) {
			return; // already set
		}

		if (newOwner != null) {
			// Reject the name if a project of that name exists in the new owner
			ProjectElement projectElement = newOwner.getProjectElement(getName());
			// Only a Project with the same name blocks the move. Other elements with that name are
			// not checked here.
			if (projectElement != null && projectElement instanceof Project) {
				ResourceBundle cMessages = ResourceBundle.getBundle("com/cyvonor/sqlserver/repository/impl/Bundle", Locale.getDefault());
				throw new IllegalArgumentException(MessageFormat.format(cMessages.getString("ERROR_NAME_PROJECT"),
						 getName()) + "(ERROR_NAME_PROJECT)");
			}
		}
		if ((null != oldOwner) && oldOwner instanceof Project) {
			oldOwner.removeProjectElement(this);
		}

		// An element with no tracker yet takes the new owner's tracker and reports its own
		// creation once, on first attach.
		if (getCUDTracker() == null) {
			setCUDTracker(newOwner.getCUDTracker());
			getCUDTracker().objectCreated(this);
		}

		// The owner is recorded only after all checks and the removal from the old owner. A
		// rejected move leaves the previous ownership unchanged.
		setReferenceProperty(OWNER, newOwner);

		setOwnerOID(newOwner.getOID());
	}
}
