/*
 * Carries one operation's data: an int operation plus a process code, a process unit, a conversion
 * factor and exprProcessSize, all held as strings. Plain getters and setters give access with no
 * checks. The class is package-private, and every field starts non-null, exprProcessSize as the
 * text 0, so a read before any set call still returns a usable value.
 */
package ibase.webitm.ejb.mfg_RND;

class ProcessToReceipt {

	private int operation = 0;
	private String processUnit = "";
	private String convFactor = "";
	private String processCode = "";
	private String exprProcessSize = "0";

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public int getOperation() {
		return this.operation;
	}

	public void setProcessUnit(String processUnit) {
		this.processUnit = processUnit;
	}

	public String getProcessUnit() {
		return this.processUnit;
	}

	public void setConvFactor(String convFactor) {
		this.convFactor = convFactor;
	}

	public String getConvFactor() {
		return this.convFactor;
	}

	public void setExprProcessSize(String exprProcessSize) {
		this.exprProcessSize = exprProcessSize;
	}

	public String getExprProcessSize() {
		return this.exprProcessSize;
	}

	public void setProcessCode(String processCode) {
		this.processCode = processCode;
	}

	public String getProcessCode() {
		return this.processCode;
	}
}
