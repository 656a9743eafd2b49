/*
 * Starts a WebStandIn serving WebStandIn.CATALOGUE and a StandInSpeaker with the given address and
 * name before a class's tests, and stops both after them.
 */
package com.galtarix.lapsule;

import org.junit.rules.ExternalResource;

import standin.StandInSpeaker;
import standin.WebStandIn;

/** A stand-in speaker and the web stand-in, running for one test class. */
public class StandIns extends ExternalResource {

	public final StandInSpeaker speaker;
	public final WebStandIn web;

	public StandIns(String address, String name) {
		speaker = new StandInSpeaker(address, name);
		try {
			// Rethrown unchecked because the rule is built in a static field initialiser, which
			// cannot throw a checked exception.
			web = new WebStandIn(WebStandIn.CATALOGUE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void before() throws Exception {
		web.start();
		speaker.start();
	}

	@Override
	protected void after() {
		web.stop();
		speaker.stop();
	}
}
