/*
 * Immutable pair of id and string value; toString gives "id=value", e.g. "1=21", which the tests
 * compare against.
 */
package com.aldero.osgiagent.model;

public class Parameter {
	public final int parameterId;
	public final String value;
	
	public Parameter(int parameterId, String value) {
		this.parameterId = parameterId;
		this.value = value;
	}
	
	@Override
	public String toString() {
		return parameterId + "=" + value;
	}
}
