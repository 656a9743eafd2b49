/*
 * Declares a single callback that receives a message body as text.
 */
package com.galtarix.lapsule.agent;

public interface Parser {
	public void onParser(String messageBody);
}
