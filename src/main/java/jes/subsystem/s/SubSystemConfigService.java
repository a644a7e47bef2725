/*
 * Reads and writes per-subsystem configuration items and turns them into form-field descriptions
 * for the client. Reads go through the mapper by subsystem id, and getConfigMap merges several
 * subsystems into one itemId-to-value map. Writes go either one row at a time through
 * setConfigValue, which then reloads the runtime configuration, or in a batch through the batch
 * DAO, which takes rows from getDatas and hands each to doIt. initSubSystemConfigView groups
 * consecutive rows by item group into collapsible panels, each holding fields built by scToMap.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jes.pub.entity.SubSystemConfig;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.subsystem.dao.SubSystemConfigMapper;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubSystemConfigService {
	@Autowired
	private SubSystemConfigMapper subSystemConfigMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	@Autowired
	private SystemConfigDAO systemConfigDAO;

	public List<SubSystemConfig> getSubSystem(String ssid) {
			return subSystemConfigMapper.selectBySsid(ssid);
	}

	/**
	 * Every entry of the map, including the "ssId" entry itself, becomes a row whose subsystem id
	 * is the value stored under "ssId".
	 */
	public void saveConfigFrom(Map<String, String> map) {
		List<SubSystemConfig> datas = new ArrayList<SubSystemConfig>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			datas.add(new SubSystemConfig(entry.getKey(), entry.getValue(),map.get("ssId")));
		}
		this.updateConfig(datas);
	}


	/**
	 * The batch DAO drives the handler: getDatas supplies the rows and doIt is called for each
	 * row, updating it selectively by primary key.
	 */
	public void updateConfig(final List<SubSystemConfig> datas) {
		mybatisBatchDAO.execute(SubSystemConfigMapper.class,
				new BatchHandler<SubSystemConfigMapper, SubSystemConfig>() {

					@Override
					public void doIt(SubSystemConfigMapper mapper, SubSystemConfig data) {
						subSystemConfigMapper.updateByPrimaryKeySelective(data);
					}

					@Override
					public List<SubSystemConfig> getDatas() {
						return datas;
					}
				});
	}

	/**
	 * configItem is read as "<ssId>.<itemId>": "BSYS.pageSize" updates item pageSize of subsystem
	 * BSYS, and any further parts are ignored. The runtime configuration is reloaded afterwards so
	 * the new value takes effect.
	 */
	public void setConfigValue(String configItem, String configValue) {
		String[] items = StringUtil.split(configItem, ".");
		SubSystemConfig data=new SubSystemConfig(items[1],configValue,items[0]);
		subSystemConfigMapper.updateByPrimaryKeySelective(data);
		systemConfigDAO.initJesConfig();
	}

	/**
	 * Every field gets the same label width, padding and width, and type-specific keys follow. An
	 * item type matching none of the branches yields a field with no xtype and no value.
	 */
	public HashMap<String, Object> scToMap(SubSystemConfig sc) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("labelWidth", 120);
		m.put("name", sc.getItemId());
		m.put("fieldLabel", sc.getItemName());
		m.put("padding", "2 0 0 5");
		m.put("width", 480);
		if ("intbox".equals(sc.getItemType()) ) {
			m.put("xtype", "numberfield");
			m.put("value", sc.getItemValue());
		} else if ("combox".equals(sc.getItemType())) {
			m.put("xtype", "combobox");
			m.put("editable", false);
			String itemTypeArguments = sc.getItemTypeArguments();
			// 学号:Student_No,所在院系:Department_Name
			String[] options = itemTypeArguments.split(",");
			// Each option is split on ":" into a two-cell row, so "A:1,B:2" gives the store
			// [[A,1],[B,2]].
			String[][] store = new String[options.length][2];
			for (int i = 0; i < options.length; i++) {
				String[] pair = options[i].split(":");
				for (int j = 0; j < 2; j++) {
					store[i][j] = pair[j];
				}
			}
			m.put("store", store);
			// Only combo fields fall back to the item's default value when the stored value is
			// empty.
			m.put("value", StringUtil.isEmpty(sc.getItemValue()) ? sc.getItemDefaultValue() : sc.getItemValue());
		} else if ("readonly".equals(sc.getItemType())) {
			m.put("xtype", "displayfield");
			m.put("value", sc.getItemValue());
		} else if ("textbox".equals(sc.getItemType())) {
			m.put("xtype", "textfield");
			m.put("value", sc.getItemValue());
		}else if ("regex".equals(sc.getItemType())) {
			m.put("xtype", "jesregexfield");
			m.put("value", sc.getItemValue());
		} 
		return m;
	}

	/**
	 * Grouping depends on the mapper returning rows of one group next to each other: a group that
	 * reappears after another group opens a second panel. currentName starts as a single space so
	 * that a first row with a null or ordinary group opens a panel.
	 */
	public List<HashMap<String, Object>> initSubSystemConfigView(String ssid) {
		List<HashMap<String, Object>> result = new LinkedList<>();
		List<SubSystemConfig> list = getSubSystem(ssid);
		String currentName = " ";
		List<HashMap<String, Object>> itemslist = null;
		HashMap<String, Object> panelmap = null;
		for (SubSystemConfig sc : list) {
			// A null group compares safely here, so consecutive null-group rows share one
			// panel.
			if (!Objects.equals(currentName, sc.getItemGroup())) {
				itemslist = new LinkedList<>();
				panelmap = new HashMap<>();
				// The items list is placed in the panel before it is filled; later rows of the
				// same group add to it through itemslist.
				panelmap.put("items", itemslist);
				result.add(panelmap);
				currentName = sc.getItemGroup();
				panelmap.put("xtype", "panel");
				panelmap.put("title", currentName);
				panelmap.put("layout", "vbox");
				panelmap.put("border", 1);
				panelmap.put("frame", true);
				panelmap.put("collapsible", true);
				panelmap.put("autoScroll", true);
			}
			itemslist.add(scToMap(sc));
		}
		return result;
	}

	/**
	 * Items from later ssids overwrite equal item ids from earlier ones, and a null array gives an
	 * empty map.
	 */
	public Map<String, String> getConfigMap(String[] ssids) {
		List<SubSystemConfig> configs = new ArrayList<SubSystemConfig>();
		if (ssids != null) {
			for (String ssid : ssids) {
				configs.addAll(subSystemConfigMapper.selectBySsid(ssid));
			}
		}
		Map<String, String> result = new HashMap<>();
		for (SubSystemConfig entry : configs) {
			result.put(entry.getItemId(), entry.getItemValue());
		}
		return result;
	}

}
