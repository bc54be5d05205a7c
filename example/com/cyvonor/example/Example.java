package com.cyvonor.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.h2.tools.Server;

/**
 * The start: does the host's part (IDE, build, application server) with typed commands, one a
 * line on standard input, and calls the project's own classes. It starts the SQL Server stand-in,
 * an H2 TCP server on this machine; its host, port and database are settings (system properties
 * db.host, db.port, db.name, db.user, db.password).
 */
public class Example {

    public static final String DB_HOST = System.getProperty("db.host", "localhost");
    public static final int DB_PORT = Integer.getInteger("db.port", 9092);
    public static final String DB_NAME = System.getProperty("db.name", "example");
    public static final String DB_USER = System.getProperty("db.user", "sa");
    public static final String DB_PASSWORD = System.getProperty("db.password", "sa");

    public static void main(String[] args) throws Exception {
        Server server = Server.createTcpServer("-tcpPort", String.valueOf(DB_PORT), "-ifNotExists",
                "-baseDir", System.getProperty("db.dir", "target/h2")).start();
        System.out.println("SQL Server stand-in (H2) at " + DB_HOST + ":" + DB_PORT + ", database " + DB_NAME);
        System.out.println("type 'help' for the commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                String cmd = words[0];
                if (cmd.isEmpty()) {
                    continue;
                }
                if (cmd.equals("quit")) {
                    break;
                }
                try {
                    if (cmd.equals("help")) {
                        System.out.println("help, quit");
                        System.out.println(PoolCommands.help());
                        System.out.println(WizardCommands.help());
                        System.out.println(NodeCommands.help());
                        System.out.println(RuntimeCommands.help());
                        System.out.println(DeployCommands.help());
                    } else if (!PoolCommands.run(cmd, words)
                            && !WizardCommands.run(cmd, words)
                            && !NodeCommands.run(cmd, words)
                            && !RuntimeCommands.run(cmd, words)
                            && !DeployCommands.run(cmd, words)) {
                        System.out.println("unknown command: " + cmd + " (type 'help')");
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        } finally {
            server.stop();
            System.exit(0);
        }
    }
}
