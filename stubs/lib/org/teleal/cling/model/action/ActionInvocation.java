/*
 * Stand-in for the Cling UPnP library (org.teleal.cling), which no registry serves.
 */
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Action;

import java.util.LinkedHashMap;
import java.util.Map;

/** One call of an action: its input values in order, and the output values of the reply. */
public class ActionInvocation {

	private final Action action;
	private final Map<String, String> input = new LinkedHashMap<String, String>();
	private final Map<String, String> output = new LinkedHashMap<String, String>();

	public ActionInvocation(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	public void setInput(String name, Object value) {
		input.put(name, String.valueOf(value));
	}

	public Map<String, String> getInputMap() {
		return input;
	}

	public void setOutput(String name, String value) {
		output.put(name, value);
	}

	public String getOutput(String name) {
		return output.get(name);
	}
}
