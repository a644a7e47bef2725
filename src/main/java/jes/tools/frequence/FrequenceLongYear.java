/*
 * Open-ended frequency with a single fixed period date: every method returns the constant in the
 * private field, whatever date is passed in.
 */
package jes.tools.frequence;

public class FrequenceLongYear extends Frequence {
	/**
	 * Hides the inherited field; the constructor copies it into super.dataDate, which getDataDate
	 * reads.
	 */
	private String dataDate="2099-12-31";
	public FrequenceLongYear(){
		this.type=FrequenceType.longYear;
		super.dataDate=dataDate;
	}

	@Override
	protected String init(String dataDate) {
		return this.dataDate;
	}

	@Override
	public String getTaskKey(String dataDate) {
		return this.dataDate;
	}

	@Override
	public Frequence next() {
		return new FrequenceLongYear();
	}

	@Override
	public Frequence prev() {
		return new FrequenceLongYear();
	}


	@Override
	public String getFirstDate(String dataDate) {
		
		return this.dataDate;
	}

	@Override
	public String first() {
		return this.dataDate;
	}

}
