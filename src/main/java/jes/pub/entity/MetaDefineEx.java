/*
 * Holds four strings; createTime is filled automatically only by the three-argument constructor.
 */
package jes.pub.entity;

import jes.utils.DateUtil;

public class MetaDefineEx {

	private String moduleId;
	private String objId;
	private String objEx;
	private String createTime;

	/**
	 * Leaves createTime null, unlike the other constructor, until setCreateTime is called.
	 */
	public MetaDefineEx() {

	}

	public MetaDefineEx(String moduleId, String objId, String objEx) {
		super();
		this.moduleId = moduleId;
		this.objId = objId;
		this.objEx = objEx;
		// Stamps the time of construction from DateUtil.getNowTime; a later setCreateTime call
		// overrides it.
		this.createTime = DateUtil.getNowTime();
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getObjEx() {
		return objEx;
	}

	public void setObjEx(String objEx) {
		this.objEx = objEx;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
