/*
 * Stand-in for the collaboration editor's Java model (platform): a plain model that records the
 * classes, methods and parameters created in it.
 */
package com.cyvonor.editor.javamodel;

import java.util.ArrayList;
import java.util.List;

public class JavaModel implements IJavaModel {

    private final List classes = new ArrayList();

    /** Creates and records a class declaration. */
    public IClassDeclaration createClassDeclaration(String name) {
        ClassDeclaration decl = new ClassDeclaration(this, name);
        classes.add(decl);
        return decl;
    }

    public List getClassDeclarations() {
        return classes;
    }

    public IParameter createParameter(Object owner, String type, String name) {
        return new Parameter(type, name);
    }

    public IMethodDeclaration createMethodDeclaration(IClassDeclaration declaringClass, Object modifiers,
            String returnType, String name, List parameters) {
        return new MethodDeclaration(this, returnType, name, parameters);
    }

    static class ClassDeclaration implements IClassDeclaration {
        private final IJavaModel model;
        private final String name;
        private final List methods = new ArrayList();

        ClassDeclaration(IJavaModel model, String name) {
            this.model = model;
            this.name = name;
        }

        public void addMethod(IMethodDeclaration method) {
            methods.add(method);
        }

        public List getMethodList() {
            return methods;
        }

        public IJavaModel getModel() {
            return model;
        }

        public String toString() {
            return "class " + name;
        }
    }

    static class MethodDeclaration implements IMethodDeclaration {
        private IJavaModel model;
        private final String returnType;
        private final String name;
        private final List parameters;
        private String[] exceptions = new String[0];
        private boolean nonBeanProperty;

        MethodDeclaration(IJavaModel model, String returnType, String name, List parameters) {
            this.model = model;
            this.returnType = returnType;
            this.name = name;
            this.parameters = parameters == null ? new ArrayList() : parameters;
        }

        public String getName() {
            return name;
        }

        public void setModel(IJavaModel model) {
            this.model = model;
        }

        public void setThrows(String[] exceptions) {
            this.exceptions = exceptions;
        }

        public void setNonBeanPropertyMethod(boolean nonBeanProperty) {
            this.nonBeanProperty = nonBeanProperty;
        }

        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(returnType == null ? "void" : returnType).append(' ').append(name).append('(');
            for (int i = 0; i < parameters.size(); i++) {
                b.append(i > 0 ? ", " : "").append(parameters.get(i));
            }
            b.append(')');
            if (exceptions.length > 0) {
                b.append(" throws ").append(String.join(", ", exceptions));
            }
            return b.toString();
        }
    }

    static class Parameter implements IParameter {
        private final String type;
        private final String name;

        Parameter(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public String toString() {
            return type + " " + name;
        }
    }
}
