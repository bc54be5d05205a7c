package com.cyvonor.example;

/** The example's commands for this area. */
class PoolCommands {

    static String help() {
        return "";
    }

    /** Runs the command if it is one of this area's; returns false otherwise. */
    static boolean run(String cmd, String[] words) throws Exception {
        return false;
    }
}
