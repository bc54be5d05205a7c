package com.cyvonor.sqlserver.wizard;

import org.openide.nodes.Node;

/**
 * Cookie of the nodes whose OTD the edit action reopens in the wizard.
 */
public interface OtdEditCookie extends Node.Cookie {
}
