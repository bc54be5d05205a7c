/* Stand-in for the platform's module manager API ("ModuleManager/SBYN900"): installed modules by name. */
package com.cyvonor.model.common;

import com.cyvonor.repository.API;

import java.util.HashMap;
import java.util.Map;

public class ModuleManager implements API {

    private final Map<String, Module> modules = new HashMap<>();

    public Module getModule(String name) { return modules.get(name); }

    public void addModule(Module module) { modules.put(module.getName(), module); }
}
