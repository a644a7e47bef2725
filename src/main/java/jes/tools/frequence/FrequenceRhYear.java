/*
 * Gives each year two points: January 1 with task key yearY0 and December 31 with yearY. next and
 * prev alternate between them, e.g. 2014-12-31 is followed by 2015-01-01. The year is read as the
 * first four characters.
 */
package jes.tools.frequence;

/**
 * 人行周期：年
 */
public class FrequenceRhYear extends Frequence {
	public FrequenceRhYear(){
		type = FrequenceType.rhYear;
	}
	/**
	 * Only a date ending in -01-01 is kept; any other date becomes its year's December 31, e.g.
	 * 2014-06-15 gives 2014-12-31.
	 */
	@Override
	protected String init(String dataDate){
		if(dataDate.endsWith("-01-01"))
			return dataDate;
		return dataDate.substring(0,4) + "-12-31";
	}
	
	@Override
	public String getTaskKey(String dataDate) {
		String[] arr = dataDate.split("-");
		if("01".equals(arr[2])){
			return arr[0]+"Y0";
		}
		return arr[0]+"Y";
	}

	@Override
	public Frequence next() {
		FrequenceRhYear f = new FrequenceRhYear();
		if(dataDate.endsWith("-01-01")){
			f.dataDate = dataDate.substring(0,4) + "-12-31";
		} else {
			f.dataDate = (Integer.valueOf(dataDate.substring(0,4))+1)+"-01-01";
		}
		return f;
	}

	@Override
	public Frequence prev() {
		FrequenceRhYear f = new FrequenceRhYear();
		if(dataDate.endsWith("-01-01")){
			f.dataDate = (Integer.valueOf(dataDate.substring(0,4))-1) + "-12-31";
		} else {
			f.dataDate = dataDate.substring(0,4) + "-01-01";
		}
		return f;
	}

	@Override
	public String first() {
		return dataDate.split("-")[0] + "-01-01";
	}
	@Override
	public String getFirstDate(String dataDate) {
		String[] arr = dataDate.split("-");
		return arr[0] + "-01-01";
	}

}
