/*
 * Builds the read-only text summary shown on the wizard's review page. Each setter turns one group
 * of choices (connection, tables/views, procedures, prepared statements, OTD name) into a
 * localized text block held in a field. updateSummaryInfo joins those blocks into the text area,
 * so it must run after the setters for their changes to appear. The heading pane and footer label
 * get their localized text from localizeText.
 */
package com.cyvonor.sqlserver.wizard;

import com.cyvonor.sqlserver.builder.PrepStmt;
import com.cyvonor.sqlserver.builder.Procedure;
import com.cyvonor.sqlserver.builder.Table;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;

import org.openide.util.NbBundle;

public class ReviewVisualPanel extends JPanel
{

    private final ReviewPanel panel;
    /**
     * Every block starts empty, so updateSummaryInfo can run before any setter. Empty table,
     * procedure and statement blocks are left out of the summary, but the login and OTD blocks are
     * always added.
     */
    private String loginInfo = "";
    private String tableInfo = "";
    private String procInfo = "";
    private String prepstmtInfo = "";
    private String otdInfo = "";


    /**
     * Creates new form ReviewVisualPanel
     */
    public ReviewVisualPanel(ReviewPanel panel)
    {
        this.panel = panel;
        // initComponents must come first: it creates jTextPane1 and jLabel1, which localizeText
        // writes to.
        initComponents();
                localizeText();
                 this.setName(NbBundle.getMessage(ReviewVisualPanel.class,
                      "TITLE_Review")); // NOI18N
                localizeText();
                // Gives the non-editable pane the panel's background, so the heading blends into
                // the panel instead of looking like an input field.
                jTextPane1.setBackground(this.getBackground());
    }

    /**
     * Writes one heading line, then "label value" lines for type, host, port, database and user.
     * The password argument is not written into the text.
     */
    public void setLoginInfo(String dispname, String hostName, String portId,
                             String databaseName, String user, String password)
    {
        loginInfo = NbBundle.getMessage(ReviewVisualPanel.class,
                                        "Connection_Info") + "\n";
        loginInfo = loginInfo + NbBundle.getMessage(ReviewVisualPanel.class,
                                                    "Type") + " " + dispname +
                    "\n";
        loginInfo = loginInfo + NbBundle.getMessage(ReviewVisualPanel.class,
                                                    "HostName") + " " +
                    hostName + "\n";
        loginInfo = loginInfo + NbBundle.getMessage(ReviewVisualPanel.class,
                                                    "PortId") + " " + portId +
                    "\n";
        loginInfo = loginInfo + NbBundle.getMessage(ReviewVisualPanel.class,
                                                    "DATABASENAME") + " " +
                    databaseName + "\n";
        // The last line has no trailing newline because updateSummaryInfo adds the blank-line
        // separator after this block.
        loginInfo = loginInfo + NbBundle.getMessage(ReviewVisualPanel.class,
                                                    "User_Name") + " " + user;
    }

    /**
     * Two lines: the heading, then the OTD name label and name. This block is appended last in the
     * summary, with nothing after it.
     */
    public void setOtdInfo(String name)
    {
        otdInfo = NbBundle.getMessage(ReviewVisualPanel.class, "Otd_Info");
        otdInfo = otdInfo + "\n" +
                  NbBundle.getMessage(ReviewVisualPanel.class, "OtdName") + " " +
                  name;
    }

    public void setProcedureList(Hashtable procList)
    {
        // Reset first, so a null list also clears an earlier selection and the block drops out of
        // the summary.
        procInfo = "";
        if (procList == null)
        {
            return;
        }
        procInfo =
                NbBundle.getMessage(ReviewVisualPanel.class, "Selected_Procedures");
        // Hashtable enumeration order is not insertion order, so names may appear in any order.
        // Each value must be a Procedure, or the cast throws ClassCastException. Example:
        // procedures A and B give "heading\nA\nB".
        Enumeration procedures = procList.elements();
        while (procedures.hasMoreElements())
        {
            Procedure p = (Procedure) procedures.nextElement();
            procInfo = procInfo + "\n" + p.getName();
        }
    }

    public void setTableList(Hashtable tableList)
    {
        // Reset first, so a null list clears the block and updateSummaryInfo skips it.
        tableInfo = "";
        if (tableList == null)
        {
            return;
        }
        tableInfo = NbBundle.getMessage(ReviewVisualPanel.class,
                                        "Selected_TablesViews");

        Enumeration tables = tableList.elements();
        while (tables.hasMoreElements())
        {
            // Each value must be a Table. One name is added per line under the heading, in
            // Hashtable order.
            Table t = (Table) tables.nextElement();
            tableInfo = tableInfo + "\n" + t.getName();

        }

    }

    public void setPrepStmtList(Hashtable prepstmtList)
    {
        // Same pattern as the other lists: clear the block, stop on null, otherwise write a
        // heading plus one PrepStmt name per line.
        prepstmtInfo = "";
        if (prepstmtList == null)
        {
            return;
        }
        prepstmtInfo = NbBundle.getMessage(ReviewVisualPanel.class,
                                           "Selected_PrepStmts");
        Enumeration prepstmts = prepstmtList.elements();
        while (prepstmts.hasMoreElements())
        {
            PrepStmt p = (PrepStmt) prepstmts.nextElement();
            prepstmtInfo = prepstmtInfo + "\n" + p.getName();
        }

    }

    /**
     * Blocks are separated by a blank line. Example: login plus tables T1 and T2 plus OTD gives
     * "login\n\ntables-heading\nT1\nT2\n\notd".
     */
    public void updateSummaryInfo()
    {
        String summaryInfo = "";
        summaryInfo = summaryInfo + loginInfo + "\n\n";
        if (tableInfo != null && !tableInfo.equals(""))
        {
            summaryInfo = summaryInfo + tableInfo + "\n\n";
        }
        if (procInfo != null && !procInfo.equals(""))
        {
            summaryInfo = summaryInfo + procInfo + "\n\n";
        }
        if (prepstmtInfo != null && !prepstmtInfo.equals(""))
        {
            summaryInfo = summaryInfo + prepstmtInfo + "\n\n";
        }
        summaryInfo = summaryInfo + otdInfo;
        // Replaces the whole text area content rather than appending, so repeated calls do not
        // pile up text.
        jTextArea1.setText(summaryInfo);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jTextPane1 = new javax.swing.JTextPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jTextPane1.setEditable(false);
        // These English texts are placeholders; the constructor overwrites both through
        // localizeText.
        jTextPane1.setText("You have successfully completed the Database Wizard.  Please review your selections.");
        add(jTextPane1, java.awt.BorderLayout.NORTH);

        jScrollPane1.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0,
                                                    0, 0)));
        jTextArea1.setEditable(false);
        jScrollPane1.setViewportView(jTextArea1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jLabel1.setText("To close this wizard, click Finish.");
        add(jLabel1, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents

    // replaces the default texts with the localized ones from the bundle
    private void localizeText()
    {
        jTextPane1.setText(NbBundle.getMessage(ReviewVisualPanel.class,
                                               "Review_Text")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(ReviewVisualPanel.class,
                                            "Finish_Text")); // NOI18N
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JTextArea jTextArea1;
    // End of variables declaration//GEN-END:variables
}
