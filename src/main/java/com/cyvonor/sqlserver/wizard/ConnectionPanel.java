/*
 * Wizard step that reads SQL Server connection details from its visual panel, opens a connection
 * through DBMetaData and passes the results on to the wizard. getComponent creates the visual
 * panel lazily, and fireChangeEvent, storeSettings and canConnectToDb all read from it, so
 * getComponent must run before them. canConnectToDb reuses the last successful connection when the
 * panel's fields are unchanged. Otherwise it reconnects, stores the fields and fires a change
 * event to listeners. storeSettings then copies the panel values and the cached URL, metadata and
 * schemas into wizard properties, while init copies values saved in a Memento into SQLSERVER_*
 * system properties.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.DBMetaData;
import com.cyvonor.sqlserver.builder.DriverTypes;
import com.cyvonor.sqlserver.builder.Memento;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ConnectionPanel implements WizardDescriptor.Panel {
    private Logger mLogger = Logger.getLogger("STC.eWay.DB.Sqlserver." + getClass().getName());

    private ConnectionVisualPanel component;

    private static final String cDbType = "SQLSERVER";
    private DBMetaData mDbMeta = null;
    private String mHostName = null;
    private String mPortId = null;
    private String mUsername = null;
    private String mPassword = null;
    private String mDatabaseName = null;
    private String mDriver = null;
    private String mUrl = null;
    private String[] mDbSchemas = null;
    private boolean enableNext = false;
    /**
     * Set only after connectDB and getSchemas both succeed, and cleared at the start of each new
     * attempt; canConnectToDb checks it before comparing the cached fields.
     */
    private boolean mHaveConnected=false;
    
    public Component getComponent() {
        if (component == null) {
            // Created once and given this panel so the visual panel can call back into it.
            component = new ConnectionVisualPanel(this);
        }
        return component;
    }

    public HelpCtx getHelp() {
        return HelpCtx.DEFAULT_HELP;
    }

    public boolean isValid() {
        // Reports the step as valid whatever the connection state; enableNext is not consulted
        // here.
        return true;
    }

    /**
     * Guarded by its own monitor in add, remove and while fireChangeEvent copies it.
     */
    private final Set listeners = new HashSet(1); // Set<ChangeListener>
    /** Add a listener to changes of the panel's validity.
     * @param l the listener to add
     */
    public final void addChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }
    /** Remove a listener to changes of the panel's validity.
     * @param l the listener to remove
     */
    public final void removeChangeListener(ChangeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }
    /**
    * Fire a change event.
    */
    protected final void fireChangeEvent() {
        
        // Dereferences component, so getComponent must have run first.
        enableNext = component.isComplete();
        Iterator it;
        synchronized (listeners) {
            // Listeners are notified from a copy taken under the lock, so a listener can add or
            // remove itself inside stateChanged, and the lock is not held while calling out.
            it = new HashSet(listeners).iterator();
        }
        ChangeEvent ev = new ChangeEvent(this);
        while (it.hasNext()) {
            ((ChangeListener)it.next()).stateChanged(ev);
            
        } 
    }
    public void readSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;

    }
    public void storeSettings(Object settings) {
        WizardDescriptor wiz = (WizardDescriptor) settings;
    
        // Driver, host, port, database, user and password are read live from the panel, whereas
        // metadata, schemas and URL come from the last successful connect and are null if there
        // was none.
        wiz.putProperty("DriverDisplayName", component.getDriverDisplayName());
        wiz.putProperty("DBMetaData", mDbMeta);
        wiz.putProperty("DbType", cDbType);
        wiz.putProperty("Schemas", mDbSchemas);
        wiz.putProperty("Driver", component.getDriverClassName());
        wiz.putProperty("URL", mUrl);
        wiz.putProperty("HostName", component.getHostName());
        wiz.putProperty("PortID", component.getPortId());
        wiz.putProperty("DATABASENAME", component.getDatabaseName());
        wiz.putProperty("UserName", component.getUserName());
        wiz.putProperty("Password", component.getPassword());

    }

    /**
     * Returns true without reconnecting when driver, host, port, user, password and database name
     * all equal those of the last successful connection. These six fields are non-null whenever
     * mHaveConnected is true, because they are set together with it.
     */
    public boolean canConnectToDb()
    {
        boolean connectable=false;
        if(mHaveConnected)
        {
            // The driver is compared by display name, the same value later stored in mDriver.
            if(mHostName.equals(component.getHostName()) && mPortId.equals(component.getPortId()) &&
                    mUsername.equals(component.getUserName()) && mPassword.equals(component.getPassword()) &&
                    mDatabaseName.equals(component.getDatabaseName()) &&
                    mDriver.equals(component.getDriverDisplayName()))
                connectable=true;
        }
        
        if(!connectable)
        {
            try {
                String hostName = component.getHostName(); 
                String portId = component.getPortId();
                String username = component.getUserName();
                String password = component.getPassword();
                String databaseName = component.getDatabaseName();
                
                // Cleared before the attempt so that a failed attempt never leaves the panel
                // marked as connected.
                mHaveConnected=false;
                
                // Close any previous connection
                if (mDbMeta != null)
                    mDbMeta.disconnectDB();
                // A fresh DBMetaData per attempt means the error string read in the handlers below
                // belongs to this attempt.
                mDbMeta = new DBMetaData();
                
                // Make the URL
                String driver = component.getDriverDisplayName();
                String url = com.cyvonor.sqlserver.builder.DriverTypes.makeUrl(driver, hostName, portId, 
                        databaseName, username, password); 
                // makeUrl yields null for a driver it does not recognise, and the error message
                // names that driver.
                if (url == null) {
                    String err = NbBundle.getMessage(ConnectionPanel.class,
                            "ERROR_MAKEURL_UNKNOWN_DRIVER", driver);
                    component.displayError(err);
                    return false;
                 } 
                
                // Connect to DB
                String msg;
                try {
                    String driverClass = com.cyvonor.sqlserver.builder.DriverTypes.
                            getTypeInfo(driver).getDriverClassName();    
                    
                    mDbMeta.connectDB(driverClass, url, username, password);
                    mDbSchemas = mDbMeta.getSchemas();
                } 
                catch (Exception e) {
                    msg = NbBundle.getMessage(ConnectionPanel.class,
                            "ERROR_FAILED_CONNECT_TO_BECAUSE", url, mDbMeta.getErrString());
                    component.displayError(msg);
                    return false;
                }                                  
                
                // The fields are cached only after a working connection, so a later call with
                // identical values skips reconnecting.
                mHostName =hostName;
                mPortId = portId;
                mUsername = username;
                mPassword = password;
                mDatabaseName = databaseName;
                mDriver = driver;
                mUrl = url;
                connectable=true;
                mHaveConnected=true;
                
                //we will enable next when we can connect to db.
                fireChangeEvent();
                
            }
            catch (Exception e) {
                // Reached when a panel getter or the previous disconnect throws; connectable stays
                // false and mDbMeta's error string is shown.
                String err = mDbMeta.getErrString();
                component.displayError(err);
            }
        }
        return connectable;
    }

    public void init(Memento mJavaNameMemento)
    {
        if(null != mJavaNameMemento)
        {
            // System.setProperty throws NullPointerException on a null value, so each memento
            // getter must return non-null.
            System.setProperty("SQLSERVER_DRIVER_DISPLAY_NAME", mJavaNameMemento.getDriverDisplayName());
            System.setProperty("SQLSERVER_USER_NAME",mJavaNameMemento.getUserName());
            System.setProperty("SQLSERVER_HOST_NAME",mJavaNameMemento.getHostName());
            System.setProperty("SQLSERVER_PORT_ID",mJavaNameMemento.getPortID());
            System.setProperty("SQLSERVER_DATABASENAME",mJavaNameMemento.getDatabase());
        }
   
    }
    
 
}
