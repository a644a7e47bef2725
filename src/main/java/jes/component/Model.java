/*
 * Base for component models; each model carries a template path that getComponentJs resolves, and
 * the setter can replace it.
 */
package jes.component;

import jes.pub.model.JsonModel;

public abstract class Model extends JsonModel{

	/**
	 * The default uses the runtime subclass's simple name, so a SqlModel instance points at
	 * jes/component/template/SqlModel.js.
	 */
	private String template = "jes/component/template/" + this.getClass().getSimpleName() + ".js";
	
	public void setTemplate(String template) {
		this.template = template;
	}

	public String getTemplate() {
		return template;
	}

}
