// Stands in for the platform's code-generation framework: the wrapper of its build tasks, which
// codelets only pass on (to the RAR generator).
package com.cyvonor.codegen.framework.model.util;

public class AntTasksWrapper {
}
