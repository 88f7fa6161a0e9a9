/* Stand-in for the AdColony video ad SDK: no ad is ever ready or shown. */
package com.jirbo.adcolony;

/** A video ad (name kept as the callers use it). */
public class s {

	public s() {
	}

	/** @return false: no video ad is ready */
	public boolean b() {
		return false;
	}

	/** Shows nothing. */
	public void f() {
	}
}
