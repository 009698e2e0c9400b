/*
 * Holds an operation number, a process unit and a conversion factor, the factor stored as a
 * String, with plain getters and setters; they start as 0 and empty strings.
 */
package ibase.webitm.ejb.mfg_RND;

class ExprElements {

	private int operation = 0;
	private String processUnit = "";
	private String convFactor = "";

	public void setOperation(int oper) {
		operation = oper;
	}

	public int getOperation() {
		return (operation);
	}

	public void setProcessUnit(String pu) {
		processUnit = pu;
	}

	public String getProcessUnit() {
		return (processUnit);
	}

	public void setConvFactor(String cf) {
		convFactor = cf;
	}

	public String getConvFactor() {
		return (convFactor);
	}
}
