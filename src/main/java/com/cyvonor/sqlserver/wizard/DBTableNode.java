/*
 * Builds a leaf tree node for one database table, showing the table's name and icon and exposing
 * the table as a bean. The constructor adds the node to the parent OTD node's children and
 * registers a DBTableCookieImpl, so a lookup on the node returns the table. Cut and copy are
 * refused.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.model.database.DBTable;

import java.awt.Image;
import java.beans.IntrospectionException;

import org.openide.nodes.BeanNode;
import org.openide.nodes.Children;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;

/**
 * Leaf node representing a database table.
 */
public class DBTableNode extends BeanNode {

    /**
     * Loaded once and shared by every table node for both the closed and opened icon.
     */
    private static Image mIcon = Utilities.loadImage("com/cyvonor/sqlserver/wizard/images/SourceTable.png");
    private DBTable dbTable;
    private SqlserverDatabaseOTDNode parentNode;

    /** Creates a node for the given table and adds it to the parent OTD node. */
    public DBTableNode(SqlserverDatabaseOTDNode otdNode, DBTable dbTable) throws IntrospectionException {
        // A table node never has children; its properties are the table's.
        super(dbTable, Children.LEAF);
        this.dbTable = dbTable;
        this.parentNode = otdNode;
        try {
            setDisplayName(dbTable.getName());
            setName(dbTable.getName());
        } catch (Exception ex) {
            // Used when reading the table name throws, so the node still has a name.
            setName("DBTable");
        }        
        // The node registers itself under the parent, so constructing it is enough to make it
        // appear in the tree.
        parentNode.getChildren().add(new Node[]{this});
        init();
    }
    
    public SystemAction[] getActions() {
        return new SystemAction[] {null};
    }
    
    public Image getIcon(int type) {
        return mIcon;
    }
    
    public Image getOpenedIcon(int type) {
        return mIcon;
    }
    
    public String toString() {
        return dbTable.getName();
    }
    
    
    private void init() {
        CookieSet cs = getCookieSet();
        cs.add(new DBTableCookieImpl(dbTable));
    }

    public boolean canCut() {
        return false;
    }
    
    public boolean canCopy() {
        return false;
    }

}
