/*
 * Turns a button configuration into page script. The inherited deal type decides how the button
 * reacts when filterResult is false. getPageDelType maps that deal type to the enum, and
 * getExtJsSimpleScript emits a short property fragment. The script mode hands off to getScript,
 * which fills a template model and merges the template found at HttlJsClassPath.
 */
package jes.pub.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jes.pub.entity.ButtonConfig;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;

/**
 * button 到页面的配置信息 (这里不应该继承ButtonConfig 应该定义一个单独的pojo以便分层)
 *
 */
public class ButtonModel extends ButtonConfig implements Serializable{
	private static final long serialVersionUID = 2718200789720338682L;
	private static final Logger logger = Logger.getLogger(ButtonModel.class);
	public static enum PageDealType{none,hidden,disable,script,allwaysHidden,allwaysDisable};
	
	
	/**
	 * Defaults to true, which keeps the button shown and enabled; the hidden and disable outputs
	 * depend on it.
	 */
	private boolean filterResult=true;
	
	public boolean isFilterResult() {
		return filterResult;
	}
	public void setFilterResult(boolean filterResult) {
		this.filterResult = filterResult;
	}
	
	/**
	 * When filterResult is false, Enum.valueOf needs the deal type to match a constant name
	 * exactly, or it throws.
	 */
	public PageDealType getPageDelType(){
		if(filterResult)
			return PageDealType.none;
		else
			return PageDealType.valueOf(this.getDealType());
	}
	
	// 用来获取页面simple模式下生成的code片段
	public String getExtJsSimpleScript(){
		return getExtJsSimpleScript(null);
	}
	public String getExtJsSimpleScript(Map <String,Object> map){
		if("allwaysHidden".equals(this.getDealType()) ){
			return ",hidden: true";
		}
		else if("allwaysDisable".equals(this.getDealType()) ){
			return ",disable: true";
		}
		else if("none".equals(this.getDealType()) ){
			return "";
		}
		else if("hidden".equals(this.getDealType()) ){
			// In hidden and disable modes, filterResult true yields false, as in getScript.
			if (filterResult)
				return ",hidden: false";
			else
				return ",hidden: true";
		}
		else if("disable".equals(this.getDealType()) ){
			if (filterResult)
				return ",disable: false";
			else
				return ",disable: true";
		}
		else if("script".equals(this.getDealType()) ){
			return getScript(map);
		} 
		else if (StringUtil.isEmpty(this.getDealType())) {
		    return "";
		} else {
			// A non-empty deal type that matches none of the modes is returned as the fragment
			// itself.
			return this.getDealType();
		}
	}
	
	// 独立按钮
	public String getScript(){
		return getScript(null);
	}
	
	public String getScript(Map <String,Object> model){
		// The caller's map is written into, so any hidden, disable, p1 to p5 and buttonText keys
		// it holds are overwritten.
		if (model==null) model = new HashMap<String, Object>();
		if (filterResult){
			model.put("hidden","false");
			model.put("disable","false");
		}
		else{
			model.put("hidden","true");
			model.put("disable","true");
		}
		model.put("p1", this.getP1());
		model.put("p2", this.getP2());
		model.put("p3", this.getP3());
		model.put("p4", this.getP4());
		model.put("p5", this.getP5());
		model.put("buttonText", this.getButtonText());
		
		// With no template path the button yields an empty script, and a warning naming its ssId
		// and buttonId is logged.
		if (!StringUtil.isEmpty(this.getHttlJsClassPath())) { 
			return TextTemplateUtil.mergingByClassPath(this.getHttlJsClassPath(), model) ;
		}else {
			logger.warn("该"+  "button"+"没有定义HttlJsClassPath   ssId=[" + this.getSsId()+"] +buttonId=[" +this.getButtonId()+ "]");
		}
		return "";
	}
}
