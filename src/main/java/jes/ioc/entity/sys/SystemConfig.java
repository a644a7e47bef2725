/*
 * Holds one jes_config row, with Lombok generating getters and setters for every field.
 */
package jes.ioc.entity.sys;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SystemConfig {
    private String itemId;

    private String itemName;

    private String itemValue;

    private String itemType;

    private String itemTypeArguments;

    private String itemDefaultValue;

    private String itemDesc;

    private String itemVersion;

    private String itemGroup;

    /**
     * Integer, though the insert binds it as DECIMAL.
     */
    private Integer itemOrder;

    private String itemExt;

}
