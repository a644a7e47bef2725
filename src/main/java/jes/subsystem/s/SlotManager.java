/*
 * Keeps a registry of Spring beans keyed by subsystem id joined with an extension slot type, so
 * code can fetch the bean a subsystem plugged into a slot. register fetches the bean and stores
 * it; getBean looks it up with the same joined key and returns null when nothing was registered.
 * The map is a plain HashMap with no synchronization.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.Map;

import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * slot功能管理器（扩展点功能管理器）
 *
 */
@Service
public class SlotManager {

    private static final Logger logger = Logger.getLogger(SlotManager.class);

    @Autowired
    private ApplicationContext applicationContext;

    /** slot map */
    private Map<String, Object> slotMap = new HashMap<String, Object>();

    public enum SlotType {

        /**
         * The only slot type: flow transition extension.
         */
        flowSwitch("flowSwitch", "流程流转扩展");

        /** 扩展点类型*/
        private String type;
        /** 扩展点描述*/
        private String desc;

        SlotType(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Looks the bean up by using the class's fully qualified name as the bean name, not by type.
     * If no bean has that name, the error is logged and nothing is stored. Registering the same
     * pair again replaces the earlier bean.
     */
    public void register(String ssId, SlotType slotType, Class clazz) {
        Object bean = null;

        try {
            bean = this.applicationContext.getBean(clazz.getName());
        } catch (BeansException e) {
            SlotManager.logger.error("slot register failed.", e);
        }

        if (null != bean) {
            // getBean must build the key with the same safeJoin call, or lookups miss.
            String key = StringUtil.safeJoin(ssId, slotType.getType());
            this.slotMap.put(key, bean);
        }
    }

    public Object getBean(String ssId, SlotType slotType)   {
        return this.slotMap.get(StringUtil.safeJoin(ssId, slotType.getType()));
    }

}
