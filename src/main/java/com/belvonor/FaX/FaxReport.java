package com.belvonor.FaX;

/***********************************************************************
 * 	FaxReport class
 * 		report specific to fax
 * 
 ***********************************************************************/
public class FaxReport extends ActivityReport {

	/*=======================================================================
	 * public FaxReport()
	 * 
	 *=======================================================================*/
	public FaxReport() {
		// Tags this report with Report.Type.fax. No fax-specific state is added here.
		super(Report.Type.fax);
	}

} /* End of class FaxReport */
