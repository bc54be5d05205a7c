package com.cyvonor.sqlserver.codegen;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Stack;
import java.util.Vector;

/**
 * Source is kept as a tree: each Vector is a block holding its opening line, body lines or nested
 * blocks, then its closing line.
 */
public class JavaClassSourceBuilder implements DBCodeGenConstants {

	private Vector model = new Vector();
	private Stack stack = new Stack();
	private Vector currentBlock = model;
	private OutputStreamWriter osw;
         /** 
          * builder param. 
          * @param osw
          */
	public JavaClassSourceBuilder(OutputStreamWriter osw){
		// The model sits at the stack bottom, so one closeBlock more than openBlock pops back to
		// the model. A second extra close throws EmptyStackException.
		stack.push(model);
     // delegate	to an outputstreamwriter	
     this.osw = osw;
	}
    /**
     * block that represents a code block
     * @param line
     */
	public void openBlock (String line ) {
		// The enclosing block is saved so closeBlock can return to it.
		stack.push(currentBlock);
		Vector block = new Vector();
		block.add(line);
		currentBlock.add(block);
		currentBlock = block;
	}
    /**
     * close the java block. 
     * @param line
     */
	public void closeBlock (String line) {
		// The closing line goes into the block itself so it prints at the same level as the
		// opening line.
		currentBlock.add(line);
		currentBlock.trimToSize();
		currentBlock = (Vector) stack.pop();
	}
    /**
     * add a line. 
     * @param line
     */
	public void add(String line) {
		currentBlock.add(line);
	}
	/**
	 * persist source to the writer. 
	 * @throws Exception
	 */
	public void persist() throws Exception {
		// Nothing is flushed here. Output can stay buffered in the writer until close.
		for (int i = 0; i < model.size(); i++) {
			if (model.elementAt(i) instanceof Vector)
				printBlock((Vector) model.elementAt(i), 0);
			else
				println(padLine((String)model.elementAt(i),0));				
		}	
	} // end func

	/**
	 * closes writer. 
	 * @throws Exception
	 */
	public void close () throws Exception {
        // Closing the writer flushes it and closes the stream underneath.
        osw.close();
	}

	private void printBlock (Vector lines, int baseLevel) throws IOException {

	  int level = baseLevel;
	  
	  for (int i = 0; i < lines.size(); i++) {
		if (lines.elementAt(i) instanceof Vector) {
		  printBlock((Vector) lines.elementAt(i), level + 1);
		} else {
		  // The first and last entries are the block's opening and closing lines, and the lines
		  // between are indented one level deeper. For example, "class A {", "int x;", "}" at
		  // level 0 print with 0, 4 and 0 spaces. In a block that is still open, the last line
		  // added prints at block level.
		  if ((i == 0) || (i == lines.size() - 1))
			println(padLine((String)lines.elementAt(i), level));
		  else
			println(padLine((String)lines.elementAt(i), level + 1));
		}
	  }
	}

	private String padLine (String line, int tabCount) {
	  String retLine = line;
	  
	  for (int i = 0; i < tabCount; i++) {
		// Four spaces per level, so level 2 gives 8 spaces.
		retLine = "    " + retLine;
	  }
		
	  return retLine;
	}
    
    /**
     * method for printing to JavaClassSource File. 
     * @param printData
     */
    private void println(String printData) throws IOException {
         // Lines always end in CRLF, whatever the platform.
         String printDataNewLine = printData + "\r\n";
         osw.write(printDataNewLine,0,printDataNewLine.length());
    } // end println for the file. 
    
}// end class
