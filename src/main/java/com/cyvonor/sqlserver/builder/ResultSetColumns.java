package com.cyvonor.sqlserver.builder;

import java.util.ArrayList;

/** One result set of a procedure: its name and its columns. */
public class ResultSetColumns {

    private String name;
    /**
     * This starts empty. setColumns keeps the list given, and getColumns returns it for changes in
     * place.
     */
    private ArrayList<ResultSetColumn> columns = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<ResultSetColumn> getColumns() { return columns; }
    public void setColumns(ArrayList<ResultSetColumn> columns) { this.columns = columns; }
}
