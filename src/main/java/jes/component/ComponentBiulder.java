/*
 * Renders a component's script by merging the model into the classpath template that the model
 * names.
 */
package jes.component;

import jes.utils.TextTemplateUtil;

/**
 * 
 * @Description: 组件构建器
 */
public class ComponentBiulder  {
	
	private ComponentBiulder(){
		
	}
	
	public static String getComponentJs(Model model){
		return TextTemplateUtil.mergingByClassPath(model.getTemplate(), model);
	}
}
