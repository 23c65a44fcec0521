/*
 * An activity report preset to the print type.
 */
package com.belvonor.FaX;

public class PrintReport extends ActivityReport {

	public PrintReport() {
		super(Type.print);
	}

}
