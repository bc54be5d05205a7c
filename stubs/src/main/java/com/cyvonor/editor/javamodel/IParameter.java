/* Stand-in for the collaboration editor's Java model (platform): a method parameter. */
package com.cyvonor.editor.javamodel;

public interface IParameter {
}
